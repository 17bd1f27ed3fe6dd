/*
 * Shows a device settings screen where the user can rename the device, set a signed zone offset
 * with a seek bar, confirm reboot or restore commands, and unbind the device. Clicks and seek bar
 * events go to confirmation dialogs or straight to the Handler; the Handler's message codes pick
 * which sboard_II_* builder runs. Each builder sends a JSON command through sendCommand under the
 * "binary" key, tagged with the shared sn counter. Rename and unbind results come back
 * asynchronously in didSetCustomInfo and didUnbindDevice, which close the progress dialog that
 * saveAlias or unboundAtion opened.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingUserRole;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.appkit.DeviceModule.GizWifiDeviceeExt;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;
import com.gizwits.opensource.appkit.R;
import com.gizwits.opensource.appkit.utils.Sboard_II;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Edit device alias activity.
 * 编辑设备名称
 */
public class GosEditDeviceAliasActivity extends GosDeviceControlModuleBaseActivity implements View.OnClickListener {

	/**
	 * Message codes handled by handleMessage; the reboot and restore codes pass through quitAlert,
	 * so those commands are sent only after the user confirms.
	 */
	protected static final int SYSTEM_SYSTEM_REBOOT = 0x9;
	protected static final int SYSTEM_SYSTEM_RESTORE = 0x8;
	protected static final int SYSTEM_SYSTEM_INFO_REQ = 0x7;
	protected static final int SYSTEM_UPDATE_REQ = 0x6;
	protected static final int SYSTEM_SAVE_SHARE_REQ = 0x5;
	protected static final int SYSTEM_SAVE_AUTH_REQ = 0x4;
	protected static final int SYSTEM_SAVE_ZONE_REQ = 0x3;
	protected static final int TOFINISH = 0x2;
	private ImageView ivBack;
	private TextView tvSave;
	private EditText etAlias;
	private ImageView ivDelete;
	private Button btnDeleteDevice;
	private TextView et_Auth_time;
	private TextView et_zone;
	private SeekBar mSeekBar;
	private LinearLayout admin_lv;
	Object preSendBufferCmd;

