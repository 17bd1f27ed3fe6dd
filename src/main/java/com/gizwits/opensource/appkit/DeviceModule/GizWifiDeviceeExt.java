/*
 * Holds sharing and messaging helpers for a Gizwits device. An instance is built from a
 * key=value&key=value string and then answers whether a time window has started, or whether a
 * count or time limit is used up. Static helpers read, remove and set keys in such strings. The
 * message side scans a GizMessage list and turns unread messages whose ids are not yet in the
 * static gizMessageIDNotify list into at most one system notification per call. It also broadcasts
 * show or hide actions for a tab red point; init() empties the shared id list so earlier messages
 * can notify again.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizMessage;
import com.gizwits.gizwifisdk.enumration.GizMessageStatus;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.opensource.appkit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GizWifiDeviceeExt {


    /**
     * Each message text has DefProductName replaced by this name before it is shown.
     */
    public static String AppProductName = "WI-FI Controller"  ;
    public static String DefProductName = "SmartLock"  ;
    public static final String ACTION_NAME_FINISH_CAPTURE_ACTIVITY = "finish_CaptureActivity";
    public static final String ACTION_NAME_TAB_RADOINT_SHOW= "ACTION_NAME_TAB_RADOINT_SHOW";
    public static final String ACTION_NAME_TAB_RADOINT_DIS_SHOW= "ACTION_NAME_TAB_RADOINT_DIS_SHOW";
    /**
     * An instance starts as EXT_SHARE_MODE_GUEST unless its config selects the time or count mode.
     */
    public static int EXT_SHARE_MODE_INIT = -1;
    public static int EXT_SHARE_MODE_ADMIN = 0;
    public static int EXT_SHARE_MODE_GUEST = 1;
    public static int EXT_SHARE_MODE_COUNT_GUEST = 2;
    public static int EXT_SHARE_MODE_TIME_GUEST = 3;
    public static GizUserAccountType mGuat = GizUserAccountType.GizUserEmail;
    public static int message_check_time_ms = 5000;
    /**
     * When false, unread message text goes through vendor_change_ch2en before it is shown.
     */
    public static boolean china = false;
    /**
     * TIME_FORMAT is shared by getCurrentTime and buildCalendar, so Start and Finish values must
     * follow this pattern to be parsed.
     */
    public static String TIME_FORMAT = "yyyy-MM-dd,HH:mm:ss";
    /**
     * Holds the ids of messages already notified. isShowNotify adds to it, isNotifyAlready reads
     * it, and init empties it; otherwise it only grows for the life of the process.
     */
    public static List<String> gizMessageIDNotify = new ArrayList<String>();
    static String TAG = "sboard";
    /**
     * Stays GUEST when SecKey is absent or holds anything other than time or cnt.
     */
    private int shareMode = EXT_SHARE_MODE_GUEST;
    public String limitEndTime = "";
    public String linitStartTime = "";
    /**
     * These are the remaining counts read from D1 and D2. The count limit counts as reached only
     * when both are zero.
     */
    public int countLeftA = 0;
    public int countLeftB = 0;

    /**
     * Reads the share limits from a key=value&key=value string:
     * SecKey=time with Start/Finish, or SecKey=cnt with D1/D2.
     */
    public GizWifiDeviceeExt(String config) {
        String T = parseURLparam("SecKey",config,"");
        if(T.equals("time")){
            shareMode = GizWifiDeviceeExt.EXT_SHARE_MODE_TIME_GUEST;
            linitStartTime = parseURLparam("Start",config,"");
            limitEndTime = parseURLparam("Finish",config,"");
        }else if(T.equals("cnt")){
            shareMode = GizWifiDeviceeExt.EXT_SHARE_MODE_COUNT_GUEST;
            // A missing D1 or D2 gives 0. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException out of the constructor.
            countLeftA = Integer.valueOf(parseURLparam("D1",config,"0"));
            countLeftB = Integer.valueOf(parseURLparam("D2",config,"0"));
        }
    }

    public int getShareMode() {
        return shareMode;
    }

    public String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT);//设置日期格式
        String t= df.format(new Date());
        return t;
    }

    /**
     * Parses t with TIME_FORMAT into a Calendar in the default time zone and logs its fields for
     * debugging.
     */
    public static Calendar buildCalendar(String t){
        Date date = null;
        Calendar calendar = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            try {
                date = dateFormat.parse(t);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            String data = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DATE)
                    + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "时" + calendar.get(Calendar.MINUTE) + "分"
                    + calendar.get(Calendar.SECOND) + "s";

            Log.e(TAG, "make [" + t + "] Calendar " + data);
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Returns the value of the first &-separated pair that starts with key and splits into exactly
     * two parts on '=', otherwise def. For example, key D1 on SecKey=cnt&D1=3&D2=0 gives 3.
     */
    public static String parseURLparam(String key, String config,String def) {
        String value =def;
        // The contains check returns def at once when key= never appears, so no splitting is done.
        if (config.contains(key + "=")) {
            String[] split = config.split("&");
            for (int i = 0; i < split.length; i++) {
                if (split[i].startsWith(key)) {
                    String[] split2 = split[i].split("=");
                    for (int y = 0; y < split2.length; y++) {
                    }
                    if (split2.length == 2) {
                        value = split2[1];
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns config with each pair starting with key removed and the rest joined again with '&'.
     * If key= does not occur, config comes back unchanged. For example, removing D1 from
     * SecKey=cnt&D1=3&D2=0 gives SecKey=cnt&D2=0.
     */
    public static String parseRemoveKeyparam(String key, String config) {
        String value =config;
        if (config.contains(key + "=")) {
            String newconfig ="";
            String[] split = config.split("&");
            for (int i = 0; i < split.length; i++) {
                Log.d("sboard", "split[" + i + "]=" + split[i]);
                if (split[i].startsWith(key)) {
                    String[] split2 = split[i].split("=");
                    if (split2.length == 2) {
                        value = split2[1];
                    }
                    continue;
                }
                // The separator goes in only once a pair has already been kept, so the result
                // never starts with '&'.
                newconfig += (newconfig.isEmpty() ? "" : "&") + split[i];
            }
            Log.d("sboard", "remove value [" + config + "]--->[ "+newconfig+"]");
            value = newconfig;
        }
        return value;
    }

    /**
     * Rewrites each pair that starts with key to key=value and keeps the pair order. Pairs
     * starting with key that lack exactly one '=' are dropped. A key that is absent is not added.
     * For example, setting D2 to 5 in SecKey=cnt&D1=3&D2=0 gives SecKey=cnt&D1=3&D2=5.
     */
    public static String setValuebyKeyparam(String config, String key, String value) {
        String newconfig =config;
        if (config.contains(key + "=")) {
            newconfig ="";
            String[] split = config.split("&");
            for (int i = 0; i < split.length; i++) {
                Log.d("sboard", "split[" + i + "]=" + split[i]);
                if (split[i].startsWith(key)) {
                    String[] split2 = split[i].split("=");
                    if (split2.length != 2) {
                        continue;
                    }
                    split[i] = key+"="+value;
                }
                newconfig += split[i];
                if(i<split.length-1) {
                    newconfig +="&";
                }
            }
            Log.d("sboard", "Set value [" + config + "]--->[ "+newconfig+"]");
        }
        return newconfig;
    }

    /**
     * This is the device clock as a Calendar; both time checks compare the window against it.
     */
    public Calendar getCurrentSafeTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar;
    }

    /**
     * Count shares return true when both counters are zero. Time shares return true when Finish is
     * not after Start, or when now is after Start and at or after Finish; before Start they give
     * false. Other modes return false. Example: Start 08:00 and Finish 10:00 give true at 10:00
     * and false at 09:00.
     */
    public boolean shareLimitReachEnd() {
        boolean ret = false;
        if (shareMode == EXT_SHARE_MODE_COUNT_GUEST) {
            if (countLeftA == 0 && countLeftB == 0) {
                ret = true;
            }
        } else if (shareMode == EXT_SHARE_MODE_TIME_GUEST) {
            Calendar sCalendar = buildCalendar(this.linitStartTime);
            Calendar eCalendar = buildCalendar(this.limitEndTime);
            Calendar cCalendar = getCurrentSafeTime();
            Log.d(TAG, "sCalendar:" + sCalendar);
            Log.d(TAG, "eCalendar:" + eCalendar);
            Log.d(TAG, "cCalendar:" + cCalendar);
            Log.d(TAG, "eCalendar :sCalendar " + eCalendar.getTimeInMillis() + ":" + sCalendar.getTimeInMillis());
            if (eCalendar.getTimeInMillis() <= sCalendar.getTimeInMillis()) {
                Log.d(TAG, "eCalendar :sCalendar 2" + eCalendar.getTimeInMillis() + ":" + sCalendar.getTimeInMillis());
                ret = true;
            } else {
                Log.d(TAG, "sCalendar :cCalendar " + sCalendar.getTimeInMillis() + ":" + cCalendar.getTimeInMillis());
                if (sCalendar.getTimeInMillis() >= cCalendar.getTimeInMillis()) {
                    Log.d(TAG, "sCalendar :cCalendar 2" + sCalendar.getTimeInMillis() + ":" + cCalendar.getTimeInMillis());
                    ret = false;
                } else {
                    Log.d(TAG, "eCalendar :cCalendar " + eCalendar.getTimeInMillis() + ":" + cCalendar.getTimeInMillis());
                    if (eCalendar.getTimeInMillis() <= cCalendar.getTimeInMillis()) {
                        Log.d(TAG, "eCalendar :cCalendar 2" + eCalendar.getTimeInMillis() + ":" + cCalendar.getTimeInMillis());
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns false for a time share whose Finish is not after Start, or whose Start is at or
     * after now; other modes return true. Finish is not checked against now, so a window that is
     * already over still counts as started.
     */
    public boolean timeShareLimitisStart(){
        boolean ret = true;
        if (shareMode == EXT_SHARE_MODE_TIME_GUEST) {
            Calendar sCalendar = buildCalendar(this.linitStartTime);
            Calendar eCalendar = buildCalendar(this.limitEndTime);
            Calendar cCalendar = getCurrentSafeTime();
            Log.d(TAG, "sCalendar:" + sCalendar);
            Log.d(TAG, "eCalendar:" + eCalendar);
            Log.d(TAG, "cCalendar:" + cCalendar);
            Log.d(TAG, "eCalendar :sCalendar " + eCalendar.getTimeInMillis() + ":" + sCalendar.getTimeInMillis());
            if (eCalendar.getTimeInMillis() <= sCalendar.getTimeInMillis()) {
                Log.d(TAG, "eCalendar :sCalendar 2" + eCalendar.getTimeInMillis() + ":" + sCalendar.getTimeInMillis());
                ret = false;
            } else {
                Log.d(TAG, "sCalendar :cCalendar " + sCalendar.getTimeInMillis() + ":" + cCalendar.getTimeInMillis());
                if (sCalendar.getTimeInMillis() >= cCalendar.getTimeInMillis()) {
                    Log.d(TAG, "sCalendar :cCalendar 2" + sCalendar.getTimeInMillis() + ":" + cCalendar.getTimeInMillis());
                    ret = false;
                }
            }
        }
        return ret;
    }


    /**
     * Shows a notice that the share limit is reached, with only a confirm button. Touching outside
     * the dialog does not close it.
     */
    public static void quitAlert(final Context context) {
        final Dialog dialog = new  AlertDialog.Builder(context).setView(new EditText(context)).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show(), once the dialog's window exists, and it replaces
        // the builder's EditText view.
        window.setContentView(R.layout.alert_gos_quit_only);
        LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);
        TextView tv_prompt = (TextView)window.findViewById(R.id.tv_prompt);
        tv_prompt.setText(context.getResources().getString(R.string.shareLimitreach_str_notify));
        TextView textView2 = (TextView)window.findViewById(R.id.textView2);
        textView2.setText(context.getResources().getString(R.string.besure));
        LinearLayout llNo = (LinearLayout)window.findViewById(R.id.llNo);
        // Hiding the second button leaves confirm as the only way to close the notice.
        llNo.setVisibility(View.GONE);
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    public static String Sboard_II_Author() {
        return "Author";
    }


    public static String getMacAddress() {
        return "FF-FF-FF";
    }

    /**
     * Posts a notification that opens activity class to when tapped and is removed on tap. Every
     * call uses the R.drawable.ic_launcher id as its notification id, so each one replaces the
     * previous notification.
     */
    public static void addNotification(String title, String ticker, String content, Context cnt, Class to) {
        NotificationManager mNM = (NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = ticker;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = -1;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击这个通知后,就不再显示了
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent intent = new Intent(cnt, to);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it to the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(cnt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(cnt, title, content, contentIntent);
        mNM.notify(R.drawable.ic_launcher, notification);
    }

    public static void init() {
        gizMessageIDNotify.clear();
    }

    /**
     * Each unread message whose id is not yet recorded has its text rewritten and its id recorded.
     * Only the first such message in a call sends the red-point show broadcast and a notification.
     * If the list holds no unread message at all, or is empty, the hide broadcast is sent instead.
     */
    public static void isShowNotify(List<GizMessage> messageList, Context cnt, Class to) {
        boolean notify = false;

        boolean show = false;
        if (messageList.size() != 0) {
            for (int i = 0; i < messageList.size(); i++) {
                GizMessage gizMessage = messageList.get(i);
                GizMessageStatus status = gizMessage.getStatus();

                switch (status) {
                    case GizMessageUnRead:

                        if(false == isNotifyAlready(gizMessage.getId())) {
                            String content = gizMessage.getContent();
                            content = content.replace(DefProductName,AppProductName);
                            if(!china){
                                content = vendor_change_ch2en(content);
                            }
                            if (notify == false) {
                                notify = true;
                                tellshowRedpoint(cnt);
                                addNotification(cnt.getResources().getString(R.string.str_message_share_notify),
                                        content, content, cnt, to);
                            }
                            // Recording the id makes later calls skip this message until init()
                            // clears the list.
                            gizMessageIDNotify.add(gizMessage.getId());
                        }
                        // This is set for every unread message, even one already notified, so the
                        // red point is not hidden while unread messages remain.
                        show = true;
                        break;
                    default:
                        break;
                }
            }
            if(!show){
                telldisshowRedpoint(cnt);
            }
        } else {
            telldisshowRedpoint(cnt);
        }

    }

    /**
     * Does a linear search of the recorded ids, so its cost grows with the number of messages
     * notified.
     */
    private static boolean isNotifyAlready(String id) {
        boolean ret = false;
        for(String nid:gizMessageIDNotify){
            if(id.equals(nid)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Replaces known Chinese sharing phrases with English ones, then maps shorter fragments
     * through vendor_ch2en_split. The longer phrases must go first because some contain a shorter
     * key. For example, 您取消了设备共享 contains 共享, which would otherwise become " for " alone.
     */
    public static String vendor_change_ch2en(String content) {
        //先处理长的
        content=content.replace("接受了您的共享",""+" accepted your share ");
        content=content.replace("给您共享了设备",""+" shared you the device of ");
        content=content.replace("拒绝了您的共享",""+" refused your invitation ");
        content=content.replace("您取消了设备共享"," You have canceled device sharing ");
        content=content.replace("解绑了您的设备"," unbundling your device ");
        content=content.replace("取消给您共享"," canceled to share with you ");
        //再处理短的
        content=vendor_ch2en_split(content,"您解绑了","You unbund the share to ");
        content=vendor_ch2en_split(content,"您给","You shared to ");
        content=vendor_ch2en_split(content,"共享了设备"," the device ");
        content=vendor_ch2en_split(content,"您接受了","You accepted the share of ");
        content=vendor_ch2en_split(content,"您拒绝了","You refused the share of ");
        content=vendor_ch2en_split(content,"的共享"," ");
        content=vendor_ch2en_split(content,"的设备"," for ");
        content=vendor_ch2en_split(content,"您取消给","You cancel to share with ");
        // 共享 comes last because 的共享 and 共享了设备 contain it and must be matched first.
        content=vendor_ch2en_split(content,"共享"," for ");
        return content;
    }

    /**
     * Splits on old_key (a regex) and joins the pieces with new_key, so each occurrence, leading,
     * inside or trailing, becomes new_key. For example, "您给Bob" gives "You shared to Bob".
     */
    public static String vendor_ch2en_split(String content,String old_key,String new_key) {
        String out = "";
        // A limit of -1 keeps trailing empty pieces, so an occurrence at the very end still gets
        // new_key. old_key is used as a regex pattern.
        String[] pieces = content.split(old_key, -1);
        // A single piece means old_key did not occur, so the input is returned as it is.
        if (pieces.length != 1) {
            for (int i = 0; i < pieces.length; i++) {
                if (i > 0) {
                    out += new_key;
                }
                out += pieces[i];
            }
            return out;
        }
        return content;
    }
    /**
     * The broadcast's action asks receivers to show the tab red point. Its extra only carries the
     * action name as text.
     */
    private static void tellshowRedpoint(Context cnt){
        Intent mIntent = new Intent(ACTION_NAME_TAB_RADOINT_SHOW);
        mIntent.putExtra("yaner","GizWifiDeviceeExt.ACTION_NAME_TAB_RADOINT_SHOW");
        cnt.sendBroadcast(mIntent);
    }
    /**
     * Sends the matching broadcast with the hide action, used when no unread message is left.
     */
    private static void telldisshowRedpoint(Context cnt){
        Intent mIntent = new Intent(ACTION_NAME_TAB_RADOINT_DIS_SHOW);
        mIntent.putExtra("yaner","GizWifiDeviceeExt.ACTION_NAME_TAB_RADOINT_DIS_SHOW");
        cnt.sendBroadcast(mIntent);
    }


}
