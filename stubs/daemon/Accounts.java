/*
 * Answers the account commands against the in-memory state. answer first resolves the caller's
 * user from the request token, then switches on the command number, fills the ack and returns an
 * error code. login covers anonymous and third-party sign-ins, and DaemonStandIn.login opens the
 * session for both. Users are JSON objects added to the state's "users" array. One static counter
 * numbers both uids and captcha ids, so the two share a single sequence. A captcha is removed on
 * its first check, while an SMS code stays stored after it is used. Any command the switch does
 * not list gets the user-info answer.
 */
package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the daemon's account calls (part of DaemonStandIn): users with a user name, phone
 * or email, anonymous and third-party users. SMS codes, captcha codes and reset mails are 'sent'
 * by printing them to the console, as a gateway would; the codes are kept and checked.
 */
class Accounts {

    private static int ids;
    private static final Random random = new Random();

    static GizWifiErrorCode answer(DaemonStandIn d, DaemonStandIn.Client c, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        JSONObject user = d.userOf(req.optString("token"));
        String username = req.optString("username");
        String type = req.optString("accountType");
        switch (cmd) {
            case 1049: // USER_LOGOUT
                if (user == null || !user.getString("uid").equals(req.optString("uid"))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                }
                d.state.getJSONObject("tokens").remove(req.getString("token"));
                c.uid = null;
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1053: // USER_REGISTER
                if (taken(d, username)) {
                    return GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE;
                }
                if (!codeOk(d, type, username, req.optString("code"))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
                }
                return d.login(c, account(newUser(d), username, req.optString("password"), type), ack);
            case 1055: // RESET_USER_PASSWORD
                JSONObject owner = d.find("users", fieldOf(type), username);
                if (owner == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST;
                }
                if ("GizUserEmail".equals(type)) {
                    System.out.println("stand-in: mail to " + username + ": reset your password at http://"
                            + d.state.getJSONObject("cloudService").getString("siteDomain") + "/reset/" + owner.getString("uid"));
                    return GizWifiErrorCode.GIZ_SDK_SUCCESS;
                }
                if (!"GizUserPhone".equals(type)) {
                    return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
                }
                if (!codeOk(d, type, username, req.optString("code"))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
                }
                owner.put("password", req.optString("newPassword"));
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1057: // CHANGE_USER_PASSWORD
                if (user == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                }
                if (!user.getString("password").equals(req.optString("oldPassword"))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR;
                }
                user.put("password", req.optString("newPassword"));
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1059: // CHANGE_USER_INFO
                if (user == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                }
                if (!username.isEmpty()) {
                    if (taken(d, username)) {
                        return GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE;
                    }
                    if (!codeOk(d, type, username, req.optString("code"))) {
                        return GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
                    }
                    user.put(fieldOf(type), username);
                }
                for (String key : new String[]{"name", "remark"}) {
                    if (req.has(key)) {
                        user.put(key, req.getString(key));
                    }
                }
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1061: // ANONYMOUS_USER_TRANSFER: the user keeps its uid, and so its devices
                if (user == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                }
                if (taken(d, username)) {
                    return GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE;
                }
                if (!codeOk(d, type, username, req.optString("code"))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
                }
                account(user, username, req.optString("password"), type);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1063: // GET_CAPTCHA_CODE
                String id = "captcha-" + (++ids);
                String captcha = String.format("%04d", random.nextInt(10000));
                map(d, "captchas").put(id, captcha);
                System.out.println("stand-in: captcha " + id + " shows " + captcha);
                ack.put("token", "app-token-" + id);
                ack.put("captchaId", id);
                ack.put("captchaURL", "http://" + d.state.getJSONObject("cloudService").getString("siteDomain") + "/captcha/" + id + ".png");
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1065: // REQUEST_SMS_CODE, with a captcha
                if (!req.optString("captchaCode").equals(map(d, "captchas").remove(req.optString("captchaId")))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
                }
                ack.put("token", req.optString("token"));
                // the SMS goes as for NEW_REQUEST_SMS_CODE
            case 1071: // NEW_REQUEST_SMS_CODE
                String code = String.format("%06d", random.nextInt(1000000));
                map(d, "smsCodes").put(req.getString("phone"), code);
                System.out.println("stand-in: SMS to " + req.getString("phone") + ": your code is " + code);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1067: // VERIFY_SMS_CODE
                return codeOk(d, "GizUserPhone", req.optString("phone"), req.optString("phoneCode"))
                        ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
            default: // GET_USER_INFO
                if (user == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                }
                JSONObject info = new JSONObject(user.toString());
                info.remove("password");
                ack.put("userInfo", info);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
    }

    /** USER_LOGIN of an anonymous user (a new one each time) or of a third-party account. */
    static GizWifiErrorCode login(DaemonStandIn d, DaemonStandIn.Client c, JSONObject req, JSONObject ack) throws JSONException {
        String third = req.optString("thirdAccountType") + ":" + req.optString("thirdUid");
        boolean isThird = req.getString("loginType").equals("third");
        JSONObject user = isThird ? d.find("users", "third", third) : null;
        if (user == null) {
            user = newUser(d);
            if (isThird) {
                user.put("third", third);
            }
        }
        return d.login(c, user, ack);
    }

    /** A user with no name yet, and a password that no one knows. */
    private static JSONObject newUser(DaemonStandIn d) throws JSONException {
        JSONObject user = new JSONObject().put("uid", "uid-" + (++ids)).put("password", UUID.randomUUID().toString());
        d.state.getJSONArray("users").put(user);
        return user;
    }

    /** A phone or email account's user name is its phone or email too. */
    private static JSONObject account(JSONObject user, String username, String password, String type) throws JSONException {
        user.put("username", username).put("password", password).put(fieldOf(type), username);
        return user;
    }

    private static String fieldOf(String type) {
        return "GizUserPhone".equals(type) ? "phone" : "GizUserEmail".equals(type) ? "email" : "username";
    }

    private static boolean taken(DaemonStandIn d, String name) throws JSONException {
        return d.find("users", "username", name) != null || d.find("users", "phone", name) != null
                || d.find("users", "email", name) != null;
    }

    /** Only a phone account needs the SMS code last sent to that phone. */
    private static boolean codeOk(DaemonStandIn d, String type, String phone, String code) throws JSONException {
        return !"GizUserPhone".equals(type) || code.equals(map(d, "smsCodes").optString(phone, null));
    }

    private static JSONObject map(DaemonStandIn d, String name) throws JSONException {
        if (!d.state.has(name)) {
            d.state.put(name, new JSONObject());
        }
        return d.state.getJSONObject(name);
    }
}
