/*
 * Takes one scheduler through create, list, status query, delete and a second status query, all on
 * GizWifiSDK for a bound board. Every callback used goes into one queue as an array holding the
 * result at index 0 and the sid, list or status at index 1. next() returns these arrays in arrival
 * order. The test waits for the discovery reply before reading the device list.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Schedulers through GizWifiSDK. */
@RunWith(RobolectricTestRunner.class)
public class SchedulersTest {

    private final List<Object[]> heard = new ArrayList<Object[]>();

    private Object[] next() {
        StandIn.await(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    @Test
    public void createListQueryAndDeleteAScheduler() throws Exception {
        StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        GizWifiSDK sdk = GizWifiSDK.sharedInstance();
        sdk.setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                // Discovery is recorded only so the test can wait for getBoundDevices before
                // reading getDeviceList.
                heard.add(new Object[]{result});
            }

            @Override
            public void didCreateScheduler(GizWifiErrorCode result, String sid) {
                heard.add(new Object[]{result, sid});
            }

            @Override
            public void didGetSchedulers(GizWifiErrorCode result, List<GizDeviceScheduler> schedulerList) {
                heard.add(new Object[]{result, schedulerList});
            }

            @Override
            public void didDeleteScheduler(GizWifiErrorCode result, String sid) {
                heard.add(new Object[]{result, sid});
            }

            @Override
            public void didGetSchedulerStatus(GizWifiErrorCode result, String sid, String status) {
                // The sid is dropped here and only the status text is kept, at index 1.
                heard.add(new Object[]{result, status});
            }
        });
        sdk.getBoundDevices(StandIn.uid(), StandIn.token(), null);
        next();
        GizWifiDevice board = sdk.getDeviceList().get(0);

        // The scheduler is given a device, date, time, repeat setting, attributes and a remark,
        // and the listing below checks that the device, attributes and remark survive the round
        // trip.
        GizDeviceScheduler scheduler = new GizDeviceScheduler();
        scheduler.setDevice(board);
        scheduler.setDate("2099-01-01");
        scheduler.setTime("08:30");
        scheduler.setRepeat("none");
        ConcurrentHashMap<String, Object> attrs = new ConcurrentHashMap<String, Object>();
        attrs.put("OnOff", true);
        scheduler.setAttrs(attrs);
        scheduler.setRemark("open at eight");
        sdk.createScheduler(StandIn.token(), scheduler);
        Object[] created = next();
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, created[0]);
        // The sid assigned by create is the key for the later status queries and the delete.
        String sid = (String) created[1];

        sdk.getSchedulers(StandIn.token());
        // The listed scheduler keeps the sid from create and resolves its device to the same board
        // instance.
        GizDeviceScheduler listed = (GizDeviceScheduler) ((List<?>) next()[1]).get(0);
        assertEquals(sid, listed.getSid());
        assertSame(board, listed.getDevice());
        assertEquals(true, listed.getAttrs().get("OnOff"));
        assertEquals("open at eight", listed.getRemark());

        sdk.getSchedulerStatus(StandIn.token(), sid);
        // A newly created scheduler reports the status waiting.
        assertEquals("waiting", next()[1]);
        sdk.deleteScheduler(StandIn.token(), sid);
        assertEquals(GizWifiErrorCode.GIZ_SDK_SUCCESS, next()[0]);
        // After the delete, the same sid is reported as GIZ_OPENAPI_SCHEDULER_NOT_FOUND.
        sdk.getSchedulerStatus(StandIn.token(), sid);
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_SCHEDULER_NOT_FOUND, next()[0]);
    }
}
