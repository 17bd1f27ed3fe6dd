/*
 * Base screen for controlling one cloud-connected device: it forwards SDK-level and device-level
 * callbacks to empty hook methods that subclasses override, sends data-point writes to the device,
 * and decodes the device's status bytes. On resume it registers both listener objects, so the
 * screen in front receives the callbacks. Data flows in through a subclass placing a "data" map
 * into deviceDataMap. getDataFromDateMap then copies the "fire_state" and "historyRecord" byte
 * arrays into static fields, which the vendor getters decode nibble by nibble. The device and both
 * byte arrays are static, so every control screen shares them.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.opensource.appkit.CommonModule.GosBaseActivity;
import com.gizwits.opensource.appkit.R;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses override only the hooks they need; any hook left alone does nothing.
 */
public class GosDeviceControlModuleBaseActivity extends GosBaseActivity {
	/** myToast变量 */
	private Toast mToast;
	/** gio设备变量 */
	protected static GizWifiDevice device;
	/** 用于get数据的ConcurrentHashMap变量 */
	protected ConcurrentHashMap<String, Object> deviceDataMap = new ConcurrentHashMap<String, Object>();
	/**
	 * Raw status bytes from the last getDataFromDateMap call; null until a "fire_state" key has
	 * been seen. Shared across all instances.
	 */
	protected static byte[] fire_state_bytes;
	/**
	 * Last "historyRecord" byte array received; kept until a new one arrives.
	 */
	protected static byte[] historyRecord;

