/*
 * Shows and edits who can use one device, merging users bound to it and pending, cancelled or
 * refused shares from the cloud sharing service into a single slide list. In onCreate it requests
 * both lists; the sharing listener registered in onResume fills guestlistList and infouserlistList
 * and posts UPDATALIST, and the handler then rebuilds userlistList through updateUI. Removing a
 * user goes through the UNREGIST message, a confirmation dialog, an unbind or revoke call, and a
 * delayed refresh. A second path sends JSON commands to the board as "binary" data, resends once
 * after 3 s while the progress dialog is open, and parses the board's binary replies in
 * sboard_ii_recv_json_data.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizDeviceSharing;
import com.gizwits.gizwifisdk.api.GizDeviceSharingInfo;
import com.gizwits.gizwifisdk.api.GizMessage;
import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingStatus;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingType;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingWay;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.gizwits.opensource.appkit.CommonModule.GosConstant;
import com.gizwits.opensource.appkit.DeviceModule.GizWifiDeviceeExt;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;
import com.gizwits.opensource.appkit.DeviceModule.GosUserlistListAdapter;
import com.gizwits.opensource.appkit.DeviceModule.Userlist;
import com.gizwits.opensource.appkit.R;
import com.gizwits.opensource.appkit.sharingdevice.deviceSharedMessageActivity;
import com.gizwits.opensource.appkit.utils.BoardIIDevice;
import com.gizwits.opensource.appkit.utils.DateUtil;
import com.gizwits.opensource.appkit.utils.Sboard_II;
import com.gizwits.opensource.appkit.view.SlideListView2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备用户列表编辑界面
 */  
