/*
 * Helpers shared by the SDK and app tests: start and restart the in-JVM daemon from a JSON seed,
 * log a user in, read the login's uid and token back from Constant, and push board replies into
 * the SDK. Every wait goes through await, which runs the paused main looper so that handler
 * messages posted by the SDK's threads actually execute. Tests call start before anything else.
 * start stops the previous daemon first, so the static field always holds the one live instance.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import daemon.DaemonStandIn;

/**
 * Runs the daemon stand-in in the test JVM, one fresh instance a test, and waits for replies while
 * the paused main looper runs.
 */
public class StandIn {

    /**
     * The daemon started last; null until the first start in this JVM.
     */
    private static DaemonStandIn daemon;

    /** The seed that stubs/ ships, for a test to change before start. */
    public static JSONObject seed() throws Exception {
        // Parsed afresh on each call, so a test can edit its copy without touching other tests;
        // the path is relative to the working directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
    }

    /**
     * The shipped seed with two owners of two boards each: demo also has a lamp (pk-lamp), and
     * moss (password moss123) a gate board and a lamp.
     */
    public static JSONObject twoOwners() throws Exception {
        JSONObject seed = seed();
        // Written with single quotes; the replace turns them into JSON's double quotes, so no
        // value here may contain an apostrophe.
        JSONObject more = new JSONObject(("{'users': [{'uid': 'uid-moss', 'username': 'moss', 'password': 'moss123'}],"
                + "'devices': [{'did': 'did-lamp-1', 'mac': 'ACCF23000011', 'productKey': 'pk-lamp', 'productName': 'Lamp'},"
                + "  {'did': 'did-sboard-3', 'mac': 'ACCF23000003', 'productKey': 'pk-sboard2', 'productName': 'SmartLock'},"
                + "  {'did': 'did-lamp-2', 'mac': 'ACCF23000012', 'productKey': 'pk-lamp', 'productName': 'Lamp'}],"
                + "'bindings': [{'uid': 'uid-demo', 'did': 'did-lamp-1', 'role': 'GizDeviceSharingOwner'},"
                + "  {'uid': 'uid-moss', 'did': 'did-sboard-3', 'role': 'GizDeviceSharingOwner'},"
                + "  {'uid': 'uid-moss', 'did': 'did-lamp-2', 'role': 'GizDeviceSharingOwner'}]}").replace('\'', '"'));
        // Appends each extra entry to the seed's array of the same name; the seed must already
        // hold all three arrays, or getJSONArray throws.
        for (String list : new String[]{"users", "devices", "bindings"}) {
            for (int i = 0; i < more.getJSONArray(list).length(); i++) {
                seed.getJSONArray(list).put(more.getJSONArray(list).get(i));
            }
        }
        return seed;
    }

    /** Asks for the bound devices of uid with the last login's token: the list that didDiscovered gets. */
    public static List<GizWifiDevice> boundDevices(String uid) {
        final List<List<GizWifiDevice>> lists = new ArrayList<List<GizWifiDevice>>();
        // Replaces the SDK's listener and leaves it there, so a caller that needs its own listener
        // must set it again.
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                lists.add(deviceList);
            }
        });
        GizWifiSDK.sharedInstance().getBoundDevices(uid, token(), null);
        await(() -> !lists.isEmpty());
        // Only the first list to arrive is returned.
        return lists.get(0);
    }

    /** Stops the last stand-in, waits until the SDK has seen its link close, starts a new one. */
    public static DaemonStandIn start(JSONObject seed) throws Exception {
        if (daemon != null) {
            daemon.stop();
            // Waits until the SDK's connection flag has dropped, so that later waits on the flags
            // see the new daemon's link and not the old one.
            await(() -> !Constant.isconnected);
        }
        daemon = new DaemonStandIn(seed).start();
        return daemon;
    }

    /** Starts a stand-in and the SDK on it, waits for the handshake, and logs the user in. */
    public static DaemonStandIn startAndLogin(JSONObject seed, String username, String password) throws Exception {
        start(seed);
        GizWifiSDK.sharedInstance().startWithAppID(RuntimeEnvironment.getApplication(), "test-app-id");
        await(() -> Constant.ishandshake);
        // Cleared so that the wait below sees this login's token, not one left by an earlier test.
        Constant.token = "";
        GizWifiSDK.sharedInstance().userLogin(username, password);
        await(() -> !Constant.token.isEmpty());
        return daemon;
    }

    /** Whether the daemon has accepted the SDK's handshake. */
    public static boolean started() {
        return Constant.ishandshake;
    }

    /** The token of the last login. */
    public static String token() {
        return Constant.token;
    }

    /** The uid of the last login. */
    public static String uid() {
        return Constant.uid;
    }

    /** Hands a line to an SDK Handler as the SDK's reader does with a line from the daemon. */
    static void deliver(Handler handler, String line) {
        // The line travels as the message's obj.
        handler.sendMessage(Message.obtain(handler, 5, line));
    }

    /** A board's raw reply to the device, as the daemon pushes it: its JSON text under "binary". */
    public static void boardReply(GizWifiDevice device, JSONObject reply) throws Exception {
        // The reply's JSON text becomes UTF-8 bytes and is encoded by GizWifiBinary. It is then
        // sent as a status notify for the device's did through the static device handler.
        deliver(GizWifiDevice.handler, new JSONObject().put("cmd", Constant.DEVICE_STATUS_NOTIFY).put("did", device.getDid())
                .put("binary", GizWifiBinary.encode(reply.toString().getBytes(StandardCharsets.UTF_8))).toString());
    }

    /** Idles the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The main looper is paused under Robolectric, so queued messages run only when it is
            // idled. Idling first means that even a condition already true still drains the queue
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a reply that lands right at the deadline still
            // passes; fail throws and ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("no reply in time");
            }
            try {
                // A short sleep gives the daemon's and the SDK's background threads time to send
                // the next reply.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
