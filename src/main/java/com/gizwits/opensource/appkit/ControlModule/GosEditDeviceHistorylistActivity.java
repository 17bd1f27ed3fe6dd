/*
 * Shows a device's event history in a list and lets owners clear it. On start a posted message
 * parses historyRecord as 6-byte records into Historylist rows, reverses them and binds them to
 * the slide list. Data from the device takes two paths. Binary payloads become JSON text whose
 * "Historylist" strings are appended to the list. Any other data map is stored in deviceDataMap
 * and triggers a full re-parse through the handler. Get and clear requests are JSON commands with
 * a rising CmdSn, sent as "binary". The progress dialog being open serves as the "awaiting reply"
 * flag that the timed retry and failure runnables test.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingUserRole;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;
import com.gizwits.opensource.appkit.DeviceModule.GosHistorylistListAdapter;
import com.gizwits.opensource.appkit.DeviceModule.Historylist;
import com.gizwits.opensource.appkit.R;
import com.gizwits.opensource.appkit.utils.BoardIIDevice;
import com.gizwits.opensource.appkit.utils.Sboard_II;
import com.gizwits.opensource.appkit.utils.UtilsTools;
import com.gizwits.opensource.appkit.view.SlideListView2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi；历史记录
 */
public class GosEditDeviceHistorylistActivity extends GosDeviceControlModuleBaseActivity implements View.OnClickListener {

