/*
 * Checks the account calls end to end under Robolectric. start() starts a daemon from
 * StandIn.seed(), logs in demo/demo123, and sets a listener that files each reply's arguments
 * under a kind key. call() clears a kind, runs the SDK call and waits until that kind is filed, so
 * each assertion reads the reply to its own call. Some tests read the daemon's state to learn the
 * captcha text and SMS codes a user would receive outside the app.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;

import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import daemon.DaemonStandIn;

/** The account calls, through GizWifiSDK and the daemon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final GizWifiErrorCode OK = GizWifiErrorCode.GIZ_SDK_SUCCESS;
    /**
     * The same object in every test; start() sets this test's listener on it.
     */
    private final GizWifiSDK sdk = GizWifiSDK.sharedInstance();
    private DaemonStandIn daemon;
    /** The last reply of each kind: its result first. */
    private final Map<String, Object[]> got = new HashMap<String, Object[]>();
    /**
     * Each override stores only the arguments the tests read: register keeps the result and uid,
     * and captcha drops the URL.
     */
    private final GizWifiSDKListener listener = new GizWifiSDKListener() {
        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            got.put("login", new Object[]{result, uid, token});
        }

        @Override
        public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
            got.put("register", new Object[]{result, uid});
        }

        @Override
        public void didUserLogout(GizWifiErrorCode result) {
            got.put("logout", new Object[]{result});
        }

        @Override
        public void didChangeUserPassword(GizWifiErrorCode result) {
            got.put("password", new Object[]{result});
        }

        @Override
        public void didChangeUserInfo(GizWifiErrorCode result) {
            got.put("change", new Object[]{result});
        }

        @Override
        public void didGetUserInfo(GizWifiErrorCode result, GizUserInfo userInfo) {
            got.put("info", new Object[]{result, userInfo});
        }

        @Override
        public void didTransAnonymousUser(GizWifiErrorCode result) {
            got.put("transfer", new Object[]{result});
        }

        @Override
        public void didGetCaptchaCode(GizWifiErrorCode result, String token, String captchaId, String captchaURL) {
            got.put("captcha", new Object[]{result, token, captchaId});
        }

        @Override
        public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
            got.put("sms", new Object[]{result});
        }
    };

    @Before
    public void start() throws Exception {
        // The tests rely on this session: newPasswordLogsInAndOldDoesNot uses "demo123" as the old
        // password, and registerThenLoginAndTakenName expects the name "demo" to be taken.
        daemon = StandIn.startAndLogin(StandIn.seed(), "demo", "demo123");
        sdk.setListener(listener);
    }

    /** Makes a call and waits for its reply. */
    private Object[] call(String kind, Runnable call) {
        // Cleared first so a reply left over from an earlier call of the same kind is not taken as
        // this call's reply.
        got.remove(kind);
        call.run();
        StandIn.await(() -> got.containsKey(kind));
        return got.get(kind);
    }

    @Test
    public void registerThenLoginAndTakenName() {
        // registerUser's third argument is the SMS code; a plain name passes null.
        Object[] registered = call("register", () -> sdk.registerUser("alice", "pw1", null, GizUserAccountType.GizUserNormal));
        assertEquals(OK, registered[0]);
        // The uid from registration must equal the uid from login, index 1 of both.
        assertEquals(registered[1], call("login", () -> sdk.userLogin("alice", "pw1"))[1]);
        // "demo" already exists from start(), so registering it again fails.
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE,
                call("register", () -> sdk.registerUser("demo", "pw2", null, GizUserAccountType.GizUserNormal))[0]);
    }

    @Test
    public void phoneRegistrationNeedsTheSmsCode() throws Exception {
        // captcha holds the result, the token and the captchaId; the token and the id go into the
        // SMS request.
        Object[] captcha = call("captcha", () -> sdk.getCaptchaCode("secret"));
        String captchaId = (String) captcha[2];
        // A user would read this text from the captcha image; the test takes it from the daemon's
        // state, by captchaId.
        String shown = daemon.state.getJSONObject("captchas").getString(captchaId);
        assertEquals(OK, call("sms", () -> sdk.requestSendPhoneSMSCode((String) captcha[1], captchaId, shown, "13900000002"))[0]);
        String code = daemon.state.getJSONObject("smsCodes").getString("13900000002");
        // Picking between two values guarantees that wrong differs from the issued code.
        String wrong = code.equals("000000") ? "111111" : "000000";

        // The wrong code is tried first because a successful registration would leave the phone
        // number taken.
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID,
                call("register", () -> sdk.registerUser("13900000002", "pw", wrong, GizUserAccountType.GizUserPhone))[0]);
        assertEquals(OK, call("register", () -> sdk.registerUser("13900000002", "pw", code, GizUserAccountType.GizUserPhone))[0]);
    }

    @Test
    public void anonymousUserTransfersAndLogsInByName() {
        // Anonymous login answers through didUserLogin, with the uid at index 1 and the token at
        // index 2.
        Object[] anonymous = call("login", () -> sdk.userLoginAnonymous());
        assertEquals(OK, anonymous[0]);
        // The anonymous token turns the account into the named user bob.
        assertEquals(OK, call("transfer", () -> sdk.transAnonymousUser((String) anonymous[2], "bob", "pw",
                null, GizUserAccountType.GizUserNormal))[0]);
        // Logging in as bob returns the anonymous uid, so the account kept its id.
        assertEquals(anonymous[1], call("login", () -> sdk.userLogin("bob", "pw"))[1]);
    }

    @Test
    public void newPasswordLogsInAndOldDoesNot() {
        // Takes the token, the old password and the new password, in that order.
        assertEquals(OK, call("password", () -> sdk.changeUserPassword(StandIn.token(), "demo123", "new456"))[0]);
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR, call("login", () -> sdk.userLogin("demo", "demo123"))[0]);
        assertEquals(OK, call("login", () -> sdk.userLogin("demo", "new456"))[0]);
    }

    @Test
    public void userInfoShowsTheChangeAndLogoutEndsTheToken() {
        // Saved before logout, because afterwards StandIn.token() reads "", as the assertion below
        // checks.
        String token = StandIn.token();
        GizUserInfo info = new GizUserInfo();
        info.setName("Demo User");
        // Changes the user name to demo2 and sets the profile name in one call.
        assertEquals(OK, call("change", () -> sdk.changeUserInfo(token, "demo2", null, GizUserAccountType.GizUserNormal, info))[0]);
        GizUserInfo shown = (GizUserInfo) call("info", () -> sdk.getUserInfo(token))[1];
        // Joining the two fields checks the name change and the profile change in one assertion.
        assertEquals("demo2 Demo User", shown.getUsername() + " " + shown.getName());

        // userLogout takes the uid, not the token.
        assertEquals(OK, call("logout", () -> sdk.userLogout(StandIn.uid()))[0]);
        assertEquals("", StandIn.token());
        // The saved token, valid before the logout, is now refused.
        assertEquals(GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID, call("info", () -> sdk.getUserInfo(token))[0]);
    }
}
