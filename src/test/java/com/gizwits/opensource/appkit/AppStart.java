/*
 * Runs the launcher under Robolectric against a daemon loaded from the path in the seed system
 * property. It logs in with the user and password properties, which default to the demo account.
 * It then prints the saved user name and each row of the device list.
 */
package com.gizwits.opensource.appkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.StandIn;
import com.gizwits.opensource.appkit.DeviceModule.GosDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import daemon.DaemonStandIn;

/**
 * The app's start, not part of the test run: the daemon stand-in with the seed from stubs/, and
 * the launcher under Robolectric, logged in with the seeded account. Prints the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Loaded directly rather than through StandIn.start, so no earlier daemon is stopped
        // first.
        DaemonStandIn.load(System.getProperty("seed", "stubs/seed.json")).start();
        GosDeviceListActivity activity = Robolectric.buildActivity(GosDeviceListActivity.class).setup().get();
        StandIn.await(StandIn::started);
        ((EditText) activity.findViewById(R.id.etName)).setText(System.getProperty("user", "demo"));
        ((EditText) activity.findViewById(R.id.etPsw)).setText(System.getProperty("password", "demo123"));
        activity.findViewById(R.id.btnLogin).performClick();
        ListView list = (ListView) activity.findViewById(R.id.slideListView1);
        // The wait only needs a first row; the idle below lets any rows still queued reach the
        // list before printing.
        StandIn.await(() -> list.getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Devices of " + activity.getSharedPreferences("set", 0).getString("UserName", "") + ":");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
