/*
 * Drives the device calls of GizWifiSDK against a daemon seeded with extra boards: binding by mac,
 * passcode or QR content, listing bound devices, product lookup, Wi-Fi onboarding, SSID scans and
 * server info. Before each test the shared seed is extended from BOARDS, the SDK is started and
 * logged in, and one listener stores each callback's arguments in replies under a short name.
 * After each SDK call, next(name) waits for that named entry and removes it. Only the latest reply
 * per name is kept, and the order between different callbacks doesn't matter.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.enumration.GizDeviceSharingUserRole;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.XPGWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.XPGWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import daemon.DaemonStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Written with single quotes and turned into JSON in start() by swapping them for double
     * quotes, so no value here may contain an apostrophe. The board did-sboard-2 is the one bound
     * below. The boardsToConfigure entry is what onboarding reports, and the boardsToSetServer
     * entry is the board waiting for server info.
     */
    private static final String BOARDS = "{"
            + "'devices': [{'did': 'did-sboard-2', 'mac': 'ACCF23000002', 'productKey': 'pk-sboard2', 'productName': 'SmartLock',"
            + "  'passcode': 'pass-2', 'productSecret': 'secret-2', 'qrContent': 'pk=pk-sboard2&did=did-sboard-2'}],"
            + "'products': [{'productKey': 'pk-sboard2', 'datapoints': ['OnOff', 'OnOff2']}],"
            + "'networks': [{'ssid': 'Home', 'key': 'home-key', 'rssi': -40}],"
            + "'boardsToConfigure': [{'mac': 'ACCF23000003', 'did': 'did-sboard-3', 'productKey': 'pk-sboard2'}],"
            + "'boardsToSetServer': [{'mac': 'ACCF23000004', 'productKey': 'pk-sboard2'}]}";

    private final GizWifiSDK sdk = GizWifiSDK.sharedInstance();
    /**
     * Keyed by callback name; a second callback with the same name overwrites the first if it
     * hasn't been read yet, so each test reads every reply before making its next call.
     */
    private final Map<String, List<Object>> replies = new HashMap<String, List<Object>>();
    /**
     * Kept so tests can read the daemon's state, such as the last onboarding request, and check
     * what the SDK actually sent.
     */
    private DaemonStandIn daemon;

    private final GizWifiSDKListener listener = new GizWifiSDKListener() {
        @Override
        public void didBindDevice(GizWifiErrorCode result, String did) {
            replies.put("bind", Arrays.asList(result, did));
        }

        @Override
        public void didBindDevice(int error, String errorMessage, String did) {
            // The int-coded form of the bind callback is stored under its own key, so a test can
            // check that one bind result reaches both forms.
            replies.put("oldBind", Arrays.asList(error, did));
        }

        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            replies.put("devices", Arrays.asList(result, deviceList));
        }

        @Override
        public void didUpdateProduct(GizWifiErrorCode result, String productKey, String datapoints) {
            replies.put("product", Arrays.asList(result, productKey, datapoints));
        }

        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
            replies.put("onboarding", Arrays.asList(result, mac, did, productKey));
        }

        @Override
        public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
            replies.put("ssids", Arrays.asList(result, ssidList));
        }

        @Override
        public void didGetDevicesToSetServerInfo(GizWifiErrorCode result, List<ConcurrentHashMap<String, String>> devices) {
            replies.put("serverBoards", Arrays.asList(result, devices));
        }

        @Override
        public void didSetDeviceServerInfo(GizWifiErrorCode result, String mac) {
            replies.put("serverInfo", Arrays.asList(result, mac));
        }
    };

    @Before
    public void start() throws Exception {
        // The extra board is appended to the seed's device list, while the other four lists are
        // put in whole and replace whatever the seed held under those names.
        JSONObject seed = StandIn.seed();
        JSONObject boards = new JSONObject(BOARDS.replace('\'', '"'));
        seed.getJSONArray("devices").put(boards.getJSONArray("devices").get(0));
        for (String list : new String[]{"products", "networks", "boardsToConfigure", "boardsToSetServer"}) {
            seed.put(list, boards.get(list));
        }
        daemon = StandIn.startAndLogin(seed, "demo", "demo123");
        // The listener is set after login, and replies is cleared afterwards, so nothing recorded
        // before a test's own calls can satisfy next().
        sdk.setListener(listener);
        replies.clear();
    }

    /** The callback's arguments once it has come. */
    private List<Object> next(String callback) {
        // Waits for the named entry and removes it, so the same name can be awaited again after a
        // later call.
        StandIn.await(() -> replies.containsKey(callback));
        return replies.remove(callback);
    }

    @Test
    public void bindByMacThenOwnerInBoundList() {
        // Binding by mac, product key and secret must resolve to the board's did.
        sdk.bindRemoteDevice(StandIn.uid(), StandIn.token(), "ACCF23000002", "pk-sboard2", "secret-2");
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_SDK_SUCCESS, "did-sboard-2"), next("bind"));

        sdk.getBoundDevices(StandIn.uid(), StandIn.token(), null);
        @SuppressWarnings("unchecked")
        List<GizWifiDevice> devices = (List<GizWifiDevice>) next("devices").get(1);
        // The device list must contain the instance that SDKEventManager holds for this did, and
        // after binding by mac the user owns the board.
        GizWifiDevice bound = SDKEventManager.findDevice("did-sboard-2");
        assertTrue(devices.contains(bound));
        assertEquals(GizDeviceSharingUserRole.GizDeviceSharingOwner, bound.getSharingRole());

        sdk.updateDeviceFromServer("pk-sboard2");
        // Datapoints come back as the JSON array text of the product's seeded entries.
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_SDK_SUCCESS, "pk-sboard2", "[\"OnOff\",\"OnOff2\"]"), next("product"));
    }

    @Test
    public void wrongPasscodeReachesBothCallbacks() {
        // A wrong passcode reaches both callbacks: the enum form, and the int form, which carries
        // the enum's getResult() value.
        sdk.bindDevice(StandIn.uid(), StandIn.token(), "did-sboard-2", "wrong", "");
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_OPENAPI_DID_PASSCODE_INVALID, "did-sboard-2"), next("bind"));
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_OPENAPI_DID_PASSCODE_INVALID.getResult(), "did-sboard-2"), next("oldBind"));
    }

    @Test
    public void bindByQRCode() {
        // QR content that differs from the board's seeded qrContent is refused as bad content; the
        // exact seeded content binds.
        sdk.bindDeviceByQRCode(StandIn.uid(), StandIn.token(), "pk=pk-sboard2&did=other");
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_BAD_QRCODE_CONTENT, next("bind").get(0));

        sdk.bindDeviceByQRCode(StandIn.uid(), StandIn.token(), "pk=pk-sboard2&did=did-sboard-2");
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_SDK_SUCCESS, "did-sboard-2"), next("bind"));
    }

    @Test
    public void onboardingJoinsOnlyWithTheNetworksKey() {
        // The scan reports the seeded network with its name and signal strength.
        sdk.getSSIDList();
        @SuppressWarnings("unchecked")
        List<GizWifiSSID> ssids = (List<GizWifiSSID>) next("ssids").get(1);
        assertEquals("Home", ssids.get(0).getName());
        assertEquals(-40, ssids.get(0).getRssi());

        // A wrong key ends in GIZ_SDK_DEVICE_CONFIG_TIMEOUT rather than a key error; the right key
        // reports the waiting board's mac, did and product key.
        sdk.setDeviceOnboarding("Home", "wrong-key", GizWifiConfigureMode.GizWifiAirLink, null, 60, null);
        assertEquals(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, next("onboarding").get(0));

        sdk.setDeviceOnboarding("Home", "home-key", GizWifiConfigureMode.GizWifiAirLink, null, 60, null);
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_SDK_SUCCESS, "ACCF23000003", "did-sboard-3", "pk-sboard2"),
                next("onboarding"));
    }

    @Test
    public void setDeviceWifiMapsOldTypesAndDropsNulls() throws Exception {
        // The older XPG mode and agent types are translated to their Giz names before they are
        // sent. The null in the middle of the type list is dropped, so the daemon sees two types
        // in their original order.
        sdk.setDeviceWifi("Home", "home-key", XPGWifiConfigureMode.XPGWifiConfigureModeSoftAP, "XPG-GAgent-", 60,
                Arrays.asList(XPGWifiGAgentType.XPGWifiGAgentTypeESP, null, XPGWifiGAgentType.XPGWifiGAgentTypeHF));
        // The reply itself is ignored; it only shows that the request reached the daemon, so its
        // state can be read.
        next("onboarding");
        JSONObject sent = daemon.state.getJSONObject("lastOnboarding");
        assertEquals("GizWifiSoftAP", sent.getString("mode"));
        assertEquals("[\"GizGAgentESP\",\"GizGAgentHF\"]", sent.getJSONArray("types").toString());

        // With no mode given, AirLink is sent, and a null type list leaves the types field out
        // entirely instead of sending an empty array.
        sdk.setDeviceWifi("Home", "home-key", null, null, 60, null);
        next("onboarding");
        sent = daemon.state.getJSONObject("lastOnboarding");
        assertEquals("GizWifiAirLink", sent.getString("mode"));
        assertFalse(sent.has("types"));
    }

    @Test
    public void setServerDomainOfAWaitingBoard() {
        sdk.getDevicesToSetServerInfo();
        @SuppressWarnings("unchecked")
        List<ConcurrentHashMap<String, String>> waiting = (List<ConcurrentHashMap<String, String>>) next("serverBoards").get(1);
        assertEquals("ACCF23000004", waiting.get(0).get("mac"));
        assertEquals("pk-sboard2", waiting.get(0).get("productKey"));

        // A mac that isn't among the waiting boards is refused with GIZ_SDK_DEVICE_MAC_INVALID,
        // and the mac is echoed back.
        sdk.setDeviceServerInfo("m2m.example.local", "ACCF00000000");
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_SDK_DEVICE_MAC_INVALID, "ACCF00000000"), next("serverInfo"));

        sdk.setDeviceServerInfo("m2m.example.local", "ACCF23000004");
        assertEquals(Arrays.asList(GizWifiErrorCode.GIZ_SDK_SUCCESS, "ACCF23000004"), next("serverInfo"));
        // Once its server info is set, the board no longer waits, so the list comes back empty.
        sdk.getDevicesToSetServerInfo();
        assertEquals(0, ((List<?>) next("serverBoards").get(1)).size());
    }
}
