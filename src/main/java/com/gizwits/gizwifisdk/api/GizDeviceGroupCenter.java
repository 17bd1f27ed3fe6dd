/*
 * Keeps a local list of device groups and forwards group add, edit, remove and list requests as
 * JSON to the daemon through MessageHandler. Each public request first checks the handshake flag
 * and the owner, and on failure reports at once through the listener with an empty list. Replies
 * arrive later as JSON strings in MSG_RECV messages on the main-looper handler, which parses them
 * by cmd. The list replies rebuild the shared mygrouplist and pass it to the single static
 * listener. That listener is also what lets reply processing happen at all.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceGroupCenterListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备分组管理器
 */
public class GizDeviceGroupCenter {

	/**
	 * Only one listener exists for the whole process, and setListener replaces it. While it is
	 * null, the handler skips replies entirely, so mygrouplist is not refreshed either.
	 */
	private static GizDeviceGroupCenterListener mListener;

	/** 接收报文消息 */
	private static final int MSG_RECV = 5;

// 维护本地分组列表
static	List<GizDeviceGroup> mygrouplist = new ArrayList<GizDeviceGroup>();
	/**
	 * Bound to the main looper, so every reply callback runs on the main thread. Callbacks for
	 * rejected requests run on the caller's thread instead.
	 */
	static Handler schedulerHan = new Handler(Looper.getMainLooper()) {

		// These fields persist across messages and are assigned only when a reply carries the key.
		// A reply without "mac" looks up the owner with the mac from an earlier reply.
		String mac;
		String did;
		String productKey;
		String groupID;
		// Set anew for each reply: one without errorCode counts as 0.
		int errorCode;

		public void handleMessage(Message msg) {
			int sn;
			String jsonStr;
			JSONObject obj;
			int cmd;
			switch (msg.what) {
			case MSG_RECV:
				// demo收到的报文
				jsonStr = (String) msg.obj;
				try {
					obj = new JSONObject(jsonStr);
					// The cmd value is read with getString and then parsed. A non-numeric cmd
					// throws NumberFormatException, which is only printed, so the message is
					// dropped.
					cmd = Integer.parseInt(obj.getString("cmd"));
					// For example, a hypothetical cmd of 1024 with "sn":"7" gives sn 7, and
					// without "sn" it gives 1024. Any cmd above 2000 always uses cmd itself.
					if (cmd > 2000) {
						sn = cmd;
					} else {
						if (obj.has("sn")) {

							sn = Integer.parseInt(obj.getString("sn"));
						} else {
							sn = cmd;
						}
					}

					if (mListener != null) {

						handleReply(cmd, obj, mListener, sn);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 按命令号处理报文并回调监听
		 */
		private void handleReply(int cmd, JSONObject obj,
				GizDeviceGroupCenterListener mListener, int sn) {
			// Reset before each reply so that an errorCode left from a previous message never
			// leaks into one that has none.
			errorCode = 0;
			switch (cmd) {

			//添加分组结果
			case Constant.ADD_GROUP_ACK:
				try {
					if (obj.has("errorCode")) {
						errorCode = obj.getInt("errorCode");
					}
					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					if (obj.has("groupID")) {
						groupID = obj.getString("groupID");
					}

					// May be null when mac or productKey is empty or no device in the SDK list
					// matches. The callback then receives a null owner.
					GizWifiDevice groupOwner = getMyOwnerDevice(mac, productKey);

					// The listener is called only when errorCode is non-zero. After a success the
					// owner's list comes with the 2021 push.
					if (errorCode != 0) {
						OnDidUpdateGroups(groupOwner,GizWifiErrorCode.valueOf(errorCode),mygrouplist);
					}

				} catch (JSONException e) {
					// If a field has the wrong type, the exception ends this branch before the
					// callback, so the listener hears nothing.
					e.printStackTrace();
				}
				break;

			//更新分组结果
			case Constant.EDIT_GROUP_ACK:
				try {
					if (obj.has("errorCode")) {
						errorCode = obj.getInt("errorCode");
					}
					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					if (obj.has("groupID")) {
						groupID = obj.getString("groupID");
					}
					GizWifiDevice groupOwner = getMyOwnerDevice(mac, productKey);
					if (errorCode != 0) {
						OnDidUpdateGroups(groupOwner,GizWifiErrorCode.valueOf(errorCode),mygrouplist);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			//移除分组结果
			case Constant.REMOVE_GROUP_ACK:
				try {
					if (obj.has("errorCode")) {
						errorCode = obj.getInt("errorCode");
					}
					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					if (obj.has("groupID")) {
						groupID = obj.getString("groupID");
					}
					GizWifiDevice groupOwner = getMyOwnerDevice(mac, productKey);

					if (errorCode != 0) {
						OnDidUpdateGroups(groupOwner,GizWifiErrorCode.valueOf(errorCode),mygrouplist);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			//更新分组列表结果
			case Constant.UPDATE_GROUPS_ACK:
				try {
					if (obj.has("errorCode")) {
						errorCode = obj.getInt("errorCode");
					}
					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					if (obj.has("groups")) {
						JSONArray groups = obj.getJSONArray("groups");
						// The list is cleared only when "groups" is present. A reply without it
						// hands the listener the previous contents unchanged.
						mygrouplist.clear();
						for (int i = 0; i < groups.length(); i++) {
							JSONObject mygroup = (JSONObject) groups.get(i);
							// Entries are merged by groupID, so two array entries with the same ID
							// end up as one group, with the later entry's type and name.
							synchronizedMyGroupList(mygroup);
						}
					}
					GizWifiDevice groupOwner = getMyOwnerDevice(mac, productKey);

					// A list, this reply or the 2021 push, reaches the listener on success as
					// well as on error.
					OnDidUpdateGroups(groupOwner,GizWifiErrorCode.valueOf(errorCode),mygrouplist);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//分组列表报文
			case Constant.GROUP_LIST_UPDATED:
				try {
					if (obj.has("errorCode")) {
						errorCode = obj.getInt("errorCode");
					}
					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					if (obj.has("groups")) {
						JSONArray groups = obj.getJSONArray("groups");
						mygrouplist.clear();
						for (int i = 0; i < groups.length(); i++) {
							JSONObject mygroup = (JSONObject) groups.get(i);
							synchronizedMyGroupList(mygroup);
						}
					}
					GizWifiDevice groupOwner = getMyOwnerDevice(mac, productKey);

					OnDidUpdateGroups(groupOwner,GizWifiErrorCode.valueOf(errorCode),mygrouplist);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		/**
		 * 同步分组
		 */
		private void synchronizedMyGroupList(JSONObject mygroup) {
			// Missing fields default to the empty string. All entries without groupID therefore
			// share the ID "" and merge into one group.
			try {
				String groupID = "";
				String groupType = "";
				String groupName ="";
				
				if (mygroup.has("groupID")) {
					groupID = mygroup.getString("groupID");
				}
				if (mygroup.has("groupType")) {					
					groupType = mygroup.getString("groupType");
				}
				if (mygroup.has("groupName")) {					
					groupName = mygroup.getString("groupName");
				}
			
				
				boolean ishas = false;
				// The loop does not break, so every existing entry with this ID is updated, and
				// only an unmatched ID appends a new group.
				for (GizDeviceGroup gizDeviceGroup : mygrouplist) {
					if (groupID.equals(gizDeviceGroup.getGroupID())) {
						
						gizDeviceGroup.setGroupType(groupType);
						gizDeviceGroup.setGroupName(groupName);
						ishas = true;
					} 
				}
				if (!ishas) {
					GizDeviceGroup group =new GizDeviceGroup();
					group.setGroupID(groupID);
					group.setGroupName(groupName);
					group.setGroupType(groupType);
					mygrouplist.add(group);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	/** 设置监听 */
	public static void setListener(GizDeviceGroupCenterListener listener) {

		// Can be called at any time. Replies that arrive before a non-null listener is set are
		// discarded.
		mListener = listener;
	}

	private static void sendToDaemon(JSONObject obj) {
		// Only serializes and hands off the request. Any result comes back asynchronously through
		// MSG_RECV.
		MessageHandler.getSingleInstance().send(obj.toString());
	}

	/**
	 * Logs before and after the call. When no listener is set, only the logging happens and the
	 * result is lost.
	 */
	private static void OnDidUpdateGroups(GizWifiDevice groupOwner,
			GizWifiErrorCode result, List<GizDeviceGroup> groupList) {

		// 回调监听
		SDKLog.d("Ready to callback, listener: "
				+ (mListener == null ? "null" : mListener));
		SDKLog.d("Callback begin, result: " + result.name());
		if (mListener != null) {

			mListener.didUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("Callback end");
		}
	}

	/**
	 * 添加一个设备分组。出错时通过{@link GizDeviceGroupCenterListener#didUpdateGroups(GizWifiDevice, GizWifiErrorCode, List) didUpdateGroups}回调；成功后负责人的分组列表随推送经同一回调送达。
	 * 
	 * @param groupOwner
	 *            分组负责人
	 * @param groupType
	 *            分组类型
	 * @param groupName
	 *            分组名称
	 * @param groupDevices
	 *            分组设备列表
	 * @see GizDeviceGroupCenterListener
	 */
	public static void addGroup(GizWifiDevice groupOwner, String groupType,
			String groupName, List<String> groupDevices) {

		// Reports errors synchronously and returns. Otherwise it builds and sends the request, and
		// no callback happens until a reply arrives.
		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		// The handshake check comes before the owner check. An unauthenticated call with a null
		// owner therefore reports GIZ_SDK_CLIENT_NOT_AUTHEN.
		if (!Constant.ishandshake) {
			// 未完成握手
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			// Error paths pass a fresh empty list, not mygrouplist, so the cached groups are left
			// untouched.
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		if (groupOwner == null) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		// A new sequence number is put in the request. The reply's sn is derived separately in
		// handleMessage.
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.ADD_GROUP);
			obj.put("sn", sn);
			obj.put("mac", groupOwner.getMacAddress());
			obj.put("did", groupOwner.getDid());
			obj.put("productKey", groupOwner.getProductKey());
			obj.put("groupType", groupType);
			obj.put("groupName", groupName);

			// The groupDevices key is left out entirely when the list is null or empty.
			if (groupDevices != null && groupDevices.size() > 0) {

				JSONArray array = new JSONArray();
				for (String string : groupDevices) {
					array.put(string);
				}
				obj.put("groupDevices", array);
			}
		} catch (JSONException e) {
			// A failed put is only logged. The request is still sent with whatever fields were
			// added before the failure.
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);
		
		SDKLog.d("End <= ");

	}

	/**
	 * 更新设备分组，只允许编辑组名。出错时通过{@link GizDeviceGroupCenterListener#didUpdateGroups(GizWifiDevice, GizWifiErrorCode, List) didUpdateGroups}回调；成功后负责人的分组列表随推送经同一回调送达。
	 * 
	 * @param groupOwner
	 *            分组负责人
	 * @param groupID
	 *            分组ID
	 * @param groupName
	 *            分组名称
	 * @see GizDeviceGroupCenterListener
	 */
	public static void editGroup(GizWifiDevice groupOwner, String groupID,
			String groupName) {

		// Follows the same checks and send path as addGroup. Only groupID and the new groupName go
		// into the request.
		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		if (!Constant.ishandshake) {
			// 未完成握手
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		if (groupOwner == null) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.EDIT_GROUP);
			obj.put("sn", sn);
			obj.put("mac", groupOwner.getMacAddress());
			obj.put("did", groupOwner.getDid());
			obj.put("productKey", groupOwner.getProductKey());
			obj.put("groupID", groupID);
			obj.put("groupName", groupName);

		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);
		
		SDKLog.d("End <= ");
	}

	/**
	 * 移除设备分组。出错时通过{@link GizDeviceGroupCenterListener#didUpdateGroups(GizWifiDevice, GizWifiErrorCode, List) didUpdateGroups}回调；成功后负责人的分组列表随推送经同一回调送达。
	 * 
	 * @param groupOwner
	 *            分组负责人
	 * @param groupID
	 *            分组ID
	 * @see GizDeviceGroupCenterListener
	 */
	public static void removeGroup(GizWifiDevice groupOwner, String groupID) {
		// Follows the same checks and send path as addGroup, identifying the group by groupID
		// alone.
		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		if (!Constant.ishandshake) {
			// 未完成握手
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		if (groupOwner == null) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.REMOVE_GROUP);
			obj.put("sn", sn);
			obj.put("mac", groupOwner.getMacAddress());
			obj.put("did", groupOwner.getDid());
			obj.put("productKey", groupOwner.getProductKey());
			obj.put("groupID", groupID);

		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);
		
		SDKLog.d("End <= ");
	}

	
	/**
	 * 获取当前负责人名下设备分组列表。分组列表（出错时为错误）通过{@link GizDeviceGroupCenterListener#didUpdateGroups(GizWifiDevice, GizWifiErrorCode, List) didUpdateGroups}回调
	 * 
	 * @param groupOwner
	 *            分组负责人
	 * @see GizDeviceGroupCenterListener
	 */
	public static void updateGroups(GizWifiDevice groupOwner) {
		// Sends only the owner's identity. The groups come back in a reply handled by one of the
		// list branches, which rebuild mygrouplist before calling the listener.
		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;

		if (!Constant.ishandshake) {
			// 未完成握手
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		if (groupOwner == null) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			List<GizDeviceGroup> groupList = new ArrayList<GizDeviceGroup>();
			OnDidUpdateGroups(groupOwner, result, groupList);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.UPDATE_GROUPS);

			obj.put("sn", sn);
			obj.put("mac", groupOwner.getMacAddress());
			obj.put("did", groupOwner.getDid());
			obj.put("productKey", groupOwner.getProductKey());
		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}

		sendToDaemon(obj);
	
		SDKLog.d("End <= ");
	}

	/**
	 * 通过mac和productkey获取自己的分组负责人设备
	 */
	private static GizWifiDevice getMyOwnerDevice(String mac, String pk) {

		// Scans the SDK's whole device list. Both mac and productKey must be non-empty, so a reply
		// missing either key yields null.
		List<GizWifiDevice> gizWifiDevices = GizWifiSDK.sharedInstance()
				.getDeviceList();
		GizWifiDevice myOwner = null;
		for (int i = 0; i < gizWifiDevices.size(); i++) {

			GizWifiDevice gizWifiDevice = gizWifiDevices.get(i);

			// 通过mac以及productkey去锁定一台设备
			if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(pk)) {
				if (gizWifiDevice.getMacAddress().equals(mac)
						&& gizWifiDevice.getProductKey().equals(pk)) {
					// There is no early exit, so if several devices share the mac and productKey,
					// the last one in the list wins.
					myOwner = gizWifiDevice;
				}
			}
		}
		return myOwner;
	}
}
