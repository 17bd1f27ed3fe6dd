/*
 * Collects the replies to GizWifiSDK's calls, with one overridable method for each kind of reply.
 * Each method gets the GizWifiErrorCode first and the call's results after it. Screens register a
 * subclass with GizWifiSDK.sharedInstance().setListener, and GosDeviceListActivity registers its
 * own again in onResume so the replies reach it after other screens have run.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.api.GizDeviceScheduler;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiGroup;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks of GizWifiSDK, each empty by default: override those you need.
 */
public abstract class GizWifiSDKListener {

    /** An SDK event: GIZ_SDK_START_SUCCESS once the daemon accepted the handshake, else its error. */
    public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
    }

    public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
    }

    /**
     * userLoginAnonymous also answers here, as AccountsTest shows. GosDeviceListActivity stores
     * uid and token and passes them to getBoundDevices.
     */
    public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
    }

    /**
     * GosDeviceListActivity replaces all of its rows with deviceList each time this arrives.
     */
    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    public void didUnbindDevice(GizWifiErrorCode result, String did) {
    }

    public void didBindDevice(GizWifiErrorCode result, String did) {
    }

    /** @deprecated the old form of {@link #didBindDevice(GizWifiErrorCode, String)}. */
    public void didBindDevice(int error, String errorMessage, String did) {
    }

    public void didChannelIDBind(GizWifiErrorCode result) {
    }

    // Accounts
    public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
    }

    /**
     * After a successful logout, AccountsTest expects getUserInfo with the old token to fail with
     * GIZ_OPENAPI_TOKEN_INVALID.
     */
    public void didUserLogout(GizWifiErrorCode result) {
    }

    /**
     * After success the old password no longer logs in and the new one does, per AccountsTest.
     */
    public void didChangeUserPassword(GizWifiErrorCode result) {
    }

    public void didResetUserPassword(GizWifiErrorCode result) {
    }

    /**
     * Answers changeUserInfo; the next getUserInfo shows the new user name and profile name.
     */
    public void didChangeUserInfo(GizWifiErrorCode result) {
    }

    /**
     * userInfo carries the user name and the profile name that changeUserInfo set.
     */
    public void didGetUserInfo(GizWifiErrorCode result, GizUserInfo userInfo) {
    }

    /**
     * Answers transAnonymousUser; the anonymous uid then logs in under the new name.
     */
    public void didTransAnonymousUser(GizWifiErrorCode result) {
    }

    /**
     * The token and captchaId go back into requestSendPhoneSMSCode, together with the text the
     * captcha shows.
     */
    public void didGetCaptchaCode(GizWifiErrorCode result, String token, String captchaId, String captchaURL) {
    }

    /**
     * On success a code was issued for the phone, and registerUser with GizUserPhone takes that
     * code as its third argument.
     */
    public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
    }

    public void didVerifyPhoneSMSCode(GizWifiErrorCode result) {
    }

    // Devices, binding and onboarding

    /** The datapoints of a product, as JSON text, after updateDeviceFromServer. */
    public void didUpdateProduct(GizWifiErrorCode result, String productKey, String datapoints) {
    }

    /** The board that joined the network, or the error (GIZ_SDK_DEVICE_CONFIG_TIMEOUT when none joined). */
    public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
    }

    public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
    }

    /** The boards waiting for a server domain, each a map with "mac" and "productKey". */
    public void didGetDevicesToSetServerInfo(GizWifiErrorCode result, List<ConcurrentHashMap<String, String>> devices) {
    }

    /**
     * mac names the board whose server info was set.
     */
    public void didSetDeviceServerInfo(GizWifiErrorCode result, String mac) {
    }

    // Cloud groups, schedulers, push channel

    /** The user's groups after getGroups, addGroup, editGroup or removeGroup. */
    public void didGetGroups(GizWifiErrorCode result, List<GizWifiGroup> groupList) {
    }

    /**
     * sid is the new scheduler's id, the same value that didDeleteScheduler and
     * didGetSchedulerStatus report.
     */
    public void didCreateScheduler(GizWifiErrorCode result, String sid) {
    }

    public void didGetSchedulers(GizWifiErrorCode result, List<GizDeviceScheduler> schedulerList) {
    }

    public void didDeleteScheduler(GizWifiErrorCode result, String sid) {
    }

    /** status: the scheduler's state as the cloud reports it, such as "waiting" or "done". */
    public void didGetSchedulerStatus(GizWifiErrorCode result, String sid, String status) {
    }

    public void didChannelIDUnBind(GizWifiErrorCode result) {
    }
}