	String TAG = "sboard";
	/**
	 * Timeout fallback for saveAlias; it acts only while the progress dialog is still showing, so
	 * a reply that already cancelled the dialog makes it a no-op.
	 */
	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
				myToast(R.string.updata_fail);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener switch_Auth_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};
	private CompoundButton.OnCheckedChangeListener switch_Share_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};
	/**
	 * Each progress change updates defalt_zone and its label at once, but the zone command is sent
	 * only when the user releases the thumb, so dragging does not send one command per step.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBar_OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			handler.sendEmptyMessage(SYSTEM_SAVE_ZONE_REQ);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d("HCF:", "progress " + progress);
			// With an offset of 12, progress 15 gives defalt_zone 3 and the label "+3"; progress
			// 12 gives 0; progress 5 gives -7.
			setZoneProgress(progress);
			et_zone.setText(getZoneType());
		}
	};
	/**
	 * Keeps the save button and the clear icon in step with whether the alias field is empty, so
	 * an empty alias cannot be saved.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Only the empty string counts as empty; an alias made of spaces still enables saving.
			if (etAlias.getText().toString() == null || etAlias.getText().toString().equals("") ) {
				// 当editText为空时，所做的操作
				tvSave.setTextColor(getResources().getColor(R.color.gray));
				tvSave.setClickable(false);
				ivDelete.setVisibility(View.INVISIBLE);
			} else {
				// 当editText不为空时，所做的操作
				ivDelete.setVisibility(View.VISIBLE);
				tvSave.setTextColor(getResources().getColor(R.color.title_text_color));
				tvSave.setClickable(true);
			}
		}
	};
	/**
	 * Command serial number, post-incremented by every sboard_II_* builder; the first command from
	 * this activity instance carries 0.
	 */
	private int sn = 0;
	/**
	 * Signed zone offset, kept in -12..+12 by the seek bar maximum of 24 minus zone_offset; it
	 * starts at 0, which puts the seek bar at its middle.
	 */
	private int defalt_zone = 0;
	private int zone_offset = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gos_edit_device_alias);
		// The listener is registered before the views are built, so SDK callbacks such as
		// didUnbindDevice reach this activity.
		GizWifiSDK.sharedInstance().setListener(getGizWifiSDKListener());
		initView();
		initEvent();
		// updateUI reads the views, reattaches the seek bar listener set in initEvent and
		// dereferences device, so it has to run last.
		updateUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are registered again on resume so callbacks come back to this screen if
		// another screen set its own listener in the meantime.
		GizWifiSDK.sharedInstance().setListener(getGizWifiSDKListener());
		if (device != null) {
			device.setListener(getGizWifiDeviceListener());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending save timeout so it cannot fire after the activity is gone.
		handler.removeCallbacks(myRunnable);
	}

	private void initEvent() {
		tvSave.setOnClickListener(this);
		// The text watcher is added only after the initial setText, so the save button stays
		// disabled until the user edits the alias.
		tvSave.setClickable(false);
		et_zone.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		etAlias.setText(getDevicName());
		etAlias.setSelection(etAlias.length());
		// The 16-character filter is set after the current alias is loaded, so it limits later
		// edits rather than the name first shown.
		etAlias.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(16)
		});
		etAlias.addTextChangedListener(mTextWatcher);
		btnDeleteDevice.setOnClickListener(this);

		// A maximum of 24 with zone_offset 12 maps progress 0..24 to offsets -12..+12.
		mSeekBar.setMax(24);
		mSeekBar.setOnSeekBarChangeListener(mSeekBar_OnSeekBarChangeListener);
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_edit_back);
		tvSave = (TextView) findViewById(R.id.tv_save);
		et_zone = (TextView) findViewById(R.id.et_zone);

		etAlias = (EditText) findViewById(R.id.et_alias);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		admin_lv =  (LinearLayout) findViewById(R.id.admin_lv);

		btnDeleteDevice = (Button) findViewById(R.id.btn_del_device);


	}

	@Override
	public void onClick(View v) {
		// Reboot and restore open a confirmation through quitAlert; delete opens the unbind
		// confirmation.
		switch (v.getId()) {
			case R.id.iv_edit_back:
				finish();
				break;
			case R.id.tv_save:
				// 获取输入结果
				saveAlias();
				break;
			case R.id.iv_delete:
				clearEditText();
				break;
			case R.id.Button_reboot:
				quitAlert(getResources().getString(R.string.str_sys_reboot_notify), getResources().getString(R.string.str_sys_reboot),SYSTEM_SYSTEM_REBOOT);
				break;
			case R.id.Button_restore:
				quitAlert(getResources().getString(R.string.str_restore_notify), getResources().getString(R.string.str_restore),SYSTEM_SYSTEM_RESTORE);
				break;
			case R.id.btn_del_device:
				showUnBindDialog(this);
				break;
			default:
				break;
		}
	}

	void getTime3()
	{
	    Calendar calendar = Calendar.getInstance();
	    // Calendar.MONTH counts from zero, hence the +1.
	    String c_time = String.valueOf(calendar.get(Calendar.YEAR)) + "年"
	    		+ String.valueOf(calendar.get(Calendar.MONTH ) + 1) + "月"
	    		+ String.valueOf(calendar.get(Calendar.DAY_OF_MONTH )) + "日"
	    		+ String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + "时"
	    		+ String.valueOf(calendar.get(Calendar.MINUTE)) + "分"
	    		+ String.valueOf(calendar.get(Calendar.SECOND)) + "s";
	    Log.e(TAG, "Calendar " + c_time);

	}
	
	/**
	 * 
	 * URL 中参数结果获取
	 * @param key  :字段
	 * @param url  :URL 
	 * @param deft :默认值
	 * @return 
	 * String
	 */
	public String parseURLparam(String key,String url,String deft){
        // Example: key "a" and url "x=1&a=2" return "2". For url "ba=1" the contains check passes,
        // but no segment starts with "a=", so deft is returned. A segment such as "a=b=c" splits
        // into three parts and is skipped.
        String value = deft;
        String params = key + "=";
        if(url.contains(params)){
            String[] list = url.split("&");
            for(int i = 0; i < list.length; i++){
                if(list[i].startsWith(params)){
                    String[] vlist = list[i].split("=");
                    if(vlist.length == 2){
                        value = vlist[1];
                        break;
                    }
                }
            }
        }
        return value;
    }
    
	@Override
	public String getDevicName() {
		// Returns the alias if it is non-empty, otherwise the app's product name constant, and
		// null when there is no device; initEvent puts this value into the alias field.
		if (device != null) {
			if (device.getAlias() != null && device.getAlias().length() > 0) {
				return device.getAlias();
			} else {
				return GizWifiDeviceeExt.AppProductName;
			}
		} else {
			return null;
		}
	}
	
	private void saveAlias() {

		// Passes null as the first argument and the edited text as the alias; the outcome arrives
		// later in didSetCustomInfo.
		device.setCustomInfo(null, etAlias.getText().toString());
		setProgressDialog(getResources().getString(R.string.reflashing_data), true, false);
		progressDialog.show();
		// Timeout of 60000 ms (one minute). If the progress dialog is still up when it fires,
		// myRunnable closes it and reports failure. didSetCustomInfo closes the dialog first on
		// any reply; an earlier save's timeout is dropped, so it can't close this save's dialog.
		handler.removeCallbacks(myRunnable);
		handler.postDelayed(myRunnable, 60000);
	}

	private void backToDeviceList() {
		Intent intent = new Intent(GosEditDeviceAliasActivity.this, GosDeviceListActivity.class);
		// CLEAR_TOP finishes the activities above an existing device list, this one included,
		// instead of stacking a new list on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void clearEditText() {

		// Setting empty text fires the watcher, which disables save and hides the clear icon.
		etAlias.setText("");
	}

	@Override
	protected void didUnbindDevice(GizWifiErrorCode result, String did) {
		super.didUnbindDevice(result, did);
		Log.i(TAG, "didUnbindDevice in " + result);
		// On success the device is no longer bound, so the screen returns to the device list; in
		// both cases the progress dialog is cancelled afterwards.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			myToast(R.string.unbound_succeed);
			backToDeviceList();
		} else {
			myToast(R.string.unbound_failed);
		}
		progressDialog.cancel();
	}

	@Override
	protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
		super.didSetCustomInfo(result, device);
		// Both branches cancel the dialog, so myRunnable's isShowing check finds it closed and
		// does not report a second result.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			myToast(R.string.modify_succeed);
			progressDialog.cancel();
		} else {
			progressDialog.cancel();
			myToast(R.string.updata_fail);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so the messages are
	 * handled on the UI thread.
	 */
	Handler handler = new Handler() {
		private TextView dialog_name;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int ret;
			switch (msg.what) {
				case TOFINISH:
					GosEditDeviceAliasActivity.this.finish();
					break;
				case SYSTEM_UPDATE_REQ:
					updateUI();
					break;
				case SYSTEM_SYSTEM_RESTORE:
					sboard_II_system_action(Sboard_II.SBOARD_II_CONTROL_CMD_SYSTEM_RESTORE_REQ);
					break;
				case SYSTEM_SYSTEM_REBOOT:	
					sboard_II_system_action(Sboard_II.SBOARD_II_CONTROL_CMD_SYSTEM_REBOOT_REQ);
					break;
				case SYSTEM_SAVE_ZONE_REQ:
					// Sends the defalt_zone value that the seek bar listener set just before it
					// posted this message.
					sboard_II_system_zone_config(defalt_zone);
					break;
				case SYSTEM_SAVE_AUTH_REQ:
					// msg.obj holds the boxed Integer put there by
					// sboard_II_system_auth_config_post; the cast unboxes it.
					ret = (int)msg.obj;
					//设置授权
					sboard_II_system_auth_config(ret);
					sboard_II_system_auth_display();
					break;
			}

		}
	};
	private int cmdsn = 0;

	/**
	 * Builds {"CmdSn":n,"Control":act,"Author":…,"MAC":…}; a JSONException is rethrown unchecked.
	 */
	private void sboard_II_system_action(int act) {
		try {

			JSONObject root = new JSONObject();

			root.put("CmdSn", sn++);
			root.put("Control", act);
			root.put("Author", GizWifiDeviceeExt.Sboard_II_Author());
			root.put("MAC",GizWifiDeviceeExt.getMacAddress());

			sendCommand("binary", root.toString().getBytes());

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Posts through the handler, so the auth command and the refresh of the auth display run on
	 * the UI thread in that order.
	 */
	private void sboard_II_system_auth_config_post(int value){
		Message msg = new Message();
		msg.what = SYSTEM_SAVE_AUTH_REQ;
		msg.obj = value;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sends {"CmdSn":n,"System":{"Auth":value}}; the share and zone builders use the same shape
	 * with their own key.
	 */
	private void sboard_II_system_auth_config(int value){
		try {

			JSONObject root = new JSONObject();

			root.put("CmdSn", sn++);
			JSONObject system = new JSONObject();
			system.put("Auth",value);
			root.put("System", system);
			sendCommand("binary", root.toString().getBytes());

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private void sboard_II_system_share_config(int value){
		try {

			JSONObject root = new JSONObject();

			root.put("CmdSn", sn++);
			JSONObject system = new JSONObject();
			system.put("Share",value);
			root.put("System", system);
			sendCommand("binary", root.toString().getBytes());

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Example: defalt_zone -5 sends {"CmdSn":n,"System":{"Zone":-5}}.
	 */
	private void sboard_II_system_zone_config(int value){
		try {

			JSONObject root = new JSONObject();

			root.put("CmdSn", sn++);
			JSONObject system = new JSONObject();
			system.put("Zone",value);
			root.put("System", system);
			sendCommand("binary", root.toString().getBytes());

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private void updateUI() {

		// Users who only have shared guest access do not see the admin section.
		if (device.getSharingRole()==GizDeviceSharingUserRole.GizDeviceSharingGuest)
		{
			admin_lv.setVisibility(View.GONE);
		}else {
			admin_lv.setVisibility(View.VISIBLE);
		}
		// The listener is detached so that setting the progress from code does not run its
		// handlers; it is reattached right after.
		mSeekBar.setOnSeekBarChangeListener(null);
		mSeekBar.setProgress(getZoneProgress());
		mSeekBar.setOnSeekBarChangeListener(mSeekBar_OnSeekBarChangeListener);
		et_zone.setText(getZoneType());
		sboard_II_system_auth_display();
	}

	private int getZoneProgress() {
		// defalt_zone -12 maps to progress 0, 0 to 12 and +12 to 24.
		return defalt_zone + zone_offset;
	}

	private void setZoneProgress(int i) {
		defalt_zone = i - zone_offset;
	}

	private String getZoneType() {
		// Only positive values get a "+"; negative values already carry "-" from the int
		// conversion, and zero shows as "0".
		return (defalt_zone > 0 ? "+" : "") + defalt_zone;
	}

	private void sboard_II_system_auth_display() {

	}

	private int getSecByTime(int hour, int minute, int second)
	{
		// Example: 1, 30, 15 gives 3600 + 1800 + 15 = 5415.
		return ((hour*60*60) + (minute*60) + second);
	}
	
	@Override
	protected void didReceiveData(GizWifiErrorCode result,
								  GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap,
								  int sn) {
		// The base class handles the report first; this override reads the "binary" entry only
		// when the SDK reports success.
		super.didReceiveData(result, device, dataMap, sn);
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			dataMap.get("binary");
		}
	}

	@SuppressLint("InflateParams")
	private void showUnBindDialog2() {
		// An unbound device only gets a toast; otherwise a dialog that back and outside touches
		// cannot dismiss makes the user pick a button, and the right button starts the unbind.
		if (!device.isBind()) {
			myToast(R.string.device_not_bind);
		} else {
			final Dialog dialog = new Dialog(this, R.style.noBackgroundDialog) {
			};
			// 获取LayoutInflater实例
			LayoutInflater inflater = LayoutInflater.from(this);
			// 由layout文件创建一个View对象
			View layout = inflater.inflate(R.layout.dialog_unbind_device, null);
			Button left_btn = (Button) layout.findViewById(R.id.left_btn);
			Button right_btn = (Button) layout.findViewById(R.id.right_btn);
			left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			right_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					unboundAtion();
				}
			});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(layout);
			dialog.show();
		}

	}
	
	/**
	 * Reads Uid and Token from spf, defaulting to empty strings, and requests the unbind;
	 * didUnbindDevice closes the progress dialog opened here.
	 */
	private void unboundAtion() {
		setProgressDialog(getResources()
				.getString(R.string.unbounding_device), true, true);
		progressDialog.show();
		Log.i(TAG, "unboundAtion:Uid=" + spf.getString("Uid", "") + ",Did=" + device.getDid());
		GizWifiSDK.sharedInstance().unbindDevice(spf.getString("Uid", ""), spf.getString("Token", ""), device.getDid());
	}

	private void unShareingAtion()
	{

	}

	public void showUnBindDialog(Context context) {
		// 判斷該設備是否屬於你
		if (!device.isBind()) {
			myToast(R.string.device_not_bind);
		}
		else {
			Dialog alertDialog;
			alertDialog = new AlertDialog.Builder(context)
					.setView(new EditText(context)).create();
			alertDialog.setCanceledOnTouchOutside(false);
			// The dialog is shown first, and then its window content is replaced with the
			// alert_gos_quit layout, whose views are looked up from that window.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alert_gos_quit);

			LinearLayout llSure = ((LinearLayout) window
					.findViewById(R.id.llSure));
			TextView tv_prompt = ((TextView) window.findViewById(R.id.tv_prompt));
			tv_prompt.setText(context.getResources().getString(R.string.dialog_sure_to_delete));
			TextView textView2 = ((TextView) window.findViewById(R.id.textView2));
			textView2.setText(context.getResources().getString(R.string.besure));
			LinearLayout llNo = ((LinearLayout) window.findViewById(R.id.llNo));
			llNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertDialog.isShowing()) {
						alertDialog.cancel();
					}
				}
			});
			llSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The isShowing check makes a second tap after cancelling do nothing, so the
					// unbind request is sent once.
					if (alertDialog.isShowing()) {
						alertDialog.cancel();
						unboundAtion();
					}
				}
			});
		}
	}
	
	/**
	 * Confirmation dialog: on confirm, the message code is posted to the handler, which maps it to
	 * a device command; cancel only closes the dialog.
	 */
	protected void quitAlert(String msg1,String msg2, final int msg) {
		final Dialog alertDialog;
		alertDialog = new AlertDialog.Builder(this)
				.setView(new EditText(this)).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alert_gos_quit);

		LinearLayout llNo = ((LinearLayout) window.findViewById(R.id.llNo));
		LinearLayout llSure = ((LinearLayout) window.findViewById(R.id.llSure));
		TextView textView3 = ((TextView) window.findViewById(R.id.textView3));
		textView3.setVisibility(View.VISIBLE);
		textView3.setText(msg2);
		TextView tv = ((TextView) window.findViewById(R.id.tv_prompt));
		tv.setText(msg1 );
		llNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});
		llSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The message is queued before the dialog closes; the handler runs it later on the
				// UI thread.
				handler.sendEmptyMessage(msg);
				alertDialog.cancel();
			}
		});
	}
}
