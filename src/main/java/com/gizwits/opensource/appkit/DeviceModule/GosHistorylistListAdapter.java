/*
 * Binds a list of Historylist entries to rows of item_gos_historylist_list, showing each entry's
 * name, type and icon. Rows are recycled through an HHHolder kept in each row view's tag. getItem
 * and getItemId return fixed placeholders, so code that needs the entry for a position must read
 * deviceList directly.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gizwits.opensource.appkit.R;

import java.util.List;

@SuppressLint("InflateParams")
public class GosHistorylistListAdapter extends BaseAdapter {
    Context context;
    Handler handler = new Handler();
    List<Historylist> deviceList;
    protected static final int UNBOUND = 99;

    public GosHistorylistListAdapter(Context context, List<Historylist> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HHHolder hhHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gos_historylist_list, null);
            hhHolder = new HHHolder(view);
            view.setTag(hhHolder);
        } else {
            hhHolder = (HHHolder) view.getTag();
        }

        Historylist l = deviceList.get(position);
        String name = l.getName();
        String type = l.getType();
        int resId = l.geticoID();

        hhHolder.getTvDeviceStatus().setText(type);
        hhHolder.getTvDeviceName().setText(name);
        hhHolder.getImgLeft().setImageResource(resId);

        hhHolder.getDelete2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }
}
