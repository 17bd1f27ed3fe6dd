/*
 * Walks the launcher's login screen against a fresh daemon. An empty password is stopped in the
 * app, while a full login fills the device list and saves the session. A tap on a row then opens
 * the control screen with that device.
 */
package com.gizwits.opensource.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.StandIn;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import daemon.DaemonStandIn;

/** The launcher logs in, lists the bound devices and opens a tapped one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Test
    public void loginListsDevicesAndATapOpensTheControlScreen() throws Exception {
        DaemonStandIn daemon = StandIn.start(StandIn.seed());
        GosDeviceListActivity activity = Robolectric.buildActivity(GosDeviceListActivity.class).setup().get();
        StandIn.await(StandIn::started);

        ((EditText) activity.findViewById(R.id.etName)).setText("demo");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.toast_psw_empet), ShadowToast.getTextOfLatestToast());
        // The toast shows and the daemon holds no token, so the empty password never reached it.
        assertEquals(0, daemon.state.getJSONObject("tokens").length());

        ((EditText) activity.findViewById(R.id.etPsw)).setText("demo123");
        activity.findViewById(R.id.btnLogin).performClick();
        ListView list = (ListView) activity.findViewById(R.id.slideListView1);
        StandIn.await(() -> list.getCount() == 1);
        // The row shows the binding's alias, not the product name.
        assertEquals("Front gate", list.getItemAtPosition(0));
        SharedPreferences spf = activity.getSharedPreferences("set", 0);
        assertEquals("demo", spf.getString("UserName", ""));
        // The login is saved in the "set" preferences under UserName, Token and Uid.
        assertEquals(StandIn.token(), spf.getString("Token", ""));
        assertEquals("uid-demo", spf.getString("Uid", ""));

        shadowOf(list).performItemClick(0);
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GosDeviceControlActivity.class.getName(), intent.getComponent().getClassName());
        GizWifiDevice device = intent.getParcelableExtra("GizWifiDevice");
        // The device in the intent extra is the very object in the SDK's list, not a copy, and the
        // tap has also subscribed it.
        assertSame(GizWifiSDK.sharedInstance().getDeviceList().get(0), device);
        assertEquals(true, device.isSubscribed());
    }
}