	/**
	 * Thin adapter: each SDK callback is passed unchanged to the same-named protected hook below.
	 */
	private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
		@Override
		public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
			GosDeviceControlModuleBaseActivity.this.didDiscovered(result, deviceList);
		}

		@Override
		public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
			GosDeviceControlModuleBaseActivity.this.didUserLogin(result, uid, token);
		}

		@Override
		public void didUnbindDevice(GizWifiErrorCode result, String did) {
			GosDeviceControlModuleBaseActivity.this.didUnbindDevice(result, did);
		}

		@Override
		public void didBindDevice(GizWifiErrorCode result, String did) {
			GosDeviceControlModuleBaseActivity.this.didBindDevice(result, did);
		}

		@Override
		public void didBindDevice(int error, String errorMessage, String did) {
			GosDeviceControlModuleBaseActivity.this.didBindDevice(error, errorMessage, did);
		}

		@Override
		public void didChannelIDBind(GizWifiErrorCode result) {
			GosDeviceControlModuleBaseActivity.this.didChannelIDBind(result);
		}
	};

	/**
	 * Default no-op hooks; the SDK listener above calls them.
	 */
	protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
	}

	protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
	}

	protected void didUnbindDevice(GizWifiErrorCode result, String did) {
	}

	protected void didBindDevice(int error, String errorMessage, String did) {
	}

	protected void didBindDevice(GizWifiErrorCode result, String did) {
	}

	protected void didChannelIDBind(GizWifiErrorCode result) {
	}

	public GizWifiSDKListener getGizWifiSDKListener() {
		return gizWifiSDKListener;
	}

	/**
	 * Device listener that forwards to the hooks; protected so subclasses can register it on other
	 * devices too.
	 */
	protected GizWifiDeviceListener gizWifiDeviceListener = new GizWifiDeviceListener() {

		@Override
		public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
			GosDeviceControlModuleBaseActivity.this.didSetSubscribe(result, device, isSubscribed);
		}

		@Override
		public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {
			GosDeviceControlModuleBaseActivity.this.didReceiveData(result, device, dataMap, sn);
		}

		@Override
		public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
			GosDeviceControlModuleBaseActivity.this.didUpdateNetStatus(device, netStatus);
		}

		@Override
		public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
			GosDeviceControlModuleBaseActivity.this.didSetCustomInfo(result, device);
		}
	};

	protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
	}

	protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int sn) {
	}

	protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
	}

	public GizWifiDeviceListener getGizWifiDeviceListener() {
		return gizWifiDeviceListener;
	}

	protected void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set on every resume so callbacks reach this screen again after another
		// screen replaced them.
		GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
		// The static device may still be unset, in which case only the SDK listener is registered.
		if (device != null) {
			device.setListener(gizWifiDeviceListener);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {// 捕获返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕获返回键
			// finish() closes the screen, and the key event still goes to the superclass, whose
			// result is returned.
			finish();
		}
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Sequence counter for single-key writes; post-increment, so the first write uses 0, the next
	 * 1, and so on.
	 */
	int gsn = 0;
	String TAG = "sboard";

	/**
	 * sendCommand:单指令下发函数，流程为获取设备当前状态，若可控则下发指令，否则Toast提示
	 * 
	 * @param key
	 *            数据点标识符
	 * @param value
	 *            标识符对应的值，注意类型
	 */
	protected void sendCommand(String key, Object value) {
		// Writes are attempted only while the device reports the controlled state; otherwise the
		// user just sees a "not ready" toast.
		if (device.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
			myToast(R.string.device_no_ready);
		} else {
			int sn;
			sn = gsn++;
			Log.i("HCF:", "sendCommand:" + key);
			ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
			command.put(key, value);
			device.write(command, sn);
		}
	}

	/**
	 * sendCommand:双指令下发，流程为获取设备当前状态，若可控则以固定序号下发两个指令，否则Toast提示
	 */
	protected void sendCommand(String key, Object value, String key2, Object value2) {
		if (device.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled) {
			myToast(R.string.device_no_ready);
		} else {
			// Every two-key write uses sequence number 5 and leaves gsn unchanged.
			int sn = 5;
			ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
			command.put(key, value);
			command.put(key2, value2);
			device.write(command, sn);
		}
	}

	/**
	 * 获取设备状态数据
	 */
	protected void getDataFromDateMap() {
		// 判断数据是否可用
		if (null == deviceDataMap.get("data")) {
			return;
		}
		// The "data" entry is expected to be a map of data-point name to value.
		ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) deviceDataMap.get("data");
		Set<String> keys = map.keySet();
		// Only two keys are read. If either key is absent, its static field keeps the value from
		// an earlier update.
		for (String key : keys) {
			if (key.equals("fire_state"))
				fire_state_bytes = (byte[]) map.get(key);
			if (key.equals("historyRecord"))
				historyRecord = (byte[]) map.get(key);
		}
	}

	public void myToast(int rid) {
		// One Toast is reused, so a new message replaces the current text instead of queuing
		// another popup.
		if (mToast != null) {
			mToast.setText(rid);
		} else {
			mToast = Toast.makeText(getApplicationContext(), rid, Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	public void myToast(String string) {
		if (mToast != null) {
			mToast.setText(string);
		} else {
			mToast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * 获取设备备注名，若备注名为空，则返回原设备名称
	 * 
	 * @return 返回设备名
	 */
	public String getDevicName() {
		// Returns the alias when it is non-empty; a null or "" alias falls back to the product
		// name. Returns null with no device.
		if (device != null) {
			if (device.getAlias() != null && device.getAlias().length() > 0) {
				return device.getAlias();
			} else {
				return device.getProductName();
			}
		} else {
			return null;
		}
	}

	/**
	 * Pads picker values to two digits, for example 7 -> "07" and 12 -> "12". The builder,
	 * Formatter and argument array are reused across calls.
	 */
	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		final StringBuilder mBuilder = new StringBuilder();
		final Formatter mFmt = new Formatter(mBuilder, Locale.US);
		final Object[] mArgs = new Object[1];

		@Override
		public String format(int value) {
			mArgs[0] = value;
			// The builder is cleared first because the Formatter appends to it; toString then
			// returns only the current value.
			mBuilder.delete(0, mBuilder.length());
			mFmt.format("%02d", mArgs);
			return mFmt.toString();
		}
	};

	/**
	 * 初始化2个numberpickerView的默认值与显示值
	 */
	protected void initTimePicker(NumberPicker hourPicker, NumberPicker minPicker) {
		// Hours run 0–23. Long-pressing steps every 100 ms.
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		// 设置长按update的间隔
		hourPicker.setOnLongPressUpdateInterval(100);
		hourPicker.setFormatter(TWO_DIGIT_FORMATTER);
		// Blocking descendant focus keeps the picker's inner text field from taking focus.
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minPicker.setMaxValue(59);
		minPicker.setMinValue(0);
		minPicker.setOnLongPressUpdateInterval(100);
		minPicker.setFormatter(TWO_DIGIT_FORMATTER);
		minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * 初始化3个numberpickerView的默认值与显示值
	 */
	protected void initTimePicker(NumberPicker hourPicker, NumberPicker minPicker, NumberPicker secPicker) {
		// Same setup as the two-picker version, plus seconds 0–59.
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		// 设置长按update的间隔
		hourPicker.setOnLongPressUpdateInterval(100);
		hourPicker.setFormatter(TWO_DIGIT_FORMATTER);
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minPicker.setMaxValue(59);
		minPicker.setMinValue(0);
		minPicker.setOnLongPressUpdateInterval(100);
		minPicker.setFormatter(TWO_DIGIT_FORMATTER);
		minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		secPicker.setMaxValue(59);
		secPicker.setMinValue(0);
		secPicker.setOnLongPressUpdateInterval(100);
		secPicker.setFormatter(TWO_DIGIT_FORMATTER);
		secPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	// sboard vendor code.

	public int Sboard_II_Get_Door_A_State() { 
		// Door A is reported only when the low nibble of byte 0 is 1; the high nibble is then the
		// state. Example: 0x31 -> low 1, returns 3. The shift keeps the sign, so the & 0x0f mask
		// is needed: 0xF1 gives 15. Any other case returns -1.
		if (fire_state_bytes == null)
			return -1;
		if (fire_state_bytes.length > 0) {
			if ((fire_state_bytes[0] & 0x0f) == 1) {
				return (fire_state_bytes[0] >> 4) & 0x0f;
			}
		}
		return -1;
	}

	/**
	 * Door B works the same way, but reads byte 1 and expects 2 in the low nibble. Example: 0x52
	 * returns 5.
	 */
	public int Sboard_II_Get_Door_B_State() {
		if (fire_state_bytes == null)
			return -1;
		if (fire_state_bytes.length > 1) {
			if ((fire_state_bytes[1] & 0x0f) == 2) {
				return (fire_state_bytes[1] >> 4) & 0x0f;
			}
		}
		return -1;
	}

	public String Sboard_II_Author() {
		// Reads the stored "UserName" preference from the inherited spf; returns an empty string
		// when none is stored.
		return spf.getString("UserName", "");
	}

	// fire_state[0]: 低4位为区域号，高4位为状态
	// fire_state[1]: 错误码

	public int vendorGetFireNumber() {
		// Area number is the low nibble of byte 0, for example 0x31 -> 1. Returns 0 when there is
		// no data.
		int number = 0;
		if (fire_state_bytes == null)
			return 0;
		if (fire_state_bytes.length > 0)
			number = fire_state_bytes[0] & 0x0f;
		return number;
	}

	public int vendorGetFireFunction() {
		int function = 0;
		if (fire_state_bytes == null)
			return 0;
		if (fire_state_bytes.length > 0)
			function = (fire_state_bytes[0] >> 4) & 0x0f;
		return function;
	}

	public int vendorGetErrorCode() {
		int error = 0;
		if (fire_state_bytes == null)
			return 0;
		if (fire_state_bytes.length > 1)
			error = fire_state_bytes[1] & 0xFF;
		return error;
	}

}
