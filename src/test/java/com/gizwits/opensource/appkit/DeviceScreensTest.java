/*
 * Drives the control screen and its settings and history screens. Each test calls open, which
 * restarts the daemon, logs a user in on the launcher, taps the only device and builds the control
 * screen from the launcher's intent. open also stores the daemon and the device in fields that
 * data, lastCommand and guestBinding read. Checks look at the daemon's state: the first device's
 * datapoints, its last command and the bindings. Time-driven behaviour is moved forward with idle,
 * which advances the main looper's clock and then lets await catch replies.
 */
package com.gizwits.opensource.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.StandIn;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.gizwits.opensource.appkit.ControlModule.GosEditDeviceAliasActivity;
import com.gizwits.opensource.appkit.ControlModule.GosEditDeviceHistorylistActivity;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import daemon.DaemonStandIn;

/** Door control, guest limits, device settings and history, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Set by open; the helpers read the first device's datapoints and the bindings from its state.
     */
    private DaemonStandIn daemon;
    /**
     * The device taken from the launcher's intent, set by open.
     */
    private GizWifiDevice device;

    @Test
    public void doorButtonsWriteTheirDatapointsAndFireStateSelectsTheDoorImages() throws Exception {
        GosDeviceControlActivity ctl = open(StandIn.seed(), "demo", "demo123", GizWifiDeviceNetStatus.GizDeviceControlled);
        // fire_state 01 12: door A (tag 1) state 0, door B (tag 2) state 1
        StandIn.await(() -> ctl.findViewById(R.id.im_door_a).isSelected());
        assertFalse(ctl.findViewById(R.id.im_door_b).isSelected());
        // An owner's binding shows the admin label in the place where a guest sees its limits.
        assertEquals(ctl.getString(R.string.str_admin_user), text(ctl, R.id.textView_limit_text));

        // The first door button writes OnOff2, and the second writes OnOff.
        ctl.findViewById(R.id.btnOnOffAppoinment).performClick();
        StandIn.await(() -> data().optBoolean("OnOff2"));
        assertFalse(data().optBoolean("OnOff"));
        ctl.findViewById(R.id.btnOnOff2Appoinment).performClick();
        StandIn.await(() -> data().optBoolean("OnOff"));
    }

    @Test
    public void aDeviceNotControlledWritesNothing() throws Exception {
        JSONObject seed = StandIn.seed();
        // netStatus 1 leaves the device online but not controlled, which is the status open waits
        // for here.
        seed.getJSONArray("devices").getJSONObject(0).put("netStatus", 1);
        GosDeviceControlActivity ctl = open(seed, "demo", "demo123", GizWifiDeviceNetStatus.GizDeviceOnline);
        ctl.findViewById(R.id.btnOnOffAppoinment).performClick();
        // A second of looper time gives any write a chance to arrive before the check that none
        // did.
        idle(Duration.ofSeconds(1));
        assertEquals(ctl.getString(R.string.device_no_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(data().optBoolean("OnOff2"));
    }

    @Test
    public void aCountGuestUsesUpItsOpensAndIsUnbound() throws Exception {
        // The remark grants door 1 one open and door 2 none, shown below as Door1/1~Door2/0.
        GosDeviceControlActivity ctl = open(guestSeed("SecKey=cnt&D1=1&D2=0"), "guest", "guest123",
                GizWifiDeviceNetStatus.GizDeviceControlled);
        assertEquals("Door1/1~Door2/0", text(ctl, R.id.textView_limit_text));
        // door 2 has no opens left
        ctl.findViewById(R.id.btnOnOff2Appoinment).performClick();
        // Refused in the app before any write, so the toast is there without waiting.
        assertEquals(ctl.getString(R.string.shareLimitreach_str), ShadowToast.getTextOfLatestToast());

        ctl.findViewById(R.id.btnOnOffAppoinment).performClick();
        // Worked: D1 goes from 1 to 0 in the daemon's binding remark, and once both counts are 0
        // the label gains "over".
        StandIn.await(() -> "SecKey=cnt&D1=0&D2=0".equals(guestBinding().optString("remark")));
        StandIn.await(() -> "Door1/0~Door2/0 over".equals(text(ctl, R.id.textView_limit_text)));
        // The door 1 button wrote OnOff2, as it does for an owner.
        assertTrue(data().optBoolean("OnOff2"));
        assertFalse(data().optBoolean("OnOff"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(ctl.getString(R.string.shareLimitreach_str_notify),
                ((TextView) alert.getWindow().findViewById(R.id.tv_prompt)).getText().toString());

        // Two seconds on, the used-up guest is unbound: its binding leaves the daemon and the
        // SDK's list empties. Two seconds after that, the screen finishes.
        idle(Duration.ofSeconds(2));
        StandIn.await(() -> guestBinding() == null);
        StandIn.await(() -> GizWifiSDK.sharedInstance().getDeviceList().isEmpty());
        idle(Duration.ofSeconds(2));
        assertTrue(ctl.isFinishing());
    }

    @Test
    public void aTimeGuestBeforeItsStartWritesNothingAndHasNoSystemSetting() throws Exception {
        // Both start and finish lie ahead, so the time window has not begun.
        GosDeviceControlActivity ctl = open(guestSeed("SecKey=time&Start=2099-01-01,00:00:00&Finish=2099-12-31,00:00:00"),
                "guest", "guest123", GizWifiDeviceNetStatus.GizDeviceControlled);
        ctl.findViewById(R.id.btnOnOffAppoinment).performClick();
        assertEquals(ctl.getString(R.string.shareLimit_no_start_str), ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(1));
        assertFalse(data().optBoolean("OnOff2"));
        Menu menu = menu(ctl);
        assertNotNull(menu.findItem(R.id.action_opt_door_history));
        // A guest's menu has the history item but not the system setting item.
        assertNull(menu.findItem(R.id.action_system_setting));
    }

    @Test
    public void settingsRenameSetTheZoneRebootAndDelete() throws Exception {
        GosDeviceControlActivity ctl = open(StandIn.seed(), "demo", "demo123", GizWifiDeviceNetStatus.GizDeviceControlled);
        // An owner sees the system setting item.
        assertNotNull(menu(ctl).findItem(R.id.action_system_setting));
        GosEditDeviceAliasActivity settings = next(ctl, R.id.action_alias_modify, GosEditDeviceAliasActivity.class);

        ((EditText) settings.findViewById(R.id.et_alias)).setText("Back door");
        settings.findViewById(R.id.tv_save).performClick();
        // The new alias reaches both the SDK's device and the daemon's first binding.
        StandIn.await(() -> "Back door".equals(device.getAlias()));
        assertEquals("Back door", daemon.state.optJSONArray("bindings").optJSONObject(0).optString("alias"));

        // progress 0..24 is zone -12..+12
        SeekBar zone = (SeekBar) settings.findViewById(R.id.seekBar);
        // Progress 12 is zone 0, the starting value.
        assertEquals(12, zone.getProgress());
        // Worked: progress 20 minus 12 gives zone +8.
        zone.setProgress(20);
        assertEquals("+8", text(settings, R.id.et_zone));
        // setProgress does not end a touch, so the stop-tracking callback, which sends the zone,
        // is called by hand.
        shadowOf(zone).getOnSeekBarChangeListener().onStopTrackingTouch(zone);
        StandIn.await(() -> lastCommand().has("System"));
        assertEquals(8, lastCommand().optJSONObject("System").optInt("Zone"));

        settings.findViewById(R.id.Button_reboot).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.llSure).performClick();
        // The reboot confirmed in the dialog arrives as Control 4 in the device's last command.
        StandIn.await(() -> lastCommand().optInt("Control") == 4);
        backWordLiesOnItsIconAndATapOnItGoesBack(settings);

        settings.findViewById(R.id.btn_del_device).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.llSure).performClick();
        // After the confirmed delete the screen goes back to the launcher, and the daemon has no
        // binding left.
        StandIn.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(GosDeviceListActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, daemon.state.optJSONArray("bindings").length());
    }

    @Test
    public void historyShowsOpenRecordsNewestFirstAndClearEmptiesTheBoard() throws Exception {
        GosDeviceControlActivity ctl = open(StandIn.seed(), "demo", "demo123", GizWifiDeviceNetStatus.GizDeviceControlled);
        // Waits for the board's status to arrive before the history is opened.
        StandIn.await(() -> ctl.findViewById(R.id.im_door_a).isSelected());
        GosEditDeviceHistorylistActivity history = next(ctl, R.id.action_opt_door_history,
                GosEditDeviceHistorylistActivity.class);
        // A short idle lets the history screen load its records.
        idle(Duration.ofMillis(10));
        // the seed's records: 1 system online, 2 door 1 open, 3 door 1 close, 4 door 2 open
        ListView list = (ListView) history.findViewById(R.id.slideListView1);
        // Four records give three rows: the door 1 close (3) is left out, and the rest are shown
        // newest first.
        assertEquals(3, list.getAdapter().getCount());
        String[] shown = {"4", "2", "1"};
        for (int i = 0; i < shown.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());
        }
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDeviceStatus))
                .getText().toString().endsWith("DOOR2 OPEN"));

        // a JSON batch from the board joins the end of the list
        StandIn.boardReply(device, new JSONObject().put("Historylist", new JSONArray().put("DOOR1 OPEN by ann")).put("ErrorCode", 0));
        StandIn.await(() -> list.getAdapter().getCount() == 4);
        // The appended record goes to the bottom; the top row is still record 4.
        assertEquals("4", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("DOOR1 OPEN by ann", ((TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.tvDeviceStatus)).getText().toString());

        history.findViewById(R.id.tv_clear).performClick();
        // The clear empties historyRecord in the daemon's datapoints, and then the list.
        StandIn.await(() -> data().optString("historyRecord").isEmpty());
        StandIn.await(() -> list.getAdapter().getCount() == 0);

        // a clear that the board doesn't answer is sent again at 3 s, and fails 10 s later
        device.setSubscribe(false);
        // With the device unsubscribed, the board's answer never reaches it, so the clear below
        // goes unanswered.
        StandIn.await(() -> !device.isSubscribed());
        history.findViewById(R.id.tv_clear).performClick();
        idle(Duration.ofSeconds(3));
        // Worked: at 3 s the clear is sent again and the progress dialog still shows; at 13 s the
        // screen gives up with the update failure toast.
        assertTrue(history.progressDialog.isShowing());
        idle(Duration.ofSeconds(10));
        assertFalse(history.progressDialog.isShowing());
        assertEquals(history.getString(R.string.updata_fail), ShadowToast.getTextOfLatestToast());

        backWordLiesOnItsIconAndATapOnItGoesBack(history);
    }

    /** The whole word "Back" lies on the grey back icon, and a tap on the word finishes the screen. */
    static void backWordLiesOnItsIconAndATapOnItGoesBack(Activity screen) {
        // Idles so the layout pass has placed the views before their bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        View back = screen.findViewById(R.id.iv_edit_back);
        ViewGroup frame = (ViewGroup) back.getParent();
        // The word is taken as the second child of the icon's parent frame.
        TextView word = (TextView) frame.getChildAt(1);
        assertEquals("Back", word.getText().toString());
        // The start of the text area: the view's left edge plus its left compound padding.
        int textStart = word.getLeft() + word.getCompoundPaddingLeft();
        // getLineLeft and getLineRight give where the single line of text starts and ends inside
        // that area.
        float left = textStart + word.getLayout().getLineLeft(0), right = textStart + word.getLayout().getLineRight(0);
        assertTrue(left + ".." + right + " on " + back.getLeft() + ".." + back.getRight(),
                back.getLeft() <= left && right <= back.getRight() && right > left);
        float x = (left + right) / 2, y = word.getTop() + word.getHeight() / 2f;
        // A down, then an up 10 ms later, go to the frame at the word's centre, so the tap reaches
        // whichever child handles that point.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** Logs the user in on the launcher, taps the board and opens the control screen for it. */
    private GosDeviceControlActivity open(JSONObject seed, String user, String password, GizWifiDeviceNetStatus status)
            throws Exception {
        // Kept in the field for data, lastCommand and guestBinding.
        daemon = StandIn.start(seed);
        GosDeviceListActivity launcher = Robolectric.buildActivity(GosDeviceListActivity.class).setup().get();
        StandIn.await(StandIn::started);
        ((EditText) launcher.findViewById(R.id.etName)).setText(user);
        ((EditText) launcher.findViewById(R.id.etPsw)).setText(password);
        launcher.findViewById(R.id.btnLogin).performClick();
        ListView devices = (ListView) launcher.findViewById(R.id.slideListView1);
        // Every seed used here binds exactly one device to the user.
        StandIn.await(() -> devices.getCount() == 1);
        shadowOf(devices).performItemClick(0);
        StandIn.await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        device = intent.getParcelableExtra("GizWifiDevice");
        // The control screen is built only once the device reports the expected status, so each
        // test starts from a known status.
        StandIn.await(() -> device.getNetStatus() == status);
        return Robolectric.buildActivity(GosDeviceControlActivity.class, intent).setup().get();
    }

    /** The options menu as the action bar gets it. */
    private static Menu menu(Activity activity) {
        // Filled by the activity's own onCreateOptionsMenu, so any item it leaves out is absent
        // here.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Picks a menu item of the control screen and opens the screen it starts. */
    private static <T extends Activity> T next(GosDeviceControlActivity ctl, int item, Class<T> screen) {
        // The click records the intent the item starts, and the screen is then built from that
        // intent.
        shadowOf(ctl).clickMenuItem(item);
        Intent intent = shadowOf(ctl).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Adds a guest user and a guest binding on the seeded board did-sboard-1, with the remark that
     * carries the guest's limits.
     */
    private static JSONObject guestSeed(String remark) throws Exception {
        JSONObject seed = StandIn.seed();
        seed.getJSONArray("users").put(new JSONObject().put("uid", "uid-guest").put("username", "guest")
                .put("password", "guest123").put("email", "guest@example.com").put("phone", "13800000002"));
        seed.getJSONArray("bindings").put(new JSONObject().put("uid", "uid-guest").put("did", "did-sboard-1")
                .put("role", "GizDeviceSharingGuest").put("alias", "").put("remark", remark)
                .put("bindTime", "2026-12-02T08:00:00Z"));
        return seed;
    }

    private JSONObject data() {
        // The first device's datapoints as the daemon holds them.
        return daemon.state.optJSONArray("devices").optJSONObject(0).optJSONObject("data");
    }

    private JSONObject lastCommand() {
        JSONObject command = daemon.state.optJSONArray("devices").optJSONObject(0).optJSONObject("lastCommand");
        // An empty object when nothing has been sent yet, so has and optInt give false and 0.
        return command == null ? new JSONObject() : command;
    }

    private JSONObject guestBinding() {
        JSONArray bindings = daemon.state.optJSONArray("bindings");
        for (int i = 0; i < bindings.length(); i++) {
            if ("uid-guest".equals(bindings.optJSONObject(i).optString("uid"))) {
                return bindings.optJSONObject(i);
            }
        }
        // null once the guest has been unbound.
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(Duration time) {
        // Advances the looper clock by the given time and runs every task due within it; the await
        // then idles once more to pick up replies posted meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        StandIn.await(() -> true);
    }
}
