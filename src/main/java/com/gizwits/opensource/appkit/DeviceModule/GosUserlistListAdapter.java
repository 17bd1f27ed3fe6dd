/*
 * Adapter for the users list. Each row shows a Userlist's name and status text. The row's delete
 * button sends a message to the handler the screen supplies through setHandler, with what set to
 * UNREGIST and obj set to the row's Userlist. Until setHandler is called, messages go to the plain
 * Handler made here, whose handleMessage does nothing.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gizwits.opensource.appkit.R;

import java.util.List;

@SuppressLint("InflateParams")
public class GosUserlistListAdapter extends BaseAdapter {
    Context context;
    Handler handler = new Handler();
    List<Userlist> userList;
    /**
     * The what value of a delete message, which lets a receiving Handler tell it apart.
     */
    protected static final int UNREGIST = 98;

    /**
     * The list is held, not copied; outside changes show after notifyDataSetChanged.
     */
    public GosUserlistListAdapter(Context context, List<Userlist> userList) {
        this.context = context;
        this.userList = userList;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when one is given. Inflating with a null parent is why the lint
        // warning is suppressed, and it drops the layout params of the row's root.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gos_userlist_list, null);
        }
        // Declared final so the click listener can capture this row's entry. A recycled view gets
        // a new listener on every bind, so a tap never posts a stale row.
        final Userlist l = userList.get(position);
        ((TextView) view.findViewById(R.id.tvDeviceName)).setText(l.getName());
        ((TextView) view.findViewById(R.id.tvDeviceStatus)).setText(l.getType());
        // The delete button, shown by a swipe to the left, hands the row's entry to the screen.
        view.findViewById(R.id.delete2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(Message.obtain(handler, UNREGIST, l));
            }
        });
        return view;
    }
}
