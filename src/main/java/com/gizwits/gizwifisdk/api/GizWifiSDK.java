package com.gizwits.gizwifisdk.api;

import android.content.Context;

import com.gizwits.gizwifisdk.enumration.GizLogPrintLevel;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.enumration.XPGUserAccountType;
import com.gizwits.gizwifisdk.enumration.XPGWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.XPGWifiGAgentType;
import com.gizwits.gizwifisdk.enumration.XPGWifiThirdAccountType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the SDK. All calls are forwarded to the shared {@link SDKEventManager};
 * results are delivered to the listener set with {@link #setListener(GizWifiSDKListener)}.
 */
public class GizWifiSDK {
	

	/**
	 * This field is static but is set only in the private constructor, which runs once while the
	 * class initializes mInstance. Every instance method therefore talks to the same manager. The
	 * field has no initializer of its own, so declaring it above or below mInstance makes no
	 * difference. An explicit "= null" placed below mInstance would wipe the value the constructor
	 * just stored.
	 */
	private static SDKEventManager mEventHandler;

	//单例模式
	private static final GizWifiSDK mInstance = new GizWifiSDK();

	/**
	 * mInstance is built eagerly when the class initializes, so this always returns the same
	 * object. The lock only serializes callers.
	 */
	public static synchronized GizWifiSDK sharedInstance() {
		return mInstance;
	}

	private GizWifiSDK() {
		// This runs during class initialization, so loading GizWifiSDK already calls
		// SDKEventManager.getInstance(); the manager is not fetched lazily on first use.
		mEventHandler = SDKEventManager.getInstance();

	}




	/**
     * Sets the listener that receives the SDK callbacks.
     *
     * @param listener GizWifiSDKListener Instance 
     */
    public void setListener(GizWifiSDKListener listener){
    	mEventHandler.setListener(listener);
       
    }
    
    /**
     * Starts the SDK with an app ID, optional product keys and cloud service information.
     */
    public void startWithAppID(Context context, String appID, List<String> specialProductKeys, ConcurrentHashMap<String, String> cloudServiceInfo) {
        
        // No app secret is passed and both booleans are false. The last argument is true only in
        // the overloads that take autoSetDeviceDomain.
        mEventHandler.startDaemon(context,appID, null, specialProductKeys, cloudServiceInfo,false,false);
    }

    /**
     * Starts the SDK and chooses whether the device domain is set automatically.
     */
    public void startWithAppID(Context context, String appID, List<String> specialProductKeys, ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        // This differs from the overload with appSecret only in passing a null secret.
        mEventHandler.startDaemon(context,appID, null, specialProductKeys, cloudServiceInfo,autoSetDeviceDomain,true);
    }
    

    /**
     * Starts the SDK with an app ID and app secret and chooses whether the device domain is set automatically.
     */
    public void startWithAppID(Context context, String appID, String appSecret, List<String> specialProductKeys, ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        mEventHandler.startDaemon(context,appID, appSecret, specialProductKeys, cloudServiceInfo,autoSetDeviceDomain,true);
    }
    

    /**
     * Starts the SDK with an app ID only.
     */ 
    public void startWithAppID(Context context, String appID) {
        
        // This is the same call as the four-argument form with null product keys and null cloud
        // service info: no secret, and both flags false.
        mEventHandler.startDaemon(context,appID, null, null, null,false,false);
    }
    
        
    /**
     * Whether to disable LAN function.
     * @param disabled true: disable, false: normal
     */
    public void disableLAN(boolean disabled) {
        mEventHandler.disableLAN(disabled);
    }
    
    /**
     * Get SDK version number
     * 
     * @return version number
     */
    public String getVersion() {
        // This is read statically from SDKEventManager, not through mEventHandler.
        return SDKEventManager.getVersion();
    }

    private String getDaemonVersion(){
        return  Constant.DaemonVersion;
    }
    
    /**
     * Sets the log level printed to the console.
     * @param logLevel level
     */
    public void setLogLevel(GizLogPrintLevel logLevel) {
        // Passing false means this overload never asks for the log to be written to the SD card.
        mEventHandler.setLogLevel(logLevel,false);
    }
    /**
     * Sets the log level and whether the log is also written to the SD card.
     * @param logLevel level
     * @param writeSDCard true to write the log to the SD card
     */
    public void setLogLevel(GizLogPrintLevel logLevel, boolean writeSDCard) {
        // Only this overload lets the caller turn on writing to the SD card.
        mEventHandler.setLogLevel(logLevel,writeSDCard);
    }
    
    /**
     * Configures the device's network.
     * 
     * @param ssid router SSID
     * @param key router password
     * @param mode configure mode
     * @param softAPSSIDPrefix SSID prefix of the device in SoftAP mode
     * @param timeout timeout
     * @param types GAgent types of the devices to configure
     */
    public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix, int timeout, List<GizWifiGAgentType> types){
        mEventHandler.setDeviceOnboarding(ssid,key,mode,softAPSSIDPrefix,timeout,types);
    }
    
    /**
     * @deprecated Use {@link #setDeviceOnboarding(String, String, GizWifiConfigureMode, String, int, List)}.
     * The old mode and GAgent types are mapped to the new enums; unknown types are skipped.
     */ 
    public void setDeviceWifi(String ssid, String key, XPGWifiConfigureMode mode, String softAPSSIDPrefix, int timeout, List<XPGWifiGAgentType> types) {
        // The start and end lines bracket the forwarded call, here and in the other deprecated
        // methods. If that call throws, the end line is never logged.
        SDKLog.d("Start => <deprecated>");
        // Any mode other than SoftAP, null included, falls back to AirLink.
        GizWifiConfigureMode gizMode = GizWifiConfigureMode.GizWifiAirLink;
        if(mode == XPGWifiConfigureMode.XPGWifiConfigureModeSoftAP){
            gizMode =GizWifiConfigureMode.GizWifiSoftAP;
        }
        // A null types list stays null for setDeviceOnboarding rather than becoming an empty list.
        List<GizWifiGAgentType> gizTypes = null;
        if(types != null){
            gizTypes = new ArrayList<GizWifiGAgentType>();
            // Order and duplicates are kept. Null entries and types with no branch here are
            // dropped, so a non-empty input can still give an empty list. For example, [ESP, null,
            // HF] becomes [GizGAgentESP, GizGAgentHF].
            for (XPGWifiGAgentType type : types) {
                if (type == XPGWifiGAgentType.XPGWifiGAgentTypeMXCHIP) {
                    gizTypes.add(GizWifiGAgentType.GizGAgentMXCHIP);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeHF){
                    gizTypes.add(GizWifiGAgentType.GizGAgentHF);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeESP){
                    gizTypes.add(GizWifiGAgentType.GizGAgentESP);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeWM){
                    gizTypes.add(GizWifiGAgentType.GizGAgentWM);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeRTK){
                    gizTypes.add(GizWifiGAgentType.GizGAgentRTK);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeFSK){
                    gizTypes.add(GizWifiGAgentType.GizGAgentFSK);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeBL){
                    gizTypes.add(GizWifiGAgentType.GizGAgentBL);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeQCA){
                    gizTypes.add(GizWifiGAgentType.GizGAgentQCA);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeTI){
                    gizTypes.add(GizWifiGAgentType.GizGAgentTI);
                }else if(type == XPGWifiGAgentType.XPGWifiGAgentTypeMXCHIP3){
                    gizTypes.add(GizWifiGAgentType.GizGAgentMXCHIP3);
                }
            }
        }
        
        
        setDeviceOnboarding(ssid, key, gizMode, softAPSSIDPrefix, timeout, gizTypes);
        SDKLog.d("End <= <deprecated>");
    }
    
    /**
     * Gets the Wi-Fi SSID list.
     */
    public void getSSIDList() {
        mEventHandler.getSSIDList();
    }

    /**
     * Gets the devices bound to the user.
     * 
     * @param uid The user ID
     * @param token User Token
     * @param specialProductKey product keys used to filter the devices
     */
    public void getBoundDevices(String uid, String token, List<String> specialProductKey) {
        mEventHandler.getBoundDevices(uid, token, specialProductKey);
    }

    /**
     * @deprecated
     * @param productKey product key
     */
    public void updateDeviceFromServer(String productKey){
        SDKLog.d("Start => <deprecated>");
        
       mEventHandler.updateDeviceFromServer(productKey);
        SDKLog.d("End <= <deprecated>");
    }
    
    /**
     * @deprecated
     * @param uid The user ID
     * @param token User Token
     * @param did device ID
     * @param passCode pass code
     * @param remark remark
     */
    public void bindDevice(String uid, String token, String did, String passCode, String remark) {
        SDKLog.d("Start => <deprecated>");
        mEventHandler.bindDevice(uid,token,did,passCode,remark);
        SDKLog.d("End <= <deprecated>");
    }

    /**
     * Binds a device by its mac address and product.
     *
     * @param uid The user ID
     * @param token User Token
     * @param mac The mac address of the device to be bound
     * @param productKey product key
     * @param productSecret product secret
     */
    public void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret){
        mEventHandler.bindRemoteDevice(uid,token,mac,productKey,productSecret);
    }
    
    /**
     * @deprecated Use {@link #unbindDevice(String, String, String)}; passCode is ignored.
     * @param uid The user ID
     * @param token User Token
     * @param did device ID
     * @param passCode ignored
     */
	public void unbindDevice(String uid, String token, String did, String passCode) {
    	SDKLog.d("Start => <deprecated>");
        mEventHandler.unbindDevice(uid, token, did);
        SDKLog.d("End <= <deprecated>");
    }
    
    /**
     * Unbinds a device bound to the current user.
     * @param uid The user ID
     * @param token User Token
     * @param did device ID
     */
    public void unbindDevice(String uid, String token, String did) {
        mEventHandler.unbindDevice(uid, token, did);
    }

    /**
     * Binds a device by the content of its QR code.
     * @param uid The user ID
     * @param token User Token
     * @param QRContent content of the QR code
     */
    public void bindDeviceByQRCode(String uid, String token, String QRContent) {
        mEventHandler.bindDeviceByQRCode(uid, token, QRContent);
    }
    
 
    
    
    /**
     * Ask cloud to send captcha code
     * @param appSecret app secret
     */
    public void getCaptchaCode(String appSecret){
        mEventHandler.getCaptchaCode(appSecret);
    }

    /**
     * Request sending phone verification code, that is send SMS
     * @param token token
     * @param captchaId ID of the captcha image
     * @param captchaCode Captcha code
     * @param phone the phone number
     */
    public void requestSendPhoneSMSCode(String token, String captchaId, String captchaCode, String phone) {
        mEventHandler.requestSendPhoneSMSCode(token,captchaId,captchaCode,phone);
    }

    /**
     * Request sending phone verification code with the app secret
     * @param appSecret app secret
     * @param phone the phone number
     */
    public void requestSendPhoneSMSCode(String appSecret, String phone) {
        mEventHandler.requestSendPhoneSMSCode(appSecret,phone);
    }


    /**
     * Verify the phone verification code.
     * @param token token
     * @param phoneCode the phone verify code
     * @param phone the phone number
     */
    public void verifyPhoneSMSCode(String token, String phoneCode, String phone) {
        mEventHandler.verifyPhoneSMSCode(token,phoneCode,phone);
    }

    

    
    
    /**
     * Registers a user of the given account type.
     *@param username user name, phone or email
     *@param password password
     *@param code verification code
     *@param accountType user account type
     */ 
    public void registerUser(String username, String password, String code, GizUserAccountType accountType) {
        mEventHandler.registerUser(username, password, code, accountType);
    }

    /**
     * @deprecated Use {@link #registerUser(String, String, String, GizUserAccountType)}.
     * @param userName user name
     * @param password password
     */
    public void registerUser(String userName, String password) {
        SDKLog.d("Start => <deprecated>");
        // The plain form registers a normal account with no verification code.
        registerUser(userName, password, null,GizUserAccountType.GizUserNormal);
        SDKLog.d("End <= <deprecated>");
    }
    

    /**
     * @deprecated Use {@link #registerUser(String, String, String, GizUserAccountType)}.
     * @param phone phone
     * @param password password
     * @param code verification code
     */
    public void registerUserByPhoneAndCode(String phone, String password, String code){
    	SDKLog.d("Start => <deprecated>");
        // A phone registration keeps the code, unlike the email form, which sends null.
        registerUser(phone, password, code, GizUserAccountType.GizUserPhone);
        SDKLog.d("End <= <deprecated>");
    }
    /**
     * @deprecated Use {@link #registerUser(String, String, String, GizUserAccountType)}.
     * @param email the email address
     * @param password password
     */
    public void registerUserByEmail(String email, String password) {
    	SDKLog.d("Start => <deprecated>");
        registerUser(email, password, null, GizUserAccountType.GizUserEmail);
        SDKLog.d("End <= <deprecated>");
    }


    
    /**
     * Logs in as an anonymous user.
     */
    public void userLoginAnonymous() {
        mEventHandler.userLoginAnonymous();
    }

    
    /**
     * Logs in with user name and password.
     * @param username user name
     * @param password password
     */
    public void userLogin(String username, String password) {
        mEventHandler.userLogin(username, password);
    }

    /**
     * @deprecated Use {@link #userLogin(String, String)}.
     * @param userName user name
     * @param password password
     */
    public void userLoginWithUserName(String userName, String password) {
    	SDKLog.d("Start => <deprecated>");
        userLogin(userName, password);
        SDKLog.d("End <= <deprecated>");
    }

    /**
     * Logs in with a third-party account.
     * @param thirdAccountType type of the third-party account
     * @param uid third-party id
     * @param token third-party token
     */
    public void loginWithThirdAccount(GizThirdAccountType thirdAccountType, String uid, String token) {
        mEventHandler.loginWithThirdAccountType(thirdAccountType,uid,token);
    }

    /**
     * @deprecated Use {@link #loginWithThirdAccount(GizThirdAccountType, String, String)}.
     * @param thirdAccountType type of the third-party account
     * @param uid third-party id
     * @param token third-party token
     */
    public void loginWithThirdAccountType(XPGWifiThirdAccountType thirdAccountType, String uid, String token) {
    	SDKLog.d("Start => <deprecated>");
        
        GizThirdAccountType gizThirdAccountType = null;
        // A null thirdAccountType makes this switch throw NullPointerException after the start
        // line is logged and before the end line. Any constant other than the three listed leaves
        // gizThirdAccountType null, and that null is passed on to loginWithThirdAccount.
        switch (thirdAccountType) {
        case XPGWifiThirdAccountTypeBAIDU:
            gizThirdAccountType = GizThirdAccountType.GizThirdBAIDU;
            break;
        case XPGWifiThirdAccountTypeQQ:
            gizThirdAccountType = GizThirdAccountType.GizThirdQQ;
            break;
        case XPGWifiThirdAccountTypeSINA:
            gizThirdAccountType = GizThirdAccountType.GizThirdSINA;
            break;
        }
        
        loginWithThirdAccount(gizThirdAccountType,uid,token);
        SDKLog.d("End <= <deprecated>");
    }
    

    
    /**
     * Changes the password of the logged in user.
     *
     * @param token       The token of the current user.
     * @param oldPassword The original password.
     * @param newPassword The new password.
     */
    public void changeUserPassword(String token, String oldPassword, String newPassword) {
        mEventHandler.changeUserPassword(token,oldPassword,newPassword);
    }

    
    
    /**
     * Resets the password of a user.
     *
     * @param username        phone number/email
     * @param code            verify code
     * @param newPassword     new password
     * @param accountType     user account type
     */
    public void resetPassword(String username, String code, String newPassword, GizUserAccountType accountType) {
        mEventHandler.resetUserPassword(username,code,newPassword,accountType);
    }

    
    

    /**
     * @deprecated Use {@link #resetPassword(String, String, String, GizUserAccountType)}.
     * @param phone           phone number
     * @param code            verify code
     * @param newPassword     new password
     */
    public void changeUserPasswordByCode(String phone, String code, String newPassword) {
    	SDKLog.d("Start => <deprecated>");

        // The phone number is used as the user name and the account type is fixed to phone.
        resetPassword(phone, code, newPassword,GizUserAccountType.GizUserPhone);
        SDKLog.d("End <= <deprecated>");
    }

    /**
     * @deprecated Use {@link #resetPassword(String, String, String, GizUserAccountType)}.
     * @param email           user email address
     */
    public void changeUserPasswordByEmail(String email) {
    	SDKLog.d("Start => <deprecated>");

        // Only the email address is supplied; the code is null and the new password is empty.
        resetPassword(email, null,"", GizUserAccountType.GizUserEmail);
        SDKLog.d("End <= <deprecated>");
    }


    
    /**
     * Changes the user's account or additional information.
     *
     * @param token          user token
     * @param username       new user name
     * @param code           verify code
     * @param accountType    user account type
     * @param additionalInfo additional user information
     */
    public void changeUserInfo(String token, String username, String code, GizUserAccountType accountType, GizUserInfo additionalInfo) {
        mEventHandler.changeUserInfo(token,username,code,accountType,additionalInfo);
    }


    /**
     * @deprecated Use {@link #changeUserInfo(String, String, String, GizUserAccountType, GizUserInfo)}.
     * @param token          user token
     * @param username       new user name
     * @param code           verify code
     * @param accountType    user account type
     * @param additionalInfo additional user information
     */
    public void changeUserInfo(String token, String username, String code, XPGUserAccountType accountType, GizUserInfo additionalInfo) {
    	SDKLog.d("Start => <deprecated>");
        
        GizUserAccountType gizAccountType = null;
        // The same rules apply to accountType. A null value throws NullPointerException from the
        // switch. A constant other than Email, Normal or Phone forwards a null GizUserAccountType
        // to changeUserInfo.
        switch (accountType) {
            case Email:
                gizAccountType = GizUserAccountType.GizUserEmail;
                break;
            case Normal:
                gizAccountType = GizUserAccountType.GizUserNormal;
                break;
            case Phone:
                gizAccountType = GizUserAccountType.GizUserPhone;
                break;
        }
        changeUserInfo(token, username,code,gizAccountType,additionalInfo);
        SDKLog.d("End <= <deprecated>");
    }
    
    /**
     * Transfers the current anonymous user into a user of another type.
     *
     * @param token           Current user's token.
     * @param username        User name (email address or phone).
     * @param password        password.
     * @param code            verify code
     * @param accountType     Account type.
     */
    public void transAnonymousUser(String token, String username, String password, String code, GizUserAccountType accountType) {
        mEventHandler.transAnonymousUser(token, username,password,code,accountType);
    }

    /**
     * @deprecated Use {@link #transAnonymousUser(String, String, String, String, GizUserAccountType)}.
     * @param token    token
     * @param userName user name
     * @param password password
     */
    public void transAnonymousUserToNormalUser(String token, String userName, String password) {
    	SDKLog.d("Start => <deprecated>");
        
        // Conversion to a normal user carries no verification code.
        transAnonymousUser(token, userName, password, null, GizUserAccountType.GizUserNormal);
        SDKLog.d("End <= <deprecated>");
    }
    
    
    /**
     * @deprecated Use {@link #transAnonymousUser(String, String, String, String, GizUserAccountType)}.
     * @param token    token
     * @param userName phone number
     * @param password password
     * @param code     verify code
     */
    public void transAnonymousUserToPhoneUser(String token, String userName, String password, String code){
    	SDKLog.d("Start => <deprecated>");
    	
        // Conversion to a phone user is the only deprecated transfer that forwards a code.
        transAnonymousUser(token, userName, password, code, GizUserAccountType.GizUserPhone);
        SDKLog.d("End <= <deprecated>");
    }
    
    
    
    /**
     * 获取分组信息
     * @param uid 用户ID
     * @param token 用户Token
     * @param specialProductKeys product keys used to filter the groups
     */
    public void getGroups(String uid, String token, List<String> specialProductKeys) {
        mEventHandler.getGroups(uid,token,specialProductKeys);
    }

    
    /**
     * @param uid            user ID
     * @param token          user Token
     * @param productKey     product key of group type
     * @param groupName      group name
     * @param specialDevices devices which will be added to group
     */ 
    public void addGroup(String uid, String token, String productKey, String groupName, List<ConcurrentHashMap<String, String>> specialDevices) {
        mEventHandler.addGroup(uid,token,productKey,groupName,specialDevices);
    }


   /**
     * @param uid   user ID
     * @param token user Token
     * @param gid   group ID
     */
    public void removeGroup(String uid, String token, String gid) {
        mEventHandler.removeGroup(uid,token,gid);
    }


    /**
     * @param uid            user ID
     * @param token          user Token
     * @param gid            group ID
     * @param groupName      new group name
     * @param specialDevices members of the group
     */ 
    public void editGroup(String uid, String token, String gid, String groupName, List<ConcurrentHashMap<String, String>> specialDevices) {
        mEventHandler.editGroup(uid,token,gid,groupName,specialDevices);
    }



    /**
     * Sets the domains and ports of the OpenAPI and site services.
     * @param openAPIDomain The OpenAPI domain.
     * @param openAPIPort The OpenAPI port.
     * @param siteDomain The site domain.
     * @param sitePort The site port.
     */ 
    public void setCloudService(String openAPIDomain, int openAPIPort, String siteDomain, int sitePort) {
        mEventHandler.setCloudService(openAPIDomain, openAPIPort, siteDomain, sitePort);
    }


	/**
	 * Sets the cloud service information from a map.
	 * @param cloudServiceInfo cloud service information
	 */
	public void setCloudService(ConcurrentHashMap<String, String> cloudServiceInfo) {
	    mEventHandler.setCloudService(cloudServiceInfo);
	}
	
    /**
     * Gets the current cloud service information.
     */
    public void getCurrentCloudService(){
        mEventHandler.getCurrentCloudService();
    }
    
    /**
     * 获取用户信息
     * @param token user Token
     */
    public void getUserInfo(String token) {
        mEventHandler.getUserInfo(token);
    }

    /**
     * Get the list of devices
     *
     * @return  device list
     */
    public List<GizWifiDevice> getDeviceList() {
        return mEventHandler.getDeviceList();
    }

    /**
     * Get the list of groups
     *
     * @return  group list
     */
    public List<GizWifiGroup> getGroupList() {
        return  mEventHandler.getGroupList();
    }
    
    /**
     * @deprecated
     * Logs out the user.
     * @param uid 用户ID.
     */
    public void userLogout(String uid) {
    	SDKLog.d("Start => <deprecated>");
        
        mEventHandler.userLogout(uid);
        SDKLog.d("End <= <deprecated>");
    }
    
    
    
    /**
     * @deprecated
     * Binds the push channel ID.
     *
     * @param token     User token.
     * @param channelID channel ID of push.
     * @param pushType  push service type.
     */
    public void channelIDBind(String token, String channelID, GizPushType pushType) {
    	SDKLog.d("Start => <deprecated>");
        
        mEventHandler.channelIDBind(token, channelID,pushType);
        SDKLog.d("End <= <deprecated>");
    }

    /**
     * @deprecated
     * Binds the push channel ID with an alias.
     *
     * @param token     User token.
     * @param channelID channel ID of push.
     * @param alias     alias
     * @param pushType  push service type.
     */
    public void channelIDBind(String token, String channelID, String alias, GizPushType pushType) {
    	SDKLog.d("Start => <deprecated>");
        
        mEventHandler.channelIDBind(token, channelID,alias,pushType);
        SDKLog.d("End <= <deprecated>");
    }


    /**
     * @deprecated
     * Unbinds the push channel ID.
     * @param token     User token.
     * @param channelID channel ID.
     */
    public void channelIDUnBind(String token, String channelID) {
    	SDKLog.d("Start => <deprecated>");
        
        mEventHandler.channelIDUnBind(token,channelID);
        SDKLog.d("End <= <deprecated>");
    }
    
    
    /**
     * Create scheduler
     *
     * @param token         user token
     * @param schedulerInfo scheduler data
     */
    public void createScheduler(String token, GizDeviceScheduler schedulerInfo) {
        mEventHandler.createScheduler(token, schedulerInfo);
    }
    
    /**
     * Get all schedulers of a user
     *
     * @param token         user token
     */
    public void getSchedulers(String token) {
        mEventHandler.getSchedulers(token);
    }

    /**
     * Delete a scheduler
     * @param token       user token
     * @param sid         Scheduler id
     */
    public void deleteScheduler(String token, String sid) {
        mEventHandler.deleteScheduler(token, sid);
    }

    /**
     * Query the status of a scheduler.
     * @param token       user token
     * @param sid         Scheduler id
     */
    public void getSchedulerStatus(String token, String sid) {
        mEventHandler.getSchedulerStatus(token, sid);
    }

    /**
     * Gets the devices whose server information can be set.
     */
    public void getDevicesToSetServerInfo() {
        mEventHandler.getDevicesToSetServerInfo();
    }

    /**
     * Sets the server domain of a device.
     *
     * @param domain  server domain
     * @param mac     device mac address
     */
    public void setDeviceServerInfo(String domain, String mac) {
        mEventHandler.setDeviceServerInfo(domain,mac);
    }


}