public class GosEditDeviceUserlistActivity extends
GosDeviceControlModuleBaseActivity implements View.OnClickListener{
	
	/** The Constant TOCONTROL. */
	protected static final int TOCONTROL = 2;
	/**
	 * Message codes switched on in the handler below; UPDATALIST rebuilds the list,
	 * USER_ADD_ACTION shares the device, UPDATE_USER_LIST re-queries the cloud, and UNREGIST
	 * starts removing the Userlist in msg.obj.
	 */
	protected static final int GETLIST = 0;
	protected static final int UPDATALIST = 1;
	protected static final int SHOWDIALOG = 999;
	protected static final int TOAST = 3;
	protected static final int UNBOUND = 99;
	protected static final int UNREGIST = 98;
	protected static final int USER_ADD_ACTION = 4;
	protected static final int UPDATE_USER_LIST = 5;
	/**
	 * Static, so it outlives this activity; GETLIST only starts an anonymous login while it is 0
	 * and sets it to 3 first, so a repeated GETLIST does not log in again.
	 */
	public static int loginStatus = 0;

	private ImageView ivBack;

	private TextView tv_clear;

	private View icUserlist;

	private SlideListView2 slvDeviceUserlist;
	
	/**
	 * Timeout for a board command: if the progress dialog is still open when this runs, no reply
	 * closed it, so the dialog is closed and a failure toast is shown.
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
	
	/**
	 * Posted with a 1 s delay after an unbind or revoke, so the refresh queries the cloud after
	 * the change has been sent.
	 */
	private Runnable myUpdateUserlistRunnable = new Runnable() {

		@Override
		public void run() {
			// 刷新用户列表
			handler.sendEmptyMessage(UPDATE_USER_LIST);
		}
	};
	
	int threeSeconds = 3;
	
	BoardIIDevice boardIIdevice = null;
	/**
	 * The list the adapter shows; updateUI rebuilds it as bound users first, then share records.
	 */
	List<Userlist> userlistList = new ArrayList<Userlist>();
	// 已绑定用户
	List<Userlist> guestlistList = new ArrayList<Userlist>();
	// 分享记录
    List<Userlist> infouserlistList = new ArrayList<Userlist>();
    GosUserlistListAdapter myadapter;
    ArrayList<String> softNameList;
    String token;
    String uid;
    
	/* (non-Javadoc)
	 * @see com.gizwits.opensource.appkit.ControlModule.GosDeviceControlModuleBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gos_edit_device_userlist);
		// 初始化控件
		initView();
		// 初始化事件
		initEvent();
		// Token and uid are read from the "set" preferences; the dialogs below use this token for
		// unbind and revoke calls.
		SharedPreferences spf = getSharedPreferences("set", MODE_PRIVATE);
    	token = spf.getString("Token", "");
    	uid = spf.getString("Uid", "");
		// Both requests are asynchronous; their results reach the listener set in onResume, which
		// posts UPDATALIST. updateUI right after shows whatever the two lists hold at this point.
		updateDeviceGuestList();
		updateUI();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timeout so the failure toast cannot fire after the activity is
		// destroyed.
		handler.removeCallbacks(myRunnable);
	}

	private void initEvent() {
		tv_clear.setOnClickListener(this);
 		ivBack.setOnClickListener(this);  
 		slvDeviceUserlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		slvDeviceUserlist.initSlideMode(SlideListView2.MOD_RIGHT);
		
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_edit_back);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setTextColor( getResources().getColor(R.color.title_text_color));
		tv_clear.setClickable(true);
		icUserlist = findViewById(R.id.icUserlist);
		slvDeviceUserlist = (SlideListView2) icUserlist.findViewById(R.id.slideListView1);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: back closes the screen, the clear text sends a clear-all command,
		// and add opens the account input dialog.
		switch (v.getId()) {
		case R.id.iv_edit_back:
			finish();
			break;
		case R.id.tv_clear:
			myToast("clear action");
			clearUserlist();
			break;
		case R.id.iv_delete:
			clearEditText();
			break;
		case R.id.add_user:
			add_user_Dialog();
			break;
		default:
			break;
		}
	}
   
	/**
	 * Last command sent to the board, kept so the delayed retry can send the same bytes again.
	 */
	Object preSendBufferCmd; 
	/**
	 * Asks the board for its whole user list ("get":"all") and shows a progress dialog that only
	 * the reply or the timeout closes.
	 */
	private void updateDevice() {
		try {
		  JSONObject	root = new JSONObject();
		  JSONObject userlist =  new JSONObject();
		  userlist.put("get", "all");
		  root.put("Userlist", userlist);
		  root.put("Author",Sboard_II_Author());
		  root.put("MAC", device.getMacAddress());
		  // This request and the clear-all request always use sequence number 123; add and delete
		  // use the running counter sn.
		  root.put("CmdSn", 123);
		  preSendBufferCmd = root.toString().getBytes();
		  sendCommand("binary", preSendBufferCmd); 
		  }
		catch (JSONException ex) {
	    	throw new RuntimeException(ex);
		}
    	myadapter = new GosUserlistListAdapter(this,
				userlistList);
        myadapter.setHandler(handler);	
        slvDeviceUserlist.setAdapter(myadapter);
		slvDeviceUserlist.setVisibility(View.VISIBLE);
		
		this.setProgressDialog(getResources().getString(R.string.reflashing_data), true, false);
		progressDialog.show();
		
		// One retry only: after 3 s, if the dialog is still showing, the same bytes are sent again
		// and the 5 s timeout is armed; the buffer is then cleared.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 再次发送
				if (progressDialog.isShowing()) {
					sendCommand("binary", preSendBufferCmd); 
			        Log.d("Error", "Send again...");
			        handler.postDelayed(myRunnable, 5000);   
			        preSendBufferCmd = null;
					
				}
			}
		}, 3000);

	}
	
	/**
	 * Clears userlistList, refills it from guestlistList then infouserlistList, and sets a fresh
	 * adapter; e.g. 2 bound users and 1 pending share give 3 rows, bound users on top.
	 */
	private void updateUI() {
		
    	userlistList.clear();
		userlistList.addAll(guestlistList);
		userlistList.addAll(infouserlistList);
        
    	myadapter = new GosUserlistListAdapter(this,
				userlistList);
        myadapter.setHandler(handler);	
    	slvDeviceUserlist.setAdapter(myadapter);
    	slvDeviceUserlist.setVisibility(View.VISIBLE);
    	progressDialog.cancel();
	}
	
	
	String TAG = "sboard"; 
	/**
	 * Parses a board reply. An "Admin" value of NONE triggers a list refresh; a "Userlist" array
	 * is read only when Admin is SUPER_ADMIN; an "ErrorCode" of 0 also triggers a refresh. A
	 * malformed reply is only logged.
	 */
	private void sboard_ii_recv_json_data(String json) {
		try {
			JSONObject jb = new JSONObject(json);
			// Starts as INVADERS, so a reply without "Admin" never passes the SUPER_ADMIN check
			// and its "Userlist" is ignored.
			int admin = Sboard_II.SBOARD_II_AUTHOR_IS_INVADERS;
			
			if (!jb.isNull("Admin")) {
				admin = jb.getInt("Admin");
				Log.i(TAG, "admin:" + admin);
				if (admin != Sboard_II.SBOARD_II_AUTHOR_IS_SUPER_ADMIN) { 
					if (admin == Sboard_II.SBOARD_II_AUTHOR_IS_NONE) {    
						handler.sendEmptyMessage(UPDATALIST);
					}
				}
			}
			// Entries missing "who" or "type" are skipped but still use up an index, so k matches
			// the board's position, not the row count.
			if (!jb.isNull("Userlist")&& (admin == Sboard_II.SBOARD_II_AUTHOR_IS_SUPER_ADMIN)) {
				JSONArray ja = jb.getJSONArray("Userlist");
				if (ja != null) {
					int len = ja.length();
					userlistList.clear();
					for (int k = 0; k < len; k++) {
						JSONObject jab = ja.getJSONObject(k);
						if (!jab.isNull("who") && !jab.isNull("type")) {
							String who = jab.getString("who");
							int type = jab.getInt("type");
							String typeStr;
							if (type == 0) {
								typeStr = "授权用户";
							} else {
								typeStr = "管理员";
							}
							// Position 0 is always labelled super admin whatever its type; other
							// rows are "authorized user" for type 0 and "admin" otherwise.
							if (k == 0) {
								typeStr = "超级管理员";
							}
							userlistList
							.add(new Userlist(who, typeStr, k));
						}
					}
					handler.sendEmptyMessage(UPDATALIST);
				}
			}
			// Missing fields leave ret at -1, so only an explicit ErrorCode 0 counts as success
			// here.
			String res = "";
			int ret = -1;
			if (!jb.isNull("Error")) {
				res = jb.getString("Error");
			}
			if (!jb.isNull("ErrorCode")) {
				ret = jb.getInt("ErrorCode");
			}
			Log.i(TAG, "ErrorCode:" + ret + ",Error:" + res);
		   if (ret == 0) {
			   handler.sendEmptyMessage(UPDATALIST);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "JSON ERROR=========");
		}
	}
	
	
	/**
	 * Sends a clear-all command to the board and then trims the local list the same way, keeping
	 * only the first row.
	 */
	private void clearUserlist() {
		try {
		  JSONObject	root = new JSONObject();
		  JSONObject userlist =  new JSONObject();
		  userlist.put("clr", "all");
		  root.put("Userlist", userlist);
		  root.put("Author",Sboard_II_Author());
		  root.put("MAC", device.getMacAddress());
		  root.put("CmdSn", 123);
		  preSendBufferCmd = root.toString().getBytes();
		  sendCommand("binary", preSendBufferCmd); 
		  
			// Walks down from the end to index 1, so index 0 stays; with 3 rows it removes 2 then
			// 1. An empty or one-row list is left as it is.
			for (int i = userlistList.size()-1; i >0 ; i--) {
				userlistList.remove(i);
			}
		  
		  }
		catch (JSONException ex) {
	    	throw new RuntimeException(ex);
		}
    	myadapter = new GosUserlistListAdapter(this,
				userlistList);
        myadapter.setHandler(handler);	
        slvDeviceUserlist.setAdapter(myadapter);
		slvDeviceUserlist.setVisibility(View.VISIBLE);
		
		this.setProgressDialog(getResources().getString(R.string.reflashing_data), true, false);
		progressDialog.show();
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 再次发送
				if (progressDialog.isShowing()) {
					sendCommand("binary", preSendBufferCmd); 
			        Log.d("Error", "Send again...");
			        handler.postDelayed(myRunnable, 5000);   
			        preSendBufferCmd = null;
					
				}
			}
		}, 3000);
	}

	/**
	 * CLEAR_TOP brings an existing device list activity to the front and closes the activities
	 * above it.
	 */
	private void backToDeviceList() {

		Intent intent = new Intent(this, GosDeviceListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void clearEditText() {
		
		
	}

	/**
	 * On success the device list is shown again; either way the progress dialog is closed first.
	 */
	@Override
	protected void didSetCustomInfo(GizWifiErrorCode result,
			GizWifiDevice device) {
		super.didSetCustomInfo(result, device);
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			myToast(R.string.modify_succeed);
			progressDialog.cancel();
			backToDeviceList();
		} else {
			progressDialog.cancel();
			myToast(R.string.updata_fail);
		}

	}

	@Override
	protected void didReceiveData(GizWifiErrorCode result,
			GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int sn) {
		super.didReceiveData(result, device, dataMap, sn);
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS ) {
			// Non-binary data is stored and triggers a list refresh; a board's binary reply goes
			// to the JSON parser.
			if (dataMap.get("binary") == null) {
				deviceDataMap = dataMap;
				handler.sendEmptyMessage(UPDATE_USER_LIST);
			} else {
				// Turning the bytes into hex and back amounts to decoding the raw reply as UTF-8
				// text before JSON parsing.
				sboard_ii_recv_json_data(toStringHex(bytesToHexString((byte[]) dataMap.get("binary"))));
			}
		} else {
			myToast(result.toString());
		}
	}

	@Override
	protected void didUpdateNetStatus(GizWifiDevice device,
			GizWifiDeviceNetStatus netStatus) {
		super.didUpdateNetStatus(device, netStatus);

		// Only subscribed devices are handled: a controllable device cancels the status poll and
		// asks for status once; any other net status closes this screen.
		if (device.isSubscribed()) {

			if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
				handler.removeCallbacks(mRunnable);
				device.getDeviceStatus();
			} else {
				finish();
			}
		}

	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private int button_push_timeout = 300;
	/**
	 * Asks for device status only while the device is controllable.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			if (device
					.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
				device.getDeviceStatus();
			}

		}
	};
    
	/**
	 * Sends a delete for one name, drops the row locally at once, and resends once after 3 s while
	 * the progress dialog is open, arming a 10 s timeout.
	 */
	private void sboard_ii_remove_userlist2(Userlist st) {
		try {
			JSONObject root = new JSONObject();
			JSONArray userlist_del = new JSONArray();
			userlist_del.put(st.getName());
			JSONObject userlist = new JSONObject();
			userlist.put("del", userlist_del);
			root.put("Userlist", userlist);
			root.put("Author", Sboard_II_Author());
			root.put("MAC", device.getMacAddress());
			// Post-increment, so the first delete or add carries 0 and each later one the next
			// value.
			root.put("CmdSn", sn++);
			preSendBufferCmd = root.toString().getBytes();
			sendCommand("binary",
					preSendBufferCmd);

			// The row goes away before the board answers; a later UPDATALIST rebuilds the list
			// from the cloud lists.
			userlistList.remove(st.getId());

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 再次发送
					if (progressDialog.isShowing()) {

						sendCommand("binary",
								preSendBufferCmd);
						Log.i("Error", "Send again...");
						handler.postDelayed(myRunnable, 10000);
					}
				}
			}, 3000);

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Same frame and retry as the delete, with the name under "add"; this method does not open the
	 * progress dialog, so the retry only happens if something else has it showing.
	 */
	private void sboard_ii_add_userlist(String who){
		try {
			JSONObject root = new JSONObject();
			JSONArray userlist_add = new JSONArray();
			userlist_add.put(who);
			JSONObject userlist = new JSONObject();
			userlist.put("add", userlist_add);
			root.put("Userlist", userlist);
			root.put("Author", Sboard_II_Author());
			root.put("MAC", device.getMacAddress());
			root.put("CmdSn", sn++);
			preSendBufferCmd = root.toString().getBytes();
			sendCommand("binary",
					preSendBufferCmd);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 再次发送
					if (progressDialog.isShowing()) {

						sendCommand("binary",
								preSendBufferCmd);
						Log.i("Error", "Send again...");
						handler.postDelayed(myRunnable, 10000);

					}
				}
			}, 3000);

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	//十六进制转字符串
	public static String toStringHex(String s) {
		// Reads two hex digits per byte; e.g. "4142" gives 0x41, 0x42 and then "AB". An odd
		// trailing digit is dropped by the halving, and a pair that fails to parse leaves that
		// byte as 0.
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			int startIndex = i * 2;
			int endIndex = (i * 2) + 2;
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						s.substring(startIndex, endIndex), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// If the decoding throws, s still holds the input, so the hex text itself is returned.
			s = new String(baKeyword, "utf-8");// 使用utf-8解码
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}
	
	// 字节数组转换为十六进制字符串
	public static final String bytesToHexString(byte[] bArray) {
		// Each byte becomes two uppercase digits; masking with 0xFF turns a negative byte like -1
		// into "FF" rather than a sign-extended value.
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			// Single-digit values get a leading zero, e.g. 0x0A gives "0A", so every byte takes
			// exactly two characters and toStringHex can split by pairs.
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}
	
	private int sn = 0;
	
	/**
	 * Runs on the main thread, so sharing callbacks and delayed runnables reach the views only
	 * through messages posted here.
	 */
	Handler handler = new Handler() {

		private TextView dialog_name;
		private AlertDialog myDialog;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETLIST:
				if (loginStatus == 0) {
					loginStatus = 3;
					GizWifiSDK.sharedInstance().userLoginAnonymous();
				}
				break;
			case UPDATALIST:
				progressDialog.cancel();
				updateUI();
				break;
			case TOAST:
				Toast.makeText(GosEditDeviceUserlistActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			// Shows the progress dialog; didSharingDevice closes it when the share result arrives.
			case USER_ADD_ACTION:
				progressDialog.show();
				String who = (String) msg.obj;
				// The account type is taken from GizWifiDeviceeExt.mGuat; if it is neither email
				// nor phone, no share request is sent.
				if (GizWifiDeviceeExt.mGuat == GizUserAccountType.GizUserEmail) {
					GizDeviceSharing.sharingDevice(token, device.getDid(), GizDeviceSharingWay.GizDeviceSharingByNormal, who, GizUserAccountType.GizUserEmail);
				} else if (GizWifiDeviceeExt.mGuat == GizUserAccountType.GizUserPhone) {
					GizDeviceSharing.sharingDevice(token, device.getDid(), GizDeviceSharingWay.GizDeviceSharingByNormal, who, GizUserAccountType.GizUserPhone);
				}
				
			    break;
			    
			// Re-reads the cached data map and asks the cloud again for bound users and share
			// records, which lead back here as UPDATALIST.
			case UPDATE_USER_LIST:
				progressDialog.cancel();
				getDataFromDateMap();
				updateDeviceGuestList();
			break;
			
			case  UNREGIST:
			     sboard_ii_remove_userlist((Userlist)msg.obj);
			     break;
			default:
				break;
			}
		}

	};
	/**
	 * msg.obj carries the typed text as is; this dialog does not check it, so an empty entry is
	 * still passed on.
	 */
	private void add_user_Dialog(){
		final EditText inputServer = new EditText(this);
		inputServer.setFocusable(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_user_dialog_title))
				.setIcon(R.drawable.login_user).setView(inputServer)
				.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.besure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        Message message = new  Message();
				        message.what = USER_ADD_ACTION;
				        message.obj = inputServer.getText().toString();
				        handler.sendMessage(message);
				     
					}
				});
		builder.show();
	}
	
	/*更新dg用户*/
	private void updateDeviceGuestList() {
		// Reads the token afresh, then asks for users bound to the device and for shares this
		// account created for it; the two replies come back separately.
		SharedPreferences spf = getSharedPreferences("set",MODE_PRIVATE);
    	String token = spf.getString("Token", "");
    	GizDeviceSharing.getBindingUsers(token,device.getDid());
    	GizDeviceSharing.getDeviceSharingInfos(token,GizDeviceSharingType.GizDeviceSharingByMe,device.getDid());
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();	
		deviceid = device.getDid();
		// Registered on each resume, so this activity receives the results of sharing calls while
		// it is in front; deviceid is set just before for use in the callbacks.
		GizDeviceSharing.setListener(new GizDeviceSharingListener(){

			@Override
			public void didSharingDevice(GizWifiErrorCode result,
					final String deviceID, final int sharingID, final Bitmap QRCodeImage) {
				super.didSharingDevice(result, deviceID, sharingID, QRCodeImage);
				progressDialog.cancel();
				SharedPreferences spf = getSharedPreferences("set",MODE_PRIVATE);
		    	String token = spf.getString("Token", "");
				GizDeviceSharing.getDeviceSharingInfos(token,GizDeviceSharingType.GizDeviceSharingByMe,deviceid);
				
				// Ordinal 0 is taken as success; confirming the success dialog (action 1) closes
				// this screen, while the failure dialog only closes itself.
				if(result.ordinal() == 0){
					quitAlert(GosEditDeviceUserlistActivity.this,getResources().getString(R.string.prompt),getResources().getString(R.string.toast_share_success_tip),1);
		        }else{
		        	quitAlert(GosEditDeviceUserlistActivity.this,getResources().getString(R.string.send_failed1),toastError(result),0);
		        	
		        }
	
			}

			@Override
			public void didModifySharingInfo(GizWifiErrorCode result,
					int sharingID) {
				super.didModifySharingInfo(result, sharingID);
		    	String token = spf.getString("Token", "");
				GizDeviceSharing.getDeviceSharingInfos(token,GizDeviceSharingType.GizDeviceSharingByMe,deviceid);
			}

			@Override
			public void didGetDeviceSharingInfos(GizWifiErrorCode result,
					String deviceID, List<GizDeviceSharingInfo> deviceSharingInfos) {
				super.didGetDeviceSharingInfos(result, deviceID, deviceSharingInfos);
				// Kept in GosConstant so didRevokeDeviceSharing can look entries up by sharing id.
				GosConstant.mydeviceSharingInfos = deviceSharingInfos;
				Log.d(TAG, "didGetDeviceSharingInfos in");
			    infouserlistList.clear();
				for (GizDeviceSharingInfo user : deviceSharingInfos) {
					GizDeviceSharingStatus status = user.getStatus();
					// Accepted shares are skipped because those users already come back from
					// getBindingUsers as bound users.
					if (status == GizDeviceSharingStatus.GizDeviceSharingAccepted) {
						continue;
					}
					
					String stats_str = "";
					if (status == GizDeviceSharingStatus.GizDeviceSharingCancelled) {
						stats_str = "Cancelled";
					} else if (status == GizDeviceSharingStatus.GizDeviceSharingNotAccepted) {
						stats_str = "Wait Accept";
					} else if (status == GizDeviceSharingStatus.GizDeviceSharingRefused) {
						stats_str = "Refused";
					}
					
					// Display name falls back from username to email to phone, treating empty text
					// and the literal "null" alike.
					String tit = user.getUserInfo().getUsername();
					if (TextUtils.isEmpty(tit) || tit.equals("null")) {
						tit = user.getUserInfo().getEmail();
					}
					if (TextUtils.isEmpty(tit) || tit.equals("null")) {
						tit = user.getUserInfo().getPhone();
					}
					Log.d(TAG, stats_str + "　" + tit);
					infouserlistList.add(new Userlist(tit, DateUtil.utc2Local(user.getCreatedAt()) + " " + stats_str, 1, user.getUserInfo(),status,user.getId()));
				}
				handler.sendEmptyMessage(UPDATALIST);
			}

			@Override
			public void didGetBindingUsers(GizWifiErrorCode result,
					String deviceID, List<GizUserInfo> bindUsers) {
				super.didGetBindingUsers(result, deviceID, bindUsers);
				// Each bound user is stored with status Accepted, which later routes its removal
				// to unbind instead of revoke.
				GosConstant.mybindUsers = bindUsers;
				guestlistList.clear();
				for (GizUserInfo user : bindUsers) {
					String tit = user.getUsername();
					if (TextUtils.isEmpty(tit) || tit.equals("null")) {
						tit = user.getEmail();
					}
					if (TextUtils.isEmpty(tit) || tit.equals("null")) {
						tit = user.getPhone();
					}
					guestlistList.add(new Userlist(tit,
							DateUtil.utc2Local(user.getDeviceBindTime()) + " bind" , 1,user,GizDeviceSharingStatus.GizDeviceSharingAccepted));
				}
				handler.sendEmptyMessage(UPDATALIST);
			}

			@Override
			public void didRevokeDeviceSharing(GizWifiErrorCode result,
					int sharingID) {
				super.didRevokeDeviceSharing(result, sharingID);
				if(result.ordinal() == 0 && GosConstant.mydeviceSharingInfos.size()>0){
					for (int i = 0; i < GosConstant.mydeviceSharingInfos.size(); i++) {
						GizDeviceSharingInfo gizDeviceSharingInfo = GosConstant.mydeviceSharingInfos.get(i);
						if (sharingID == gizDeviceSharingInfo.getId()) {
							
						}
					}
				}	
			}

			@Override
			public void didQueryMessageList(GizWifiErrorCode result,
					List<GizMessage> messageList) {
				super.didQueryMessageList(result, messageList);
				Log.d(TAG, "didQueryMessageList  "+messageList.size());
				GizWifiDeviceeExt.isShowNotify(messageList,GosEditDeviceUserlistActivity.this,deviceSharedMessageActivity.class);
				
			}
					
		});
	}
	
	/**
	 * Shows a one-button notice; the text passed as title goes into tv_prompt and notify into
	 * textView3. With action 1 the confirm button also finishes the activity.
	 */
	private void quitAlert(Context context,String notify ,String title,  int action) {
		
		final Dialog dialog = new AlertDialog.Builder(context).setView(new EditText(context)).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_gos_notify);
		
		final LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);
		
		TextView tv_prompt = (TextView) window.findViewById(R.id.tv_prompt);
		tv_prompt.setText(title);
		TextView textView3 = (TextView) window.findViewById(R.id.textView3);
		textView3.setText(notify);
		TextView textView2= (TextView) window.findViewById(R.id.textView2);
		textView2.setText(context.getResources().getString(R.string.besure));
		
		llSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (action == 1) { // 返回上一级界面
					finish();
				}
			}
		});
			
	}
	
	/**
	 * 解绑用户确认提示框
	 * 
	 * @param context
	 * @param username
	 * @param userId
	 */
	protected void quitAlert(Context context, String username,String userId) {
		
		final Dialog dialog = new AlertDialog.Builder(this).setView(new EditText(this)).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_gos_quit);
		final LinearLayout llNo = (LinearLayout) window.findViewById(R.id.llNo);
		final LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);
		TextView tv = (TextView) window.findViewById(R.id.textView3);
		tv.setVisibility(View.INVISIBLE);
		tv = (TextView) window.findViewById(R.id.tv_prompt);
		// The resource text must contain "xxx" with text after it, since the name is placed
		// between split[0] and split[1].
		String[] split = getResources().getString(R.string.deleteuserpremiss).split("xxx");
		tv.setText(split[0] + username + split[1]);
		llNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		llSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // deviceID was set in sboard_ii_remove_userlist before this dialog opened, so it
                // names the current device here.
                GizDeviceSharing.unbindUser(token, deviceID,userId);
				dialog.cancel();
				handler.postDelayed(myUpdateUserlistRunnable, 1000);
			}
		});		
	}
	
	protected void revokeAlert(Context context, String username,final int  shareid) {
			
			final Dialog dialog = new AlertDialog.Builder(this).setView(new EditText(this)).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.alert_gos_quit);
			final LinearLayout llNo = (LinearLayout) window.findViewById(R.id.llNo);
			final LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);
			TextView tv = (TextView) window.findViewById(R.id.textView3);
			tv.setVisibility(View.INVISIBLE);
			tv = (TextView) window.findViewById(R.id.tv_prompt);
			
			String[] split = getResources().getString(R.string.revokeuserpremiss).split("xxx");
			tv.setText(split[0] + username + split[1]);
			llNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			llSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                // Revokes by the share record's id rather than a user id; the list refresh
	                // follows after 1 s.
	                GizDeviceSharing.revokeDeviceSharing(token, shareid);
					dialog.cancel();
					handler.postDelayed(myUpdateUserlistRunnable, 1000);
				}
			});			
	}
	/**
	 * deviceID feeds the unbind call; deviceid is used by the sharing callbacks.
	 */
	String deviceID,deviceid;
	/**
	 * Entry point for UNREGIST: builds a display name with the same fallback as the lists, then
	 * picks a dialog by the row's status.
	 */
	private void sboard_ii_remove_userlist(Userlist st) {
		String tit = st.user.getUsername();
		if (TextUtils.isEmpty(tit) || tit.equals("null")) {
			tit = st.user.getEmail();
		}
		if (TextUtils.isEmpty(tit) || tit.equals("null")) {
			tit = st.user.getPhone();
		}
		deviceID = device.getDid();
		
		// Bound users (Accepted) are unbound by uid; pending, cancelled or refused shares are
		// revoked by shareId.
		if (st.status ==  GizDeviceSharingStatus.GizDeviceSharingAccepted ) {
			quitAlert(this,tit,st.user.getUid());
		} else {
			revokeAlert(this,tit, st.shareId);
		}
	}	
}
