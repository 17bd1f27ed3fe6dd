/*
 * Checks cloud groups made through GizWifiSDK, whose replies come through the SDK listener's
 * didGetGroups. Before each test the SDK logs in and lists the bound devices, so getDeviceList
 * holds the seeded board, which is then kept for group membership. Discovery and group callbacks
 * share one queue, which next() drains in arrival order.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Cloud groups through GizWifiSDK; their replies reach the SDK's listener, not the group center. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private final GizWifiSDK sdk = GizWifiSDK.sharedInstance();
    private final List<Object[]> heard = new ArrayList<Object[]>();
    private GizWifiDevice board;

    @Before
    public void login() throws Exception {
        StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        sdk.setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                // Discovery replies go into the queue only so that login() can wait for
                // getBoundDevices before reading the device list.
                heard.add(new Object[]{result, deviceList});
            }

            @Override
            public void didGetGroups(GizWifiErrorCode result, List<GizWifiGroup> groupList) {
                heard.add(new Object[]{result, groupList});
            }
        });
        sdk.getBoundDevices(StandIn.uid(), StandIn.token(), null);
        // Consumes the discovery reply, so each test starts with an empty queue and its first
        // next() returns a group reply.
        next();
        board = sdk.getDeviceList().get(0);
    }

    private Object[] next() {
        StandIn.await(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    @SuppressWarnings("unchecked")
    private List<GizWifiGroup> groups(GizWifiErrorCode expected) {
        Object[] reply = next();
        assertEquals(expected, reply[0]);
        return (List<GizWifiGroup>) reply[1];
    }

    /**
     * Builds the one-member list that the group calls take: a map holding only the device's did.
     */
    private List<ConcurrentHashMap<String, String>> members(String did) {
        ConcurrentHashMap<String, String> member = new ConcurrentHashMap<String, String>();
        member.put("did", did);
        return Collections.singletonList(member);
    }

    @Test
    public void addRenameAndRemoveAGroup() {
        sdk.addGroup(StandIn.uid(), StandIn.token(), "pk-sboard2", "Doors", members(board.getDid()));
        GizWifiGroup group = groups(GizWifiErrorCode.GIZ_SDK_SUCCESS).get(0);
        assertEquals("Doors", group.getGroupName());
        assertEquals("pk-sboard2", group.getProductKey());
        // The group's device is the same board instance that the device list holds.
        assertSame(board, group.getDevices().get(0));

        // A null member list on edit keeps the existing member, and the SDK's cached group list
        // shows the new name.
        sdk.editGroup(StandIn.uid(), StandIn.token(), group.getGid(), "Gates", null);
        group = groups(GizWifiErrorCode.GIZ_SDK_SUCCESS).get(0);
        assertEquals("Gates", group.getGroupName());
        assertEquals(1, group.getDevices().size());
        assertEquals("Gates", sdk.getGroupList().get(0).getGroupName());

        sdk.removeGroup(StandIn.uid(), StandIn.token(), group.getGid());
        // After the remove the reply's list is empty, and a fresh getGroups agrees.
        assertTrue(groups(GizWifiErrorCode.GIZ_SDK_SUCCESS).isEmpty());
        sdk.getGroups(StandIn.uid(), StandIn.token(), null);
        assertTrue(groups(GizWifiErrorCode.GIZ_SDK_SUCCESS).isEmpty());
    }

    @Test
    public void unknownGroupAndUnboundDeviceAreRefused() {
        sdk.editGroup(StandIn.uid(), StandIn.token(), "gid-none", "Gates", null);
        groups(GizWifiErrorCode.GIZ_SDK_GROUP_ID_INVALID);
        // A did not bound to this user is refused with GIZ_SDK_DEVICE_NOT_BINDED.
        sdk.addGroup(StandIn.uid(), StandIn.token(), "pk-sboard2", "Doors", members("did-of-someone-else"));
        groups(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED);
    }
}
