/*
 * Maps each result constant to the int code it carries, and an int code back to its constant by a
 * linear search over values(). The constants are not declared in code order, so the only order
 * that matters is the success-first rule.
 */
package com.gizwits.gizwifisdk.enumration;

/**
 * Result codes of the SDK and of the daemon's replies. GIZ_SDK_SUCCESS stays first: callers test
 * {@code ordinal() == 0}.
 */
public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS(0),
    GIZ_SDK_PARAM_INVALID(8006),
    GIZ_SDK_CLIENT_NOT_AUTHEN(8033),
    GIZ_SDK_CONNECTION_ERROR(8042),
    GIZ_SDK_DEVICE_DID_INVALID(8021),
    GIZ_SDK_DEVICE_NOT_SUBSCRIBED(8023),
    GIZ_SDK_DEVICE_NOT_BINDED(8024),
    GIZ_SDK_DEVICE_CONFIG_TIMEOUT(8601),
    GIZ_SDK_DEVICE_MAC_INVALID(8602),
    GIZ_OPENAPI_DID_PASSCODE_INVALID(9601),
    GIZ_OPENAPI_BAD_QRCODE_CONTENT(9602),
    GIZ_OPENAPI_DEVICE_NOT_FOUND(9603),
    GIZ_OPENAPI_ONLY_OWNER_CAN_BIND(9604),
    GIZ_OPENAPI_PRODUCT_KEY_INVALID(9605),
    GIZ_SDK_GROUP_ID_INVALID(8701),
    GIZ_OPENAPI_SCHEDULER_NOT_FOUND(9701),
    GIZ_PUSHAPI_DATA_NOT_EXIST(10701),
    GIZ_SDK_APPID_IS_EMPTY(8300),
    GIZ_SDK_START_SUCCESS(8316),
    GIZ_OPENAPI_ONLY_OWNER_CAN_OPERATE(9401),
    GIZ_OPENAPI_CANNOT_SHARE_TO_SELF(9402),
    GIZ_OPENAPI_NOT_FOUND_GUEST(9403),
    GIZ_OPENAPI_NOT_FOUND_SHARING_INFO(9404),
    GIZ_OPENAPI_TOKEN_INVALID(9004),
    GIZ_OPENAPI_USERNAME_PASSWORD_ERROR(9020),
    GIZ_OPENAPI_USERNAME_UNAVALIABLE(9031),
    GIZ_OPENAPI_CODE_INVALID(9032),
    GIZ_OPENAPI_USER_NOT_EXIST(9022);

    /**
     * The numeric code, e.g. 8042 for GIZ_SDK_CONNECTION_ERROR; every constant shown has a
     * distinct one, so valueOf(int) can match at most one.
     */
    private final int result;

    GizWifiErrorCode(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * The constant for a daemon's int code; an unknown code gives null.
     */
    public static GizWifiErrorCode valueOf(int result) {
        // This int overload sits beside the generated valueOf(String), which takes a constant's
        // name. It scans in declaration order and stops at the first match, so valueOf(9004)
        // returns GIZ_OPENAPI_TOKEN_INVALID after checking the 23 constants declared before it.
        for (GizWifiErrorCode code : values()) {
            if (code.result == result) {
                return code;
            }
        }
        // Reached for a code no constant carries, e.g. 1; callers must test for null before
        // calling getResult or name on the result.
        return null;
    }
}
