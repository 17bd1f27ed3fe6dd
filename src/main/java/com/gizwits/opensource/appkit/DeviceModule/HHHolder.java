/*
 * Looks up the four views of a history row once, in the constructor, so an adapter can keep one
 * holder per row instead of calling findViewById on every bind. A getter returns null when the row
 * has no view with that id.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.opensource.appkit.R;

/**
 * Holds the views of one row of item_gos_historylist_list.
 */
public class HHHolder {
    private TextView tvDeviceName;

    private TextView tvDeviceStatus;

    private ImageView imgLeft;

    private Button delete2;

    public HHHolder(View view) {
        tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
        tvDeviceStatus = (TextView) view.findViewById(R.id.tvDeviceStatus);
        imgLeft = (ImageView) view.findViewById(R.id.imgLeft);
        delete2 = (Button) view.findViewById(R.id.delete2);
    }

    public TextView getTvDeviceName() {
        return tvDeviceName;
    }

    public TextView getTvDeviceStatus() {
        return tvDeviceStatus;
    }

    public ImageView getImgLeft() {
        return imgLeft;
    }

    public Button getDelete2() {
        return delete2;
    }
}
