/*
 * Binds and unbinds push channel ids through GizWifiSDK. Each callback is recorded as text
 * combining its direction and result code, and next() waits for and returns these texts one at a
 * time in arrival order. The daemon's state is read to check the alias stored by the four-argument
 * bind.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;

import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import daemon.DaemonStandIn;

/** Push channel ids through GizWifiSDK. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    private final List<String> heard = new ArrayList<String>();

    private String next() {
        StandIn.await(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    @Test
    public void bindAndUnbindAChannelID() throws Exception {
        DaemonStandIn daemon = StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        sdk.setListener(new GizWifiSDKListener() {
            @Override
            public void didChannelIDBind(GizWifiErrorCode result) {
                heard.add("bind " + result);
            }

            @Override
            public void didChannelIDUnBind(GizWifiErrorCode result) {
                heard.add("unbind " + result);
            }
        });
        sdk.channelIDBind(StandIn.token(), "channel-1", GizPushType.GizPushJiGuang);
        assertEquals("bind GIZ_SDK_SUCCESS", next());
        sdk.channelIDBind(StandIn.token(), "channel-2", "front gate", GizPushType.GizPushBaiDu);
        assertEquals("bind GIZ_SDK_SUCCESS", next());
        // The alias given to the four-argument bind is stored on the second channel the daemon
        // recorded.
        assertEquals("front gate", daemon.state.getJSONArray("channels").getJSONObject(1).getString("alias"));

        sdk.channelIDUnBind(StandIn.token(), "channel-1");
        assertEquals("unbind GIZ_SDK_SUCCESS", next());
        // Unbinding the same id a second time finds nothing and fails with
        // GIZ_PUSHAPI_DATA_NOT_EXIST, rather than being ignored.
        sdk.channelIDUnBind(StandIn.token(), "channel-1");
        assertEquals("unbind GIZ_PUSHAPI_DATA_NOT_EXIST", next());
    }
}
