/*
 * Lists the user's sharing messages. onResume installs a sharing listener that rebuilds the rows
 * from each reply, then asks for the list with the stored token. The listener is set before the
 * query so this screen's handler is in place for the reply.
 */
package com.gizwits.opensource.appkit.sharingdevice;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizDeviceSharing;
import com.gizwits.gizwifisdk.api.GizMessage;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.gizwits.opensource.appkit.CommonModule.GosBaseActivity;
import com.gizwits.opensource.appkit.DeviceModule.GizWifiDeviceeExt;
import com.gizwits.opensource.appkit.R;

import java.util.List;

/**
 * The user's sharing messages, each as its content; the share notification opens this screen.
 */
public class deviceSharedMessageActivity extends GosBaseActivity {

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_shared_message_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.devicelist)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume; GosDeviceListActivity sets its own again when it resumes.
		GizDeviceSharing.setListener(new GizDeviceSharingListener() {
			@Override
			public void didQueryMessageList(GizWifiErrorCode result, List<GizMessage> messageList) {
				super.didQueryMessageList(result, messageList);
				// Cleared first so a repeated reply does not list its messages twice.
				adapter.clear();
				// The same text as the notification: the app's product name, in English unless china.
				for (GizMessage message : messageList) {
					String content = message.getContent().replace(GizWifiDeviceeExt.DefProductName, GizWifiDeviceeExt.AppProductName);
					adapter.add(GizWifiDeviceeExt.china ? content : GizWifiDeviceeExt.vendor_change_ch2en(content));
				}
			}
		});
		// Sends an empty string when no token is stored.
		GizDeviceSharing.queryMessageList(spf.getString("Token", ""));
	}
}
