/*
 * The launcher screen drives the whole flow. onCreate registers the SDK listener, starts the SDK
 * with the app id, and starts a repeating message query. A login stores the user in spf and asks
 * for the bound devices, which didDiscovered turns into rows. A tap sets the device listener and
 * subscribes, and didSetSubscribe then opens the control screen. onResume registers the listeners
 * again and, when a token is stored, refreshes the list. deviceList and the adapter rows share
 * indexes, and the tap handler relies on that.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizDeviceSharing;
import com.gizwits.gizwifisdk.api.GizMessage;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.opensource.appkit.CommonModule.GosBaseActivity;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.gizwits.opensource.appkit.R;
import com.gizwits.opensource.appkit.sharingdevice.deviceSharedMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: starts the SDK, logs the user in and lists the bound devices; a tap subscribes a
 * device and opens its control screen.
 */
public class GosDeviceListActivity extends GosBaseActivity {

	private EditText etName;
	private EditText etPsw;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in the same order as the adapter's rows, so a row's position is also its device's
	 * index; didDiscovered replaces it as a whole.
	 */
	private List<GizWifiDevice> deviceList = new ArrayList<GizWifiDevice>();

	private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {

		@Override
		public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
			super.didUserLogin(result, uid, token);
			// On failure nothing is stored, so onResume and queryMessages keep using any token
			// from an earlier login.
			if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				Toast.makeText(GosDeviceListActivity.this, toastError(result), Toast.LENGTH_LONG).show();
				return;
			}
			// Stores the name as typed, together with the reply's uid and token. apply writes in
			// the background, and onResume and queryMessages read these keys.
			spf.edit().putString("UserName", etName.getText().toString()).putString("Uid", uid)
					.putString("Token", token).apply();
			// The third argument is passed as null; didDiscovered then rebuilds the rows.
			GizWifiSDK.sharedInstance().getBoundDevices(uid, token, null);
		}

		@Override
		public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> list) {
			super.didDiscovered(result, list);
			// Keeps the list object that was passed in, not a copy; the rows below are added in
			// the same order so positions match.
			deviceList = list;
			adapter.clear();
			for (GizWifiDevice device : list) {
				// A device with an empty alias is shown by its product name, e.g. alias "" with
				// product "Lamp" shows "Lamp".
				adapter.add(TextUtils.isEmpty(device.getAlias()) ? device.getProductName() : device.getAlias());
			}
		}
	};

	private GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {

		@Override
		public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
			super.didSetSubscribe(result, device, isSubscribed);
			// Success alone does not open the screen; isSubscribed must also be true.
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && isSubscribed) {
				Intent intent = new Intent(GosDeviceListActivity.this, GosDeviceControlActivity.class);
				// Passed as an Intent extra under the key "GizWifiDevice", so GizWifiDevice has to
				// be Parcelable or Serializable for this putExtra to compile.
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
			} else {
				// Codes without a matching string resource show the constant's name, through
				// toastError.
				Toast.makeText(GosDeviceListActivity.this, toastError(result), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Made during field initialization, on the main thread, so queryMessages runs on the main
	 * looper.
	 */
	private Handler messageHandler = new Handler();

	/** Asks for the user's messages while one is logged in, and again every message_check_time_ms. */
	private Runnable queryMessages = new Runnable() {
		@Override
		public void run() {
			// While no token is stored (before the first login) it skips the query but still
			// reschedules, so it begins querying once a login is saved.
			if (!TextUtils.isEmpty(spf.getString("Token", ""))) {
				GizDeviceSharing.queryMessageList(spf.getString("Token", ""));
			}
			// Reposts itself, so it repeats until onDestroy removes it; the single post in
			// onCreate is what starts it.
			messageHandler.postDelayed(this, GizWifiDeviceeExt.message_check_time_ms);
		}
	};

	/** An unread sharing message raises a notification that opens the messages screen. */
	private GizDeviceSharingListener gizDeviceSharingListener = new GizDeviceSharingListener() {

		@Override
		public void didQueryMessageList(GizWifiErrorCode result, List<GizMessage> messageList) {
			super.didQueryMessageList(result, messageList);
			// The notification opens deviceSharedMessageActivity, which asks for the messages
			// again when it resumes.
			GizWifiDeviceeExt.isShowNotify(messageList, GosDeviceListActivity.this, deviceSharedMessageActivity.class);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gos_device_list);
		etName = (EditText) findViewById(R.id.etName);
		etPsw = (EditText) findViewById(R.id.etPsw);
		ListView lvDevices = (ListView) findViewById(R.id.slideListView1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lvDevices.setAdapter(adapter);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes deviceList because didDiscovered adds the rows in list order.
				GizWifiDevice device = deviceList.get(position);
				// The listener is set before setSubscribe so that it catches the didSetSubscribe
				// reply.
				device.setListener(gizWifiDeviceListener);
				device.setSubscribe(true);
			}
		});
		((Button) findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// The listener is set before startWithAppID so no reply to the start is missed.
		GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
		GizWifiSDK.sharedInstance().startWithAppID(this, getString(R.string.App_ID));
		// The first query runs once onCreate has returned, and the Runnable keeps repeating after
		// that.
		messageHandler.post(queryMessages);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating query so the Runnable, which holds this activity, does not run after
		// the screen is gone.
		messageHandler.removeCallbacks(queryMessages);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume because other screens set their own;
		// deviceSharedMessageActivity, for one, sets its sharing listener in its onResume.
		GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
		GizDeviceSharing.setListener(gizDeviceSharingListener);
		// Back from another screen (a device may have been deleted): list the devices again.
		if (!TextUtils.isEmpty(spf.getString("Token", ""))) {
			// A missing key reads as "", and the token check above stops this call from running
			// with an empty token.
			GizWifiSDK.sharedInstance().getBoundDevices(spf.getString("Uid", ""), spf.getString("Token", ""), null);
		}
	}

	/**
	 * Calls userLogin only when both fields are non-empty; the reply arrives in didUserLogin,
	 * which stores the account.
	 */
	private void login() {
		String name = etName.getText().toString();
		String psw = etPsw.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.toast_name_empet, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(psw)) {
			Toast.makeText(this, R.string.toast_psw_empet, Toast.LENGTH_SHORT).show();
			return;
		}
		GizWifiSDK.sharedInstance().userLogin(name, psw);
	}
}
