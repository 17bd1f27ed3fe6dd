/*
 * Checks the users screen of demo's board and the share message notification, using a seed with a
 * pending share, a guest binding and extra accounts. openUsers logs demo in, saves the session
 * where the launcher keeps it, and reaches the users screen through the control screen's system
 * setting item. rows renders the list as text, so one regex can check names, times and states
 * together. The second test shares through the SDK, logs the target account in on the launcher and
 * advances the looper by the message check interval to raise the notification.
 */
package com.gizwits.opensource.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizDeviceSharing;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.StandIn;
import com.gizwits.gizwifisdk.enumration.GizDeviceSharingWay;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSharingListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.gizwits.opensource.appkit.ControlModule.GosEditDeviceUserlistActivity;
import com.gizwits.opensource.appkit.DeviceModule.GizWifiDeviceeExt;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;
import com.gizwits.opensource.appkit.DeviceModule.Userlist;
import com.gizwits.opensource.appkit.sharingdevice.deviceSharedMessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** The users screen (bound users, sharing records) and the share message notification. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * The Robolectric application, used for preferences, intents and the notification service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The shipped seed with ann (demo's share waits for her), bob (a guest of the board) and cy. */
    private static JSONObject seed() throws Exception {
        JSONObject seed = StandIn.seed();
        // One share from demo to ann on the seeded board, not yet accepted.
        seed.put("sharings", new JSONArray().put(new JSONObject().put("id", 1).put("did", "did-sboard-1").put("from", "uid-demo")
                .put("to", "uid-ann").put("status", "GizDeviceSharingNotAccepted").put("createdAt", "2026-12-03T08:00:00Z")));
        for (String name : new String[]{"ann", "bob", "cy"}) {
            // Each password is the user name followed by 123.
            seed.getJSONArray("users").put(new JSONObject().put("uid", "uid-" + name).put("username", name)
                    .put("password", name + "123").put("email", name + "@example.com").put("phone", ""));
        }
        seed.getJSONArray("bindings").put(new JSONObject().put("uid", "uid-bob").put("did", "did-sboard-1")
                .put("role", "GizDeviceSharingGuest").put("alias", "").put("remark", "").put("bindTime", "2026-12-02T08:00:00Z"));
        return seed;
    }

    /** The users screen as the app opens it: the control screen of the demo's board, then its menu. */
    private GosEditDeviceUserlistActivity openUsers() throws Exception {
        StandIn.startAndLogin(seed(), "demo", "demo123");
        // Written under the same keys the launcher's login writes, since no launcher login runs on
        // this path.
        app.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putString("UserName", "demo")
                .putString("Uid", StandIn.uid()).putString("Token", StandIn.token()).apply();
        GizWifiSDK.sharedInstance().getBoundDevices(StandIn.uid(), StandIn.token(), null);
        StandIn.await(() -> !GizWifiSDK.sharedInstance().getDeviceList().isEmpty());
        Intent intent = new Intent(app, GosDeviceControlActivity.class).putExtra("GizWifiDevice", GizWifiSDK.sharedInstance().getDeviceList().get(0));
        GosDeviceControlActivity control = Robolectric.buildActivity(GosDeviceControlActivity.class, intent).setup().get();
        // For an owner this item leads to the users screen.
        shadowOf(control).clickMenuItem(R.id.action_system_setting);
        return Robolectric.buildActivity(GosEditDeviceUserlistActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
    }

    /** Each row as "name: status text". */
    private static String rows(GosEditDeviceUserlistActivity users) {
        ListView list = (ListView) users.findViewById(R.id.slideListView1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Userlist row = (Userlist) list.getItemAtPosition(i);
            // getType holds the status text, such as bind, Wait Accept or Cancelled.
            text.append(row.getName()).append(": ").append(row.getType()).append("\n");
        }
        return text.toString();
    }

    /** Presses the delete button of the named row and confirms the dialog it raises. */
    private static void deleteRow(GosEditDeviceUserlistActivity users, String name) {
        ListView list = (ListView) users.findViewById(R.id.slideListView1);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Userlist) list.getItemAtPosition(i)).getName().equals(name)) {
                // The row's view is built afresh to reach its delete button.
                list.getAdapter().getView(i, null, list).findViewById(R.id.delete2).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog appears only after the looper idles; the second of looper time
        // afterwards lets the request go out.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.llSure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void share(GosEditDeviceUserlistActivity users, String who) {
        users.findViewById(R.id.add_user).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(who);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shareUnbindAndRevokeShowOnTheUsersScreen() throws Exception {
        GosEditDeviceUserlistActivity users = openUsers();
        // At first the list shows the guest binding as bind, then the pending share as Wait
        // Accept.
        StandIn.await(() -> rows(users).matches("bob: 2026-12-02 .* bind\nann: 2026-12-03 .* Wait Accept\n"));

        share(users, "nobody@example.com");
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_prompt) != null);
        TextView prompt = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_prompt);
        // An unknown account is refused with the user-not-exist prompt, which the test then
        // closes.
        assertEquals(users.getString(R.string.GIZ_OPENAPI_USER_NOT_EXIST), prompt.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.llSure).performClick();

        share(users, "cy@example.com");
        StandIn.await(() -> rows(users).contains("cy: "));
        // A new share joins the end of the list as Wait Accept.
        assertTrue(rows(users), rows(users).matches("(?s)bob: .* bind\nann: .* Wait Accept\ncy: .* Wait Accept\n"));

        deleteRow(users, "bob");
        // Deleting a bound guest removes its row altogether.
        StandIn.await(() -> !rows(users).contains("bob"));
        deleteRow(users, "ann");
        // Deleting a pending share keeps its row, now marked Cancelled.
        StandIn.await(() -> rows(users).matches("ann: .* Cancelled\ncy: .* Wait Accept\n"));
        DeviceScreensTest.backWordLiesOnItsIconAndATapOnItGoesBack(users);
    }

    @Test
    public void anUnreadShareMessageRaisesOneNotificationThatOpensTheMessages() throws Exception {
        // demo shares the board to ann, who then logs in on the launcher.
        StandIn.startAndLogin(seed(), "demo", "demo123");
        int[] shared = {0};
        GizDeviceSharing.setListener(new GizDeviceSharingListener() {
            @Override
            public void didSharingDevice(GizWifiErrorCode result, String deviceID, int sharingID, android.graphics.Bitmap QRCodeImage) {
                // A nonzero sharing id marks the daemon's reply.
                shared[0] = sharingID;
            }
        });
        GizDeviceSharing.sharingDevice(StandIn.token(), "did-sboard-1", GizDeviceSharingWay.GizDeviceSharingByNormal, "ann", GizUserAccountType.GizUserNormal);
        StandIn.await(() -> shared[0] != 0);
        GizWifiDeviceeExt.init();

        GosDeviceListActivity launcher = Robolectric.buildActivity(GosDeviceListActivity.class).setup().get();
        StandIn.await(StandIn::started);
        ((EditText) launcher.findViewById(R.id.etName)).setText("ann");
        ((EditText) launcher.findViewById(R.id.etPsw)).setText("ann123");
        launcher.findViewById(R.id.btnLogin).performClick();
        // The wait ends once the SDK holds the new user's uid.
        StandIn.await(() -> StandIn.uid().equals("uid-ann"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Moving the clock on by one check interval makes the app ask for share messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GizWifiDeviceeExt.message_check_time_ms));
        StandIn.await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The text names the sharer and the device's product name.
        assertEquals("demo shared you the device of WI-FI Controller", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.str_message_share_notify), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's intent is kept so the messages screen can be opened with it at the
        // end.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(deviceSharedMessageActivity.class.getName(), open.getComponent().getClassName());

        // The next query brings the same message: no new notification. A device list asked after
        // it comes back after its reply.
        manager.cancelAll();
        boolean[] listed = {false};
        // A second interval brings the same unread message again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GizWifiDeviceeExt.message_check_time_ms));
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                listed[0] = true;
            }
        });
        // A device list asked for now is answered after the message reply. Once it lands, the
        // message check is done, and it raised no notification.
        GizWifiSDK.sharedInstance().getBoundDevices(StandIn.uid(), StandIn.token(), null);
        StandIn.await(() -> listed[0]);
        assertEquals(0, shadowOf(manager).size());

        deviceSharedMessageActivity messages = Robolectric.buildActivity(deviceSharedMessageActivity.class, open).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.devicelist);
        // The messages screen lists the one message with the same text.
        StandIn.await(() -> list.getCount() == 1);
        assertEquals("demo shared you the device of WI-FI Controller", list.getItemAtPosition(0));
    }
}
