/*
 * Tests GizDeviceGroupCenter against a seeded daemon after login. Before each test one
 * group-center listener is installed, and it queues every didUpdateGroups call as an owner, result
 * and group-list triple. Each test makes calls on the center and then takes replies off the queue
 * in arrival order with next(). The assertions therefore rely on replies arriving in the order the
 * calls were made. The tests cover the pushed list after an add, the reply to updateGroups,
 * keeping owners apart after a remove, a push that has no error code, and refusals before the
 * handshake or without an owner.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceGroupCenterListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Device groups through GizDeviceGroupCenter. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGroupsTest {

    /**
     * Replies are kept in arrival order and next() takes from the front, so a test that expects
     * exactly N callbacks can check heard.isEmpty() afterwards to show that no extra one came.
     */
    private final List<Object[]> heard = new ArrayList<Object[]>();

    @Before
    public void listen() {
        // The listener is set again before every test, so each test's replies land in that test's
        // own heard list.
        GizDeviceGroupCenter.setListener(new GizDeviceGroupCenterListener() {
            @Override
            public void didUpdateGroups(GizWifiDevice groupOwner, GizWifiErrorCode result, List<GizDeviceGroup> groupList) {
                // The list is copied when the callback runs, so the test asserts on the list as it
                // stood then, whatever the caller later does with it; a null list here would
                // throw.
                heard.add(new Object[]{groupOwner, result, new ArrayList<GizDeviceGroup>(groupList)});
            }
        });
    }

    /**
     * Waits through StandIn.await until at least one reply is queued, then removes and returns the
     * oldest one.
     */
    private Object[] next() {
        StandIn.await(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    /**
     * Scans a reply's group list for a group with exactly this name. The Object argument is cast,
     * so anything other than a list of GizDeviceGroup throws ClassCastException. A group with a
     * null name simply doesn't match.
     */
    private static boolean holds(Object groups, String name) {
        for (Object group : (List<?>) groups) {
            if (name.equals(((GizDeviceGroup) group).getGroupName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addedGroupComesWithThePushedListAndTheListReply() throws Exception {
        StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        GizWifiDevice owner = StandIn.boundDevices(StandIn.uid()).get(0);

        // One add yields exactly one callback, the pushed group list, which already holds the new
        // group under the same owner instance.
        GizDeviceGroupCenter.addGroup(owner, "lights", "Hall", Collections.singletonList("did-lamp"));
        Object[] pushed = next();
        assertSame(owner, pushed[0]);
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, pushed[1]);
        assertTrue(holds(pushed[2], "Hall"));

        // updateGroups answers with a second callback; the empty queue afterwards shows that the
        // add produced no extra list reply.
        GizDeviceGroupCenter.updateGroups(owner);
        Object[] reply = next();
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, reply[1]);
        assertTrue(holds(reply[2], "Hall"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aRemovedGroupLeavesTheListAndEachOwnerListsOnlyItsOwn() throws Exception {
        // twoOwners seeds two devices so groups can be checked per owner; the list returned by
        // boundDevices is ignored and both devices are then looked up by did.
        StandIn.startAndLogin(StandIn.twoOwners(), "demo", "demo123");
        StandIn.boundDevices(StandIn.uid());
        GizWifiDevice gate = SDKEventManager.findDevice("did-sboard-1");
        GizWifiDevice lamp = SDKEventManager.findDevice("did-lamp-1");
        GizDeviceGroupCenter.addGroup(gate, "lights", "Hall", null);
        GizDeviceGroupCenter.addGroup(gate, "lights", "Porch", null);
        // Two adds on gate give two callbacks; the first is dropped, and the second holds Hall
        // then Porch, an order that the get(0) below relies on.
        next();
        List<?> gateGroups = (List<?>) next()[2];
        GizDeviceGroupCenter.addGroup(lamp, "lights", "Desk", null);
        Object[] lampGroups = next();
        assertSame(lamp, lampGroups[0]);
        // Desk is lamp's only group, so neither of gate's two groups may show up in lamp's list.
        assertEquals(1, ((List<?>) lampGroups[2]).size());

        GizDeviceGroup hall = (GizDeviceGroup) gateGroups.get(0);
        assertEquals("Hall", hall.getGroupName());
        // Removing Hall by its id must leave only Porch, both in the pushed list and in a fresh
        // list reply.
        GizDeviceGroupCenter.removeGroup(gate, hall.getGroupID());
        List<?> pushed = (List<?>) next()[2];
        assertEquals(1, pushed.size());
        assertTrue(holds(pushed, "Porch"));
        GizDeviceGroupCenter.updateGroups(gate);
        List<?> listed = (List<?>) next()[2];
        assertEquals(1, listed.size());
        assertTrue(holds(listed, "Porch"));
    }

    @Test
    public void aPushWithoutErrorCodeAfterAFailureIsASuccess() throws Exception {
        StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        GizWifiDevice gate = StandIn.boundDevices(StandIn.uid()).get(0);
        // Editing an unknown group id fails with GIZ_SDK_GROUP_ID_INVALID, so the center's last
        // reply is a failure.
        GizDeviceGroupCenter.editGroup(gate, "no-such-group", "Hall");
        assertEquals(GizWifiErrorCode.GIZ_SDK_GROUP_ID_INVALID, next()[1]);

        // Feeds the center's handler a raw message that names the gate's mac and productKey but
        // has no errorCode field. The assertions require that this maps back to the same gate
        // instance and reads as success, rather than carrying over the earlier failure.
        StandIn.deliver(GizDeviceGroupCenter.schedulerHan, "{\"cmd\":2021,\"mac\":\"" + gate.getMacAddress()
                + "\",\"productKey\":\"" + gate.getProductKey() + "\",\"groups\":[]}");
        Object[] pushed = next();
        assertSame(gate, pushed[0]);
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, pushed[1]);
    }

    @Test
    public void beforeTheHandshakeAndWithoutOwnerTheCenterRefuses() throws Exception {
        // The SDK is started but no handshake has taken place, so the add is refused with
        // GIZ_SDK_CLIENT_NOT_AUTHEN even though the null owner would also be invalid.
        StandIn.start(StandIn.seed());
        GizDeviceGroupCenter.addGroup(null, "lights", "Hall", null);
        assertEquals(GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN, next()[1]);

        // startWithAppID is followed by waiting for StandIn.started, so the next add is judged
        // only after the handshake.
        GizWifiSDK.sharedInstance().startWithAppID(RuntimeEnvironment.getApplication(), "test-app-id");
        StandIn.await(StandIn::started);
        GizDeviceGroupCenter.addGroup(null, "lights", "Hall", null);
        Object[] refused = next();
        // Once the handshake is done, the null owner is refused with GIZ_SDK_PARAM_INVALID. The
        // callback still carries an empty list rather than null, which the copy in the listener
        // needs.
        assertEquals(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, refused[1]);
        assertTrue(((List<?>) refused[2]).isEmpty());
    }
}
