/*
 * Drives a control screen for one Gizwits SDK device with two door outputs: two buttons each send
 * a boolean command, two images mirror the door states, and a text bar shows the user's sharing
 * role and any guest limit. Every SDK callback and timer sends a message to one Handler keyed by
 * handler_key ordinals, so UI work runs on the main thread. Guest limits are read from the device
 * remark through GizWifiDeviceeExt each time they are needed. Count-limited guests spend one use
 * per press, written back with setCustomInfo. When a limit is found to have ended, a quit dialog
 * appears, the device is unbound after a delay, and a successful unbind finishes the activity two
 * seconds later.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingUserRole;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.appkit.DeviceModule.GizWifiDeviceeExt;
import com.gizwits.opensource.appkit.R;

import java.util.concurrent.ConcurrentHashMap;

public class GosDeviceControlActivity extends GosDeviceControlModuleBaseActivity implements View.OnClickListener,
SwipeRefreshLayout.OnRefreshListener {

    private Button btnOnOffAppoinment,btnTurnAppoinment,btnOnOff2Appoinment,btnAppoinment;
    private TextView textView_limit_title,textView_limit_text;
    private TextView tv_online,tvMAC;
    private ImageView im_door_a,im_door_b;
    /**
     * Milliseconds a pressed button stays deselected before the POWER_PUSH_UP messages select it
     * again, giving visible press feedback.
     */
    private int button_push_timeout = 300;
    private int act_finish_notiry_timeout = 2000;  // 主动退出activity 前的等待时间

    ActionBar actionBar;
    String TAG = "sboard-ctl";
    /**
     * Messages carry ordinal() as msg.what and are decoded with values()[msg.what], so reordering
     * these constants changes which message is which, and any what outside 0..7 would throw.
     */
    private static enum handler_key {
        RECEIVED,
        DEV_NOREADY,
        POWER_PUSH_UP,
        POWER_PUSH_UP2,
        DEV_SHARE_LIMIT_CHECK,
        DEV_UPDATE_UI,
        ACT_FINISH,
        DEV_UN_BIND,
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent by this class uses a handler_key ordinal, so this lookup stays in
            // range.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    progressDialog.cancel();
                    getDataFromDateMap();
                    upDateUI();
                    break;
                case POWER_PUSH_UP:
                    btnOnOffAppoinment.setSelected(true);
                    break;
                case POWER_PUSH_UP2:
                    btnOnOff2Appoinment.setSelected(true);
                    break;
                case DEV_SHARE_LIMIT_CHECK:
                    shareLimitSecktReachDetect();
                    break;
                case DEV_UPDATE_UI:
                    upDateUI();
                    updateLimitBarUi();
                    break;
                case ACT_FINISH:
                    closeDiaglog();
                    finish();
                    break;
                // Uses the Uid and Token kept in spf, defaulting to empty strings; the result
                // comes back through didUnbindDevice.
                case DEV_UN_BIND:
                    GizWifiSDK.sharedInstance().unbindDevice(spf.getString("Uid", ""),spf.
                            getString("Token", ""),device.getDid());
                    break;

                // DEV_NOREADY comes from mRunnable when the device is still not controllable and
                // deliberately does nothing.
                case DEV_NOREADY:
                default:
                    break;
            }
        }
    };
    /**
     * Delayed status poll posted by getStatusOfSocket; it asks for status only if the device has
     * become controllable, and is removed early when didUpdateNetStatus reports it controlled.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
                device.getDeviceStatus();
            } else {
                handler.sendEmptyMessage(handler_key.DEV_NOREADY.ordinal());
            }

        }
    };

    private int runnableForShareLimitCheckTimes = 1000*15; // 每15S检查一次分享限制
    /**
     * Reposts itself, so once started it repeats every 15 s until onPause or onDestroy removes it.
     */
    Runnable runnableForShareLimitCheck = new Runnable() {
        @Override
        public void run() {
            shareLimitSecktReachDetect();
            handler.postDelayed(this, runnableForShareLimitCheckTimes);
        }
    };

    /**
     * Created once in onCreate and reused by myquitAlert, so at most one quit alert exists at a
     * time.
     */
    Dialog  dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gos_device_control);

        // The device must be loaded before the views are filled, since updateLimitBarUi reads its
        // alias, role and remark.
        initDevice();
        setTheme(R.style.AppThemeCtrl);
        initView();
        initEvent();
        initState();
        updateLimitBarUi();

        dialog = new AlertDialog.Builder(this)
                .setView(new EditText(this))
                .create();

    }

    private void initView() {
        btnOnOffAppoinment = (Button) findViewById(R.id.btnOnOffAppoinment);
        btnOnOff2Appoinment = (Button) findViewById(R.id.btnOnOff2Appoinment);

        im_door_a = (ImageView) findViewById(R.id.im_door_a);
        im_door_b = (ImageView) findViewById(R.id.im_door_b);

        tv_online = (TextView) findViewById(R.id.tv_online);

        textView_limit_text = (TextView)findViewById(R.id.textView_limit_text);
        textView_limit_title = (TextView)findViewById(R.id.textView_limit_title);
    }
    private void initEvent() {
        btnOnOffAppoinment.setOnClickListener(this);
        btnOnOff2Appoinment.setOnClickListener(this);
    }
    private void initState() {
        // Selected means enabled-looking; updateDoorCtlUI may deselect a button later when a guest
        // limit forbids it.
        btnOnOffAppoinment.setSelected(true);
        btnOnOff2Appoinment.setSelected(true);

        im_door_a.setSelected(false);
        im_door_b.setSelected(false);
    }

    private void initDevice() {

        // 控制界面初始化设备
        Intent intent = getIntent();

		/*----------------------初始化device--------------------------*/

        GizWifiSDK.sharedInstance().setListener(getGizWifiSDKListener());
        // The caller must put a GizWifiDevice under this key; a missing extra would make the next
        // line throw.
        device = intent.getParcelableExtra("GizWifiDevice");
        device.setListener(getGizWifiDeviceListener());
        Log.i(TAG, " Device did:" + device.getDid());
        Log.i(TAG, "try Control Device:" + device.getProductName());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_alias_modify:
                startActivity(new Intent(this, GosEditDeviceAliasActivity.class));
                break;
            case R.id.action_opt_door_history:
                startActivity(new Intent(this, GosEditDeviceHistorylistActivity.class));
                break;
            case R.id.action_system_setting:
                startActivity(new Intent(this, GosEditDeviceUserlistActivity.class));
                break;

            default:
                break;
        }
        // Home finishes the activity; the other items open alias, door-history and user-list
        // screens.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Guests get a separate menu resource from owners, special and normal users.
        if (device.getSharingRole() == GizDeviceSharingUserRole.GizDeviceSharingGuest) {
            getMenuInflater().inflate(R.menu.devicectrl_more_guest, menu);
        } else {
            getMenuInflater().inflate(R.menu.devicectrl_more, menu);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOnOffAppoinment:
                // Deselected on press; POWER_PUSH_UP reselects it after button_push_timeout.
                btnOnOffAppoinment.setSelected(false);
                GizWifiDeviceeExt ext = new GizWifiDeviceeExt(device.getRemark());
                // Count-limited guest with no presses left for door A, e.g. countLeftA 0, gets a
                // toast and no command is sent.
                if(ext.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_COUNT_GUEST){
                    if(ext.countLeftA  <= 0){
                        myToast(R.string.shareLimitreach_str);
                        handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
                        return;
                    }

                }else if(ext.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_TIME_GUEST){
                    // A time-limited guest whose window has not started yet is refused without
                    // sending anything.
                    if(  ext.timeShareLimitisStart() != true){
                        myToast(R.string.shareLimit_no_start_str);
                        return;
                    }
                }

                btnControlOnOffAction();
                // Spends one use of the door-1 allowance after the command is sent.
                shareLimitSecutCtlProcess(1);
                handler.sendEmptyMessageDelayed(handler_key.POWER_PUSH_UP.ordinal(),
                        button_push_timeout);
                handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
                break;
            case R.id.btnOnOff2Appoinment:
                // Same gating as above but checks countLeftB and spends from the door-2 allowance.
                btnOnOff2Appoinment.setSelected(false);
                GizWifiDeviceeExt ext1 = new GizWifiDeviceeExt(device.getRemark());
                if(ext1.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_COUNT_GUEST){
                    if(ext1.countLeftB <= 0){
                        myToast(R.string.shareLimitreach_str);
                        handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
                        return;
                    }

                }else if(ext1.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_TIME_GUEST){
                    if(  ext1.timeShareLimitisStart() != true){
                        myToast(R.string.shareLimit_no_start_str);
                        return;
                    }
                }

                btnControlOnOff2Action();
                shareLimitSecutCtlProcess(2);


                handler.sendEmptyMessageDelayed(handler_key.POWER_PUSH_UP2.ordinal(),
                        button_push_timeout);
                handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
                break;

            default:
                break;
        }
    }

    /**
     * Each button maps to one boolean data point, always sent as true.
     */
    private void btnControlOnOffAction() {
        sendCommand("OnOff2",true);
    }
    private void btnControlOnOff2Action() {
        sendCommand("OnOff",true);
    }
    @Override
    public void onRefresh() {

    }


    /**
     * Delays the finish by act_finish_notiry_timeout so the unbind toast can be seen first.
     */
    private void backToDeviceList(){
        Log.i(TAG, "backToDeviceList finish");

        handler.sendEmptyMessageDelayed(handler_key.ACT_FINISH.ordinal(), act_finish_notiry_timeout);
    }

    @Override
    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        super.didUnbindDevice(result, did);
        Log.i(TAG,"didUnbindDevice in " + result);

        // On success the UI is refreshed, a toast is shown and the screen closes after the delay;
        // on failure it stays open.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
            myToast(R.string.unbound_succeed);
            backToDeviceList();
        } else {
            myToast(R.string.unbound_failed);
        }
        progressDialog.cancel();
    }


    /**
     * Status replies from the device; pass-through replies keyed "binary" only trigger a UI
     * refresh, while normal ones replace deviceDataMap and go through RECEIVED.
     */
    @Override
    protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
            ConcurrentHashMap<String, Object> dataMap, int sn) {
        super.didReceiveData(result, device, dataMap, sn);
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // Sent before the binary check, so every successful reply refreshes the door and limit
            // views.
            handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
            if (dataMap.get("binary") != null) {
                // 如果是透传返回的数据
            } else {
                deviceDataMap = dataMap;
                handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
            }
        }
    }

    /**
     * Changes for unsubscribed devices are ignored; a subscribed device that is not controllable
     * closes the screen.
     */
    @Override
    protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        super.didUpdateNetStatus(device, netStatus);
        if (device.isSubscribed()) {
            if (netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
                // The pending delayed poll is dropped since the status is requested right away.
                handler.removeCallbacks(mRunnable);
                device.getDeviceStatus();
            } else {
                finish();
            }
        }

    }
    protected void upDateUI() {
        updateTitle();
        updateDoorStateUI();
        updateDoorCtlUI();
    }
    /**
     * Reads each door state from the base class; a negative value leaves the image untouched, 0
     * selects it and any positive value deselects it.
     */
    private void updateDoorStateUI(){
        int s;
        s = Sboard_II_Get_Door_A_State();
        if(s >=0) im_door_a.setSelected(s == 0?true:false) ;

        s = Sboard_II_Get_Door_B_State();
        if(s >=0) im_door_b.setSelected(s == 0?true:false);
    }
    /**
     * In count mode buttons are only ever deselected here, never reselected; in time mode both
     * follow whether the window has started; other roles are left alone.
     */
    private void updateDoorCtlUI(){
        GizWifiDeviceeExt ext = new GizWifiDeviceeExt(device.getRemark());
        if(ext.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_COUNT_GUEST){
            if(ext.countLeftA  <= 0){
                btnOnOffAppoinment.setSelected(false);
            }
            if(ext.countLeftB  <= 0){
                btnOnOff2Appoinment.setSelected(false);
            }
        }else if(ext.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_TIME_GUEST) {
            if (ext.timeShareLimitisStart() != true) {
                btnOnOffAppoinment.setSelected(false);
                btnOnOff2Appoinment.setSelected(false);
                return;
            }
            btnOnOffAppoinment.setSelected(true);
            btnOnOff2Appoinment.setSelected(true);
        }
    }
    private void updateTitle(){
    }

    /**
     * Re-registers both listeners because other screens may have replaced them, then restarts
     * polling and the 15 s limit check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "start onResume~~~");
        GizWifiSDK.sharedInstance().setListener(getGizWifiSDKListener());
        if (device != null) {
            device.setListener(getGizWifiDeviceListener());
        }
        getStatusOfSocket();
        // Paired with the removal in onPause, so only one check loop runs while the screen is
        // visible.
        handler.postDelayed(runnableForShareLimitCheck,runnableForShareLimitCheckTimes);
        initState();
        updateLimitBarUi();
    }

    /**
     * A controllable device is queried at once; otherwise a single retry is scheduled through
     * mRunnable.
     */
    private void getStatusOfSocket() {
        if (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
            device.getDeviceStatus();
        } else {
            setProgressDialog(getResources().getString(R.string.reflashing_data), true, false);
            progressDialog.cancel();
            // A LAN device is retried after 10 s, a remote one after 20 s.
            if (device.isLAN()) {
                handler.postDelayed(mRunnable, 1000 * 10);
            } else {
                handler.postDelayed(mRunnable, 1000 * 20);
            }
        }
    }

    /**
     * Titles the action bar with the alias, falling back to AppProductName when the alias is
     * empty, then shows the role, and for guests the remaining limit.
     */
    private void updateLimitBarUi(){
        String deviceAlias = device.getAlias();
        String devicePN = GizWifiDeviceeExt.AppProductName;

        if (TextUtils.isEmpty(deviceAlias)) {
            setActionBar(true, true, devicePN);
        } else {
            setActionBar(true, true, deviceAlias);
        }


        if (device.getSharingRole() == GizDeviceSharingUserRole.GizDeviceSharingOwner) {
            textView_limit_text.setText(getResources().getString(R.string.str_admin_user));
            return;
        }else if (device.getSharingRole() == GizDeviceSharingUserRole.GizDeviceSharingSpecial) {
            textView_limit_text.setText(getResources().getString(R.string.str_s_admin_user));
            return;
        }else if (device.getSharingRole() == GizDeviceSharingUserRole.GizDeviceSharingNormal) {
            textView_limit_text.setText(getResources().getString(R.string.str_normal_user));
            return;
        }
        else if (device.getSharingRole() == GizDeviceSharingUserRole.GizDeviceSharingGuest) {
            // Starts as the generic guest text and is replaced only for the count or time share
            // modes.
            String limit = getResources().getString(R.string.str_guest_user);

            GizWifiDeviceeExt gdevExt = new GizWifiDeviceeExt( device.getRemark() );

            if(gdevExt.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_COUNT_GUEST){
                // For example countLeftA 3 and countLeftB 5 display as "Door1/3~Door2/5".
                limit = "Door1/"+ gdevExt.countLeftA +"~Door2/"+gdevExt.countLeftB;
            }else if(gdevExt.getShareMode() == GizWifiDeviceeExt.EXT_SHARE_MODE_TIME_GUEST){
                limit = gdevExt.linitStartTime +"~"+gdevExt.limitEndTime;
            }
            Log.e(TAG, "updateLimitBarUi: "+device.getRemark()+","+limit);

            // An ended limit appends " over" and starts the quit and unbind sequence immediately
            // instead of waiting for the next 15 s check.
            boolean reach = gdevExt.shareLimitReachEnd();
            if(reach){
                limit += " over";
                shareLimitSecktReachDetect();
            }
            textView_limit_text.setText(limit);
            return;

        }

    }
    /**
     * Spends one use of a count-limited guest's allowance for door 1 or 2; other modes only
     * trigger the end-of-limit check.
     */
    private void shareLimitSecutCtlProcess(int door){
        String limit =   device.getRemark();
        GizWifiDeviceeExt gdevExt = new GizWifiDeviceeExt(limit);

        // Non-count modes still run the end check, since a time window may have closed.
        if(gdevExt.getShareMode() != GizWifiDeviceeExt.EXT_SHARE_MODE_COUNT_GUEST){
            handler.sendEmptyMessage(handler_key.DEV_SHARE_LIMIT_CHECK.ordinal());
            return;
        }
        if(door == 1) {
            int left = gdevExt.countLeftA;
            if (left > 0){
                left --;
                // For example with countLeftA 3 the D1 value in the remark becomes 2, and the
                // whole remark is saved back on the device.
                limit = GizWifiDeviceeExt.setValuebyKeyparam(limit, "D1",left+"");

                device.setCustomInfo(limit,null);
                handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
            }
        }
        else if(door == 2) {
            int left = gdevExt.countLeftB;
            if (left > 0){
                left --;
                limit = GizWifiDeviceeExt.setValuebyKeyparam(limit, "D2",left+"");

                device.setCustomInfo(limit,null);
                handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
            }
        }

        // Runs after any decrement so that the last use, reaching 0, can be detected.
        handler.sendEmptyMessage(handler_key.DEV_SHARE_LIMIT_CHECK.ordinal());
    }

    /**
     * A successful save of the remark refreshes the views so the new counts show.
     */
    @Override
    protected void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
        super.didSetCustomInfo(result, device);

        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(handler_key.DEV_UPDATE_UI.ordinal());
        }
    }

    /**
     * Called from the 15 s loop, the limit bar and after each press; the dialog guard in
     * myquitAlert keeps repeated hits from stacking alerts.
     */
    private void shareLimitSecktReachDetect() {
        GizWifiDeviceeExt gdevExt = new GizWifiDeviceeExt( device.getRemark());

        if(gdevExt.shareLimitReachEnd() == true){
            myquitAlert(this);

            // Unbinds after act_finish_notiry_timeout even if the user never presses the dialog
            // button.
            handler.sendEmptyMessageDelayed(handler_key.DEV_UN_BIND.ordinal(), act_finish_notiry_timeout);
        }

    }
    /**
     * Clearing all callbacks and messages stops pending unbind, finish or poll work from running
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        progressDialog.cancel();
        closeDiaglog();
        handler.removeCallbacks(runnableForShareLimitCheck);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.e(TAG, "GosDeviceControlActivity start onDestroy~~~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "GosDeviceControlActivity start onStart~~~");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "GosDeviceControlActivity start onRestart~~~");
    }

    /**
     * Stops the repeating limit check while hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "GosDeviceControlActivity start onPause~~~");
        handler.removeCallbacks(runnableForShareLimitCheck);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "GosDeviceControlActivity start onStop~~~");

    }

    /**
     * Shows the reused dialog with a one-button quit layout; if it is already showing, nothing
     * happens.
     */
    public void myquitAlert(Context context) {
        Log.e(TAG, "myquitAlert 1");
        if (dialog != null) {

            Log.e(TAG, "myquitAlert 2");
            if (dialog.isShowing()) {
                Log.e(TAG, "myquitAlert 3");
                return;
            }
            Log.e(TAG, "myquitAlert 4");

            // Cannot be dismissed by tapping outside, so the user has to press the confirm button.
            dialog.setCanceledOnTouchOutside(false);
            Log.e(TAG, "myquitAlert 5");

            dialog.show();

            Log.e(TAG, "myquitAlert 6");

            // The content view is replaced after show(), since the window is only fully set up
            // once the dialog has been shown.
            Window window = dialog.getWindow();
            window.setContentView(R.layout.alert_gos_quit_only);
            LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);
            TextView tv_prompt = (TextView) window.findViewById(R.id.tv_prompt);
            tv_prompt.setText(context.getResources().getString(R.string.shareLimitreach_str_notify));
            TextView textView2 = (TextView) window.findViewById(R.id.textView2);
            textView2.setText(context.getResources().getString(R.string.besure));
            LinearLayout llNo = (LinearLayout) window.findViewById(R.id.llNo);

            // The cancel option is hidden, leaving only the confirm button.
            llNo.setVisibility(View.GONE);
            // 确定按钮的行为
            llSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        // Confirming requests the unbind almost at once rather than waiting for
                        // the timed one.
                        handler.sendEmptyMessageDelayed(handler_key.DEV_UN_BIND.ordinal(), 1);
                        dialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * Used before finishing and in onDestroy so the dialog is not left showing on a closing
     * activity.
     */
    private void closeDiaglog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }
}
