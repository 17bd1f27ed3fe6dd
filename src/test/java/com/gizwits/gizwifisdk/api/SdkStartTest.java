/*
 * Drives the SDK singleton against a fresh in-JVM daemon for each test and checks what comes back
 * through one shared listener. The listener pushes each result it hears onto heard. Each test pops
 * or clears that list around StandIn.await calls, which idle the main looper until a reply lands.
 * Order matters: a test clears heard after any step whose callbacks it does not check, so the next
 * remove(0) sees the reply to the step that follows.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import daemon.DaemonStandIn;

/** The start and the settings, through GizWifiSDK and the daemon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * Results in the order the callbacks fired; tests read index 0, so stale entries must be
     * cleared first.
     */
    private final List<Object> heard = new ArrayList<Object>();
    private final GizWifiSDKListener listener = new GizWifiSDKListener() {
        @Override
        public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
            heard.add(eventID);
        }

        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            heard.add(result);
        }

        @Override
        public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
            // Only the map is kept, so a test casts the entry back to a map; a refused request
            // shows up here as an empty map.
            heard.add(cloudServiceInfo);
        }
    };

    @Test
    public void startHandshakesAndSettingsReachTheDaemon() throws Exception {
        DaemonStandIn daemon = StandIn.start(StandIn.seed());
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        sdk.setListener(listener);

        sdk.userLogin("demo", "demo123");
        // The list is read without waiting, so the not-authenticated result must arrive during the
        // call itself, before any start.
        assertEquals(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, heard.remove(0));
        sdk.startWithAppID(RuntimeEnvironment.getApplication(), "");
        // The same holds for the empty app id, which also leaves the connection flag down.
        assertEquals(GizWifiErrorCode.GIZ_SDK_APPID_IS_EMPTY, heard.remove(0));
        assertFalse(Constant.isconnected);

        // With a non-empty id the reply comes from the daemon over the link, so the test has to
        // wait for it.
        sdk.startWithAppID(RuntimeEnvironment.getApplication(), "app-id", null, null, false);
        StandIn.await(() -> !heard.isEmpty());
        assertEquals(GizWifiErrorCode.GIZ_SDK_START_SUCCESS, heard.remove(0));

        sdk.setLogLevel(com.gizwits.gizwifisdk.enumration.GizLogPrintLevel.GizLogPrintAll);
        sdk.setCloudService("api.test.local", 8080, "site.test.local", 8081);
        // Whatever setCloudService answers is dropped; only the values read back by
        // getCurrentCloudService are checked.
        StandIn.await(() -> !heard.isEmpty());
        heard.clear();
        sdk.getCurrentCloudService();
        StandIn.await(() -> !heard.isEmpty());
        ConcurrentHashMap<?, ?> info = (ConcurrentHashMap<?, ?>) heard.remove(0);
        assertEquals("api.test.local", info.get("openAPIDomain"));
        // The port goes in as the int 8081 and comes back as the string "8081".
        assertEquals("8081", info.get("sitePort"));
        // The log level set above is checked in the daemon's own state, not through the SDK.
        assertEquals(3, daemon.state.getInt("logLevel"));
    }

    @Test
    public void startOptionsTakeEffectAndListsAreTheTokenUsers() throws Exception {
        // twoOwners adds a lamp to demo and two boards to a second owner; the start below passes
        // pk-lamp as the only product key, plus a cloud map with a domain and a site port.
        StandIn.start(StandIn.twoOwners());
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        ConcurrentHashMap<String, String> cloud = new ConcurrentHashMap<String, String>();
        cloud.put("openAPIDomain", "api.start.local");
        cloud.put("sitePort", "8443");
        sdk.startWithAppID(RuntimeEnvironment.getApplication(), "app-id", Collections.singletonList("pk-lamp"), cloud);
        StandIn.await(StandIn::started);
        // The listener is set only after the handshake, so the start result never enters heard.
        sdk.setListener(listener);
        sdk.userLogin("demo", "demo123");
        StandIn.await(() -> !heard.isEmpty());
        heard.clear();
        sdk.getCurrentCloudService();
        StandIn.await(() -> !heard.isEmpty());
        ConcurrentHashMap<?, ?> info = (ConcurrentHashMap<?, ?>) heard.remove(0);
        assertEquals("api.start.local", info.get("openAPIDomain"));
        assertEquals("8443", info.get("sitePort"));
        // siteDomain was not in the start map, so this is the value the other side already held.
        assertEquals("site.example.local", info.get("siteDomain"));

        // The uid is the second owner's but the token is demo's, so demo's devices come back;
        // demo's seeded board is dropped by the pk-lamp filter, leaving one lamp. boundDevices
        // also swaps in its own listener, which is why the test's listener is set again below.
        List<GizWifiDevice> mine = StandIn.boundDevices("uid-moss");
        assertEquals(1, mine.size());
        assertEquals("did-lamp-1", mine.get(0).getDid());

        // a request that the daemon can't read gets its ack, refused
        sdk.setListener(listener);
        sdk.setCloudService(null, 80, "site.other.local", 81);
        StandIn.await(() -> !heard.isEmpty());
        // The refusal reaches the listener as an empty map, not as an error code.
        assertEquals(0, ((ConcurrentHashMap<?, ?>) heard.remove(0)).size());
        final List<Object> results = new ArrayList<Object>();
        sdk.setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                results.add(result);
            }
        });
        // A null uid with a valid token is rejected through didDiscovered as an invalid parameter.
        sdk.getBoundDevices(null, StandIn.token(), null);
        StandIn.await(() -> !results.isEmpty());
        assertEquals(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, results.get(0));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        StandIn.start(StandIn.seed());
        GizWifiSDK.sharedInstance().setListener(listener);
        GizWifiSDK.sharedInstance().startWithAppID(RuntimeEnvironment.getApplication(), "app-id");
        StandIn.await(StandIn::started);
        // Drops the start result so that index 0 is the login reply.
        heard.clear();
        GizWifiSDK.sharedInstance().userLogin("demo", "wrong");
        StandIn.await(() -> !heard.isEmpty());
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR, heard.get(0));
    }

    @Test
    public void unparcellingGivesBackTheSdksDevice() throws Exception {
        StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        // No listener is set here; the wait watches the SDK's device list instead.
        GizWifiSDK.sharedInstance().getBoundDevices(StandIn.uid(), StandIn.token(), null);
        StandIn.await(() -> GizWifiSDK.sharedInstance().getDeviceList().size() == 1);
        GizWifiDevice device = GizWifiSDK.sharedInstance().getDeviceList().get(0);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        device.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The device rebuilt from the parcel must equal the one the SDK listed.
        assertEquals(device, GizWifiDevice.CREATOR.createFromParcel(parcel));
        // The alias comes from the seeded binding.
        assertEquals("Front gate", device.getAlias());
    }
}
