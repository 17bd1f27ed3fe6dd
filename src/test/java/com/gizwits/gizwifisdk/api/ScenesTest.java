/*
 * Covers GizDeviceSceneCenter: adding a scene that has a delay item and a data item, keeping
 * scenes apart per owner, and how the center's handler treats a reply when it has no mac or
 * productKey remembered. Each test installs its own listener, which records into a local list that
 * is waited on with StandIn.await. The daemon's stored scenes are read to check what the SDK sent.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSceneCenterListener;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import daemon.DaemonStandIn;

/** Device scenes through GizDeviceSceneCenter. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    @Test
    public void addedSceneKeepsItsItemsAndIsListed() throws Exception {
        DaemonStandIn daemon = StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        GizWifiDevice owner = StandIn.boundDevices(StandIn.uid()).get(0);
        // A local list rather than a field, because each test here sets its own listener and
        // records a different shape.
        final List<Object[]> heard = new ArrayList<Object[]>();
        GizDeviceSceneCenter.setListener(new GizDeviceSceneCenterListener() {
            @Override
            public void didUpdateScenes(GizWifiDevice sceneOwner, GizWifiErrorCode result, List<GizDeviceScene> sceneList) {
                heard.add(new Object[]{sceneOwner, result, new ArrayList<GizDeviceScene>(sceneList)});
            }
        });

        // The pause item carries only a delay, and the daemon must store it as a bare object
        // holding just the delay.
        GizDeviceSceneItem pause = new GizDeviceSceneItem();
        pause.setDelayTime(5);
        GizDeviceSceneItem open = new GizDeviceSceneItem();
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("OnOff", true);
        open.setData(data);
        // The action item names the scene's owner itself as the device to act on.
        open.setDevice(owner);
        // the add's success brings the owner's scenes
        GizDeviceSceneCenter.addScene(owner, "Open", Arrays.asList(pause, open));
        StandIn.await(() -> !heard.isEmpty());

        Object[] listed = heard.remove(0);
        assertSame(owner, listed[0]);
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, listed[1]);
        // The new scene is taken from the end of the listed scenes.
        GizDeviceScene scene = (GizDeviceScene) ((List<?>) listed[2]).get(((List<?>) listed[2]).size() - 1);
        assertEquals("Open", scene.getSceneName());
        // Reads the first stored scene, which must be this one for the item assertions below to
        // hold.
        JSONArray items = daemon.state.getJSONArray("scenes").getJSONObject(0).getJSONArray("sceneItems");
        assertEquals("{\"delay\":5}", items.get(0).toString());
        assertTrue(items.getJSONObject(1).getJSONObject("data").getBoolean("OnOff"));
        assertEquals(owner.getDid(), items.getJSONObject(1).getJSONObject("device").getString("did"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aRemovedSceneLeavesTheListAndEachOwnerListsOnlyItsOwn() throws Exception {
        StandIn.startAndLogin(StandIn.twoOwners(), "demo", "demo123");
        StandIn.boundDevices(StandIn.uid());
        GizWifiDevice gate = SDKEventManager.findDevice("did-sboard-1");
        GizWifiDevice lamp = SDKEventManager.findDevice("did-lamp-1");
        final List<List<GizDeviceScene>> lists = new ArrayList<List<GizDeviceScene>>();
        GizDeviceSceneCenter.setListener(new GizDeviceSceneCenterListener() {
            @Override
            public void didUpdateScenes(GizWifiDevice sceneOwner, GizWifiErrorCode result, List<GizDeviceScene> sceneList) {
                lists.add(new ArrayList<GizDeviceScene>(sceneList));
            }
        });
        GizDeviceSceneItem pause = new GizDeviceSceneItem();
        pause.setDelayTime(1);
        // Both adds reuse one pause item; after two callbacks, the second list holds Open and then
        // Close.
        GizDeviceSceneCenter.addScene(gate, "Open", Arrays.asList(pause));
        GizDeviceSceneCenter.addScene(gate, "Close", Arrays.asList(pause));
        StandIn.await(() -> lists.size() == 2);
        assertEquals(2, lists.get(1).size());
        GizDeviceScene open = lists.get(1).get(0);
        assertEquals("Open", open.getSceneName());
        // lamp's list holds only Dim, so gate's scenes don't appear in it.
        GizDeviceSceneCenter.addScene(lamp, "Dim", Arrays.asList(pause));
        StandIn.await(() -> lists.size() == 3);
        assertEquals(1, lists.get(2).size());

        // Removing Open by its id leaves Close as gate's only scene.
        GizDeviceSceneCenter.removeScene(gate, open.getSceneID());
        StandIn.await(() -> lists.size() == 4);
        assertEquals(1, lists.get(3).size());
        assertEquals("Close", lists.get(3).get(0).getSceneName());
    }

    @Test
    public void aFirstReplyWithoutOwnerFieldsReachesTheListenerWithNoOwner() throws Exception {
        StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        StandIn.boundDevices(StandIn.uid());
        // the center's handler as before any scene reply: no mac or productKey heard yet
        for (String field : new String[]{"mac", "productKey"}) {
            // Sets the handler's declared mac and productKey fields to null by reflection, so this
            // test depends on those field names.
            Field heard = GizDeviceSceneCenter.schedulerHan.getClass().getDeclaredField(field);
            heard.setAccessible(true);
            heard.set(GizDeviceSceneCenter.schedulerHan, null);
        }
        final List<Object[]> calls = new ArrayList<Object[]>();
        GizDeviceSceneCenter.setListener(new GizDeviceSceneCenterListener() {
            @Override
            public void didUpdateScenes(GizWifiDevice sceneOwner, GizWifiErrorCode result, List<GizDeviceScene> sceneList) {
                calls.add(new Object[]{sceneOwner, result});
            }
        });
        // The reply has no mac or productKey, so with none remembered the listener gets a null
        // owner together with success for errorCode 0.
        StandIn.deliver(GizDeviceSceneCenter.schedulerHan, "{\"cmd\":1338,\"sn\":1,\"errorCode\":0,\"scenes\":[]}");
        StandIn.await(() -> !calls.isEmpty());
        assertNull(calls.get(0)[0]);
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, calls.get(0)[1]);
    }
}