    /**
     * Failure timeout: if the progress dialog is still open when this fires, nothing has closed
     * it, so it is cancelled and a failure toast shown. If a reply already cancelled the dialog it
     * does nothing.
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

    int threeSeconds = 3;
    private ImageView ivBack;
    private TextView tv_clear;
    private View icUserlist;
    private SlideListView2 slvDeviceUserlist;
    GosHistorylistListAdapter myadapter;
    ArrayList<String> softNameList;
    BoardIIDevice boardIIdevice = null;
    String TAG = "history";
    /**
     * Number given to the next JSON history entry; updateDevice resets it to 1 and each JSON batch
     * advances it by the batch length.
     */
    private int history_num = 1;
    /**
     * Rows shown in the list: the byte parse rebuilds it, JSON replies append to it, and clearing
     * empties it.
     */
    List<Historylist> historylist_list=new ArrayList<Historylist>();
    /**
     * CmdSn for the next command, incremented after each get or clear request is built.
     */
    int sn = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gos_edit_device_historylist);
        initView();
        initEvent();
        // The 10 ms delay runs the dialog and the first parse after onCreate returns; UPDATALIST
        // then parses, fills the list and cancels the dialog.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressDialog.show();
                handler.sendEmptyMessage(UPDATALIST);
            }
        }, 10);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending failure timeout keeps it from firing a toast after the screen is
        // gone.
        handler.removeCallbacks(myRunnable);
        progressDialog.cancel();
    }

    private void initEvent() {
        tv_clear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        slvDeviceUserlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
            }
        });
        slvDeviceUserlist.initSlideMode(SlideListView2.MOD_FORBID);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_edit_back);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setTextColor(getResources().getColor(R.color.title_text_color));
        tv_clear.setClickable(true);
        icUserlist = findViewById(R.id.icUserlist);
        slvDeviceUserlist = (SlideListView2) icUserlist
                .findViewById(R.id.slideListView1);
        // Guests get no clear button, so only other sharing roles can send the clear command from
        // here.
        if (device.getSharingRole() == GizDeviceSharingUserRole.GizDeviceSharingGuest) {
            tv_clear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_edit_back:
                // 返回
                finish();
                break;
            case R.id.tv_clear:
                // 清空历史记录
                clearHistorylist();
                break;
            case R.id.iv_delete:
                // 清空输入
                clearEditText();
                break;

            default:
                break;
        }
    }

    protected static final int GETLIST = 0;
    /**
     * 更新列表
     */
    protected static final int UPDATALIST = 1;
    /**
     * 控制设备
     */
    protected static final int TOCONTROL = 2;
    /**
     * 显示提示
     */
    protected static final int TOAST = 3;
    /**
     * 解除绑定
     */
    protected static final int UNBOUND = 99;
    /**
     * 更新列表(数据)
     */
    protected static final int UPDATALIST_DATA = 4;

    protected static final int SHOWDIALOG = 999;

    /**
     * Created without a Looper, this handler binds to the thread that constructs the activity, so
     * list and dialog work queued here runs on that thread.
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
                        // loginStatus becomes 3 before the call, so a second GETLIST while the
                        // login is pending starts no second anonymous login.
                        loginStatus = 3;
                        GizWifiSDK.sharedInstance()
                                .userLoginAnonymous();
                    }
                    break;
                case UPDATALIST_DATA:
                    // The stored data map is processed first, then UPDATALIST is queued so the
                    // history is re-parsed and redrawn afterwards.
                    getDataFromDateMap();
                    handler.sendEmptyMessage(UPDATALIST);
                    break;
                case UPDATALIST:
                    sboard_ii_history_record_parse();
                    updateUI();
                    progressDialog.cancel();
                    break;
                case TOAST:
                    Toast.makeText(GosEditDeviceHistorylistActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case SHOWDIALOG:
                    break;
                default:
                    break;
            }
        }
    };
    Object preSendBufferCmd;

    /**
     * The command bytes are kept in preSendBufferCmd so the 3 s check can resend the identical
     * command, same CmdSn included. If the dialog is still open at 3 s it resends and arms
     * myRunnable for 5 s more, so failure is reported about 8 s after the first send.
     */
    private void updateDevice() {
    	history_num=1;
        try {
            JSONObject root = new JSONObject();
            root.put("Author", Sboard_II_Author());
            root.put("MAC", device.getMacAddress());
            root.put("CmdSn",sn++);
            root.put("Control", Sboard_II.SBOARD_II_CONTROL_CMD_HISTORYLIST_GET);
            preSendBufferCmd = root.toString().getBytes();
            Log.d(TAG,"updateDevice 1");
            sendCommand("binary", preSendBufferCmd);
        } catch (JSONException ex) {
            // A JSONException while building the command is rethrown unchecked, so nothing is sent
            // and no dialog shown.
            throw new RuntimeException(ex);
        }
        myadapter = new GosHistorylistListAdapter(this, historylist_list);
        myadapter.setHandler(handler);
        slvDeviceUserlist.setAdapter(myadapter);
        slvDeviceUserlist.setVisibility(View.VISIBLE);
        Log.d(TAG,"updateDevice 2");
        setProgressDialog(getResources().getString(R.string.reflashing_data), true, false);
        if (!progressDialog.isShowing())
        progressDialog.show();
        Log.d(TAG,"updateDevice 3");
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    sendCommand("binary", preSendBufferCmd);
                    Log.i("Error", "Send again...");
                    handler.postDelayed(myRunnable, 5000);
                }
            }
        }, 3000);
    }

    /**
     * Binds a new adapter and reverses historylist_list in place, so the last record parsed is
     * shown first. Because the reversal is in place, two calls on the same list restore the
     * original order; UPDATALIST avoids that by rebuilding the list before each call. The dialog
     * is cancelled here too.
     */
    private void updateUI() {
        myadapter = new GosHistorylistListAdapter(this, historylist_list);
        myadapter.setHandler(handler);
        Collections.reverse(historylist_list);
        slvDeviceUserlist.setAdapter(myadapter);
        slvDeviceUserlist.setVisibility(View.VISIBLE);
        myadapter.notifyDataSetChanged();
        progressDialog.cancel();

    }
    
   
    /** 
     * 历史记录解析
     * function_id 
     * SBOARD_II_HISTORYLIST_TYPE_ERROR                                                                = 0,
	 * SBOARD_II_HISTORYLIST_TYPE_SYSTEM                                                               = 1,
	 * SBOARD_II_HISTORYLIST_TYPE_DOOR1                                                                = 2,
	 * SBOARD_II_HISTORYLIST_TYPE_DOOR2                                                                = 3,
	 *
	 * SBOARD_II_HISTORYLIST_SYSTEM_ACTION_ONLINE                                                      = 1,
	 * SBOARD_II_HISTORYLIST_SYSTEM_ACTION_OFFLINE                                                     = 2,
	 * SBOARD_II_HISTORYLIST_SYSTEM_ACTION_REBOOT                                                      = 3,
	 * SBOARD_II_HISTORYLIST_SYSTEM_ACTION_RESTORE                                                     = 4, 
     */
	private void sboard_ii_history_record_parse() {
		// Labels are indexed by func and value; each array's trailing empty string covers one
		// index past the named codes, and the ternaries below give any larger value an empty
		// label.
		String[] funcStr = new String[] { "ERROR", "SYSTEM", "DOOR1", "DOOR2", "" };
		String[] DoorOpStr = new String[] { "CLOSE", "OPEN", "" };
		String[] SystemOpStr = new String[] { "", "ONLINE", "OFFLINE", "REBOOT", "RESTORE", "" };
		byte[] bytes = historyRecord;
		// Icons are looked up as resID[func][value] with 4 rows of 10. The range check below
		// depends on these sizes, so resize both together. Row 0 is never reached.
		int resID[][]={{R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon},
			      {R.drawable.setting_icon,R.drawable.online_record,R.drawable.offline_record,R.drawable.system_reboot,
			      R.drawable.system_restore,R.drawable.setting_icon,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon},
			      {R.drawable.close_door,R.drawable.open_door,R.drawable.setting_icon,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon},
			      {R.drawable.close_door,R.drawable.open_door,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon,
			      R.drawable.setting_icon,R.drawable.setting_icon,R.drawable.setting_icon}
			};
		// The list is rebuilt from scratch on each parse, dropping rows earlier appended from JSON
		// replies.
		historylist_list.clear();
		// Each record is 6 bytes: a 4-byte timestamp, then func and value. Trailing bytes short of
		// a full record are ignored by the integer division, e.g. 20 bytes give 3 records.
		for (int i = 0; i < bytes.length / 6; i++) {
			boolean cust_no_close=false;
			int timeStamp = UtilsTools.bytesToInt(bytes, i * 6);
			// Bytes are signed, so codes 128 to 255 read as negative and fail the range check
			// below.
			int func = bytes[i * 6 + 4];
			int value = bytes[i * 6 + 5];
			// Only func 1 to 3 with value 0 to 9 pass; func 0 and anything out of range produce no
			// row.
			if (func > 0 && func < resID.length && value >= 0 && value < resID[func].length) {
				String valStr = "";
				switch (func) {
				case 1:/* SYSTEM */
					valStr = funcStr[func] + " " + (value < SystemOpStr.length ? SystemOpStr[value] : "");
					break;
				case 2:
					valStr = funcStr[func] + " " + (value < DoorOpStr.length ? DoorOpStr[value] : "");
					// A door value of 0 sets cust_no_close, so close events are parsed but never
					// listed.
					if(value==0)cust_no_close=true;
					break;
				case 3:/* door2 */
					valStr = funcStr[func] + " " + (value < DoorOpStr.length ? DoorOpStr[value] : "");
					if(value==0)cust_no_close=true;
					break;
				}
				// Example: record index 4 with func 2 and value 1 becomes row "5" with the
				// open_door icon and text "<time> DOOR1 OPEN". The number comes from the record's
				// position, so skipped records leave gaps.
				if(!cust_no_close)
				historylist_list.add(new Historylist(resID[func][value], "" + (i + 1), UtilsTools.getStrTime(timeStamp,getResources().getString(R.string.str_time_form_history)) + " " + valStr));
			}
		}
	}
	/**
	 * JSON方式解析
	 * @param json
	 */
	private void sboard_ii_recv_json_data(String json){	
		try {
			JSONObject jb = new JSONObject(json);
			if(!jb.isNull("Historylist")){
				JSONArray ja = jb.getJSONArray("Historylist");
		           if(ja!=null){
		        	   int len=ja.length();
		        	   for(int k=0;k<len;k++){
		        		    String item=ja.getString(k);
		        	    	int resId=R.drawable.setting_icon;
		                    // The icon is picked by substring in the order OPEN, CLOSE, OFFLINE,
		                    // ONLINE; an item matching none keeps setting_icon.
		                    if (item.contains("OPEN")) {
								resId=R.drawable.open_door;
							} else if (item.contains("CLOSE")) {
								resId=R.drawable.close_door;
							}else if (item.contains("OFFLINE")) {
								resId=R.drawable.offline_record;
							}else if (item.contains("ONLINE")) {
								resId=R.drawable.online_record;
							}
		        	    	// Numbering continues from history_num: a first batch of 3 items is
		        	    	// numbered 1 to 3 and the next batch starts at 4.
		        	    	historylist_list.add(new Historylist(resId, "" +(history_num+k), ja.getString(k)));
		               }
		        	   history_num+=len;
		           }
			}
			String res="";
			// Without an ErrorCode field, ret stays -1 and no refresh is sent. Only an explicit 0
			// shows the list as it now stands, the entries just added included.
			int ret=-1;
			if (!jb.isNull("Error"))
				res=jb.getString("Error");
			if (!jb.isNull("ErrorCode"))
			    ret=jb.getInt("ErrorCode");
			Log.i("sboard","ErrorCode:"+ret+",Error:"+res);
			if(ret==0){
				myadapter.notifyDataSetChanged();
				progressDialog.cancel();
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; rows appended before the error stay, and the
			// dialog is left open for the timeout to handle.
			e.printStackTrace();
			Log.i("sboard","JSON ERROR=========");
		}		
	}
    		
    /**
     * Sends the clear command and empties the local list at once, without waiting for the device
     * to confirm.
     */
    private void clearHistorylist() {
        try {
            JSONObject root = new JSONObject();
            root.put("Author", Sboard_II_Author());
            root.put("MAC", device.getMacAddress());
            root.put("CmdSn", sn++);
            root.put("Control", Sboard_II.SBOARD_II_CONTROL_CMD_HISTORYLIST_CLR);
            // Kept so the delayed check below can resend the same bytes.
            preSendBufferCmd = root.toString().getBytes();
            sendCommand("binary", root.toString().getBytes());
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        historylist_list.clear();
        setProgressDialog(getResources().getString(R.string.reflashing_data), true, false);
        progressDialog.show();
        // After clearing, the empty list is shown at 3 s. A resend follows only if the dialog was
        // still open (no reply yet); it stays open, with a longer 10 s wait before the failure toast.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // waiting must be read before updateUI, because updateUI cancels the dialog and
                // would make it look as if a reply had arrived.
                boolean waiting = progressDialog.isShowing();
                updateUI();
                if (waiting) {
                    progressDialog.show();
                    sendCommand("binary", preSendBufferCmd);
                    Log.i("Error", "Send again...");
                    handler.postDelayed(myRunnable, 10000);
                }
            }
        }, 3000);
    }
	
	TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };
    private int button_push_timeout = 300;
    /**
     * Requests the device status only while the device is in the controlled state;
     * didUpdateNetStatus removes any pending post of it.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled)
                device.getDeviceStatus();
        }
    };

    /**
	 * 清空历史记录输入框
	 */
	private void clearEditText() {
    }


    /**
     * 返回设备列表
     */
    private void backToDeviceList() {
        Intent intent = new Intent(this, GosDeviceListActivity.class);
        // 如果指定的 Activity 在 Activity 栈中已经存在，则将其置于栈顶。
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice wifiDevice) {
        // The dialog is cancelled on both outcomes; only the toast differs.
        super.didSetCustomInfo(result, wifiDevice);

        // 成功回调
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            myToast(R.string.modify_succeed);
            progressDialog.cancel();
        } else {
            progressDialog.cancel();
            myToast(R.string.updata_fail);
        }
    }


    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didReceiveData(result, device, dataMap, sn);

        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // Binary payloads go through bytesToHexString then toStringHex, and the result is
            // parsed as JSON history; any other map is stored and handled on the handler via
            // UPDATALIST_DATA. The sn parameter hides the field sn here.
            if (dataMap.get("binary") != null) {
                byte[] binary = (byte[]) dataMap.get("binary");
                Log.i("sboard", "Binary data:" + GosEditDeviceUserlistActivity.toStringHex(GosEditDeviceUserlistActivity.bytesToHexString(binary)));
                sboard_ii_recv_json_data(GosEditDeviceUserlistActivity.toStringHex(GosEditDeviceUserlistActivity.bytesToHexString(binary)));

            } else {
                deviceDataMap = dataMap;
                handler.sendEmptyMessage(UPDATALIST_DATA);
            }
        }
    }

    /**
     * Static, so the value is shared by every instance of this screen; GETLIST logs in only while
     * it is 0.
     */
    public static int loginStatus = 0;


    @Override
    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        super.didUpdateNetStatus(device, netStatus);

        // Only subscribed devices are handled: entering the controlled state cancels a pending
        // mRunnable and requests status at once, while any other state closes the screen.
        if (device.isSubscribed()) {
            if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
                handler.removeCallbacks(mRunnable);
                device.getDeviceStatus();
            } else {
                finish();
            }
        }
    }

}
