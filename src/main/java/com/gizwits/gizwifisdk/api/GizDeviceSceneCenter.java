/*
 * Builds scene requests (add, edit, remove, list) for a device as JSON commands, sends them
 * through the MessageHandler singleton, and turns replies into listener callbacks. Replies arrive
 * as JSON strings posted to schedulerHan with what 5, and are dispatched by their cmd field. A
 * failed add, edit or remove is reported at once. A successful one calls updateScenes to fetch the
 * list again, and that list reply is what rebuilds the shared mylist and reaches the listener.
 * Each public request first checks Constant.ishandshake and then the owner, and reports a failed
 * check synchronously through the same didUpdateScenes callback.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSceneCenterListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GizDeviceSceneCenter {

	// 注册的回调
	private static GizDeviceSceneCenterListener mListener;
	/**
	 * schedulerHan acts only on messages with this what value and ignores all others.
	 */
	private static final int MSG_RECV = 5; // 设备发来的消息
	/**
	 * Shared scene list. Only a list reply that carries a scenes array rebuilds it. The same list
	 * object is handed to the listener on every callback, errors included, so an error callback
	 * shows the last fetched list.
	 */
	static List<GizDeviceScene> mylist = new ArrayList<GizDeviceScene>();

	/**
	 * There is one static listener, and setting a new one replaces the old. With null, replies are
	 * dropped before handleReply, so mylist is not refreshed either.
	 */
	public static void setListener(GizDeviceSceneCenterListener listener) {
		mListener = listener;

	}

	/**
	 * Bound to the main looper, so reply handling and its callbacks run on the main thread. The
	 * fields below keep their values across messages, so a reply that lacks mac, did or productKey
	 * reuses the value from an earlier reply.
	 */
	static Handler schedulerHan = new Handler(Looper.getMainLooper()) {

		private String did;
		private String mac;
		private String productKey;
		private GizWifiDevice device;
		private int errorCode;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECV: {

				String jsonStr = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(jsonStr);
					// A non-numeric cmd or sn throws NumberFormatException, which is caught below,
					// and the message is dropped.
					int cmd = Integer.parseInt(obj.getString("cmd"));

					// If cmd is at most 2000 and sn is present, the reply's sn is used. Otherwise
					// sn takes the cmd value; for example, cmd 2500 gives sn 2500.
					int sn;
					if (cmd <= 2000
							&& obj.has("sn")) {
						sn = Integer.parseInt(obj.getString("sn"));
					} else {
						sn = cmd;
					}

					if (null != mListener)
						handleReply(cmd, obj, mListener, sn);

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}

			}
		}

		// A cmd that matches none of the four acknowledgements falls through the switch and does
		// nothing.
		private void handleReply(int cmd, JSONObject obj,
				GizDeviceSceneCenterListener mListener, int sn) {
			switch (cmd) {
			case Constant.ADD_SCENE_ACK: {// 添加
				try {
					// A missing errorCode throws JSONException, and the reply ends with no
					// callback.
					errorCode = obj.getInt("errorCode");

					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					// The result may be null. On success, updateScenes(null) then reports
					// GIZ_SDK_PARAM_INVALID instead of sending a request.
					device = findOwnerDevice(mac, did, productKey);

					if (errorCode != 0) {
						OnDidUpdateScenes(device,
								GizWifiErrorCode.valueOf(errorCode), mylist);
					} else {
						// 成功后取回设备上的情景列表，经1338回调
						updateScenes(device);
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

				break;
			}
			// Handled the same way as the add acknowledgement.
			case Constant.EDIT_SCENE_ACK: {// 修改
				try {
					errorCode = obj.getInt("errorCode");

					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					device = findOwnerDevice(mac, did, productKey);

					if (errorCode != 0) {
						OnDidUpdateScenes(device,
								GizWifiErrorCode.valueOf(errorCode), mylist);
					} else {
						// 成功后取回设备上的情景列表，经1338回调
						updateScenes(device);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				break;
			}
			// Handled the same way as the add acknowledgement.
			case Constant.REMOVE_SCENE_ACK: {// 删除
				try {
					errorCode = obj.getInt("errorCode");

					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					device = findOwnerDevice(mac, did, productKey);

					if (errorCode != 0) {
						OnDidUpdateScenes(device,
								GizWifiErrorCode.valueOf(errorCode), mylist);
					} else {
						// 成功后取回设备上的情景列表，经1338回调
						updateScenes(device);
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
				break;
			}
			case Constant.UPDATE_SCENES_ACK: {// 更新
				try {
					errorCode = obj.getInt("errorCode");

					if (obj.has("mac")) {
						mac = obj.getString("mac");
					}
					if (obj.has("did")) {
						did = obj.getString("did");
					}
					if (obj.has("productKey")) {
						productKey = obj.getString("productKey");
					}
					// The list is cleared before it is filled, so scenes that were deleted on the
					// device do not remain. Without a scenes key, the previous list is passed on
					// unchanged.
					if (obj.has("scenes")) {
						JSONArray scenes = obj.getJSONArray("scenes");

						mylist.clear();
						for (int i = 0; i < scenes.length(); i++) {
							// A non-object element throws here, after the clear. That leaves a
							// partial list and sends no callback.
							JSONObject myscene = scenes.getJSONObject(i);
							GizDeviceScene scene = new GizDeviceScene();
							scene.setSceneID(myscene.optString("sceneID"));
							scene.setSceneName(myscene.optString("sceneName"));
							mylist.add(scene);
						}
					}
					device = findOwnerDevice(mac, did, productKey);
					// This callback fires whether or not errorCode is zero, and carries the
					// device's own error code.
					OnDidUpdateScenes(device,
							GizWifiErrorCode.valueOf(errorCode), mylist);

				} catch (JSONException e) {
					e.printStackTrace();

				}

				break;
			}
			}

		}

		// Returns the first known device whose mac and productKey both match, or null. A mac or
		// productKey not yet heard (null) matches no device.
		private GizWifiDevice findOwnerDevice(String mac, String did,
				String productKey) {
			GizWifiDevice device = null;
			List<GizWifiDevice> deviceListByProductKeys = SDKEventManager
					.getDeviceListByProductKeys();

			for (GizWifiDevice gizWifiDevice : deviceListByProductKeys) {
				if (mac != null && mac.equals(gizWifiDevice.getMacAddress())
						&& productKey != null && productKey.equals(gizWifiDevice.getProductKey())) {
					device = gizWifiDevice;
					break;
				}

			}
			return device;

		}
	};

	/**
	 * Fire and forget: nothing waits here, and any answer comes back later through schedulerHan.
	 */
	private static void sendToDaemon(JSONObject obj) {
		MessageHandler.getSingleInstance().send(obj.toString());

	}

	/**
	 * Runs on the caller's thread for synchronous validation failures, and on the main thread for
	 * replies.
	 */
	private static void OnDidUpdateScenes(GizWifiDevice sceneOwner,
			GizWifiErrorCode result, List<GizDeviceScene> sceneList) {

		SDKLog.d("Ready to callback, listener: "
				+ ((mListener == null) ? "null" : mListener));
		SDKLog.d("Callback begin, result: " + result.name());
		if (mListener != null) {
			mListener.didUpdateScenes(sceneOwner, result, sceneList);
			SDKLog.d("Callback end");
		}

	}

	/**
	 * 在设备上添加一个情景
	 * 
	 * @param sceneOwner
	 *            {@link GizWifiDevice} 添加情景的设备，不能为空
	 * @param sceneName
	 *            {@link String} 情景的名字
	 * @param sceneItems
	 *            {@link GizDeviceSceneItem} 情景内容的数组，不能为空
	 */
	public static void addScene(GizWifiDevice sceneOwner, String sceneName,
			List<GizDeviceSceneItem> sceneItems) {

		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;

		// The handshake is checked before the parameters, so a null owner still gets
		// GIZ_SDK_CLIENT_NOT_AUTHEN when not authenticated.
		if (!Constant.ishandshake) {
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}
		// sceneName is not checked and may be null.
		if (sceneOwner == null || sceneItems == null) {

			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.ADD_SCENE);
			obj.put("sn", sn);
			obj.put("mac", sceneOwner.getMacAddress());
			obj.put("did", sceneOwner.getDid());
			obj.put("productKey", sceneOwner.getProductKey());
			obj.put("sceneName", sceneName);
			// If the array builder returns null, put removes the key, and the command goes out
			// without sceneItems.
			JSONArray sceneItem = getAddSceneJsonArray(sceneItems);
			obj.put("sceneItems", sceneItem);

		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);
		SDKLog.d("End <= ");
		return;
	}

	/**
	 * Keeps the order of the items, so delay entries stay between the actions they separate.
	 */
	private static JSONArray getAddSceneJsonArray(
			List<GizDeviceSceneItem> sceneItems) {
		JSONArray myjson = new JSONArray();

		try {
			for (GizDeviceSceneItem gizDeviceSceneItem : sceneItems) {
				int delayTime = gizDeviceSceneItem.getDelayTime();
				// Only a delay of exactly zero makes an action entry. Any other value, for example
				// 3, becomes {"delay":3} and ignores the item's data, device and groupID.
				if (delayTime == 0) {
					JSONObject myjsonobj = new JSONObject();
					ConcurrentHashMap<String, Object> data = gizDeviceSceneItem
							.getData();
					Iterator<Map.Entry<String, Object>> iter = data.entrySet()
							.iterator();
					JSONObject mobj = new JSONObject();
					while (iter.hasNext()) {
						Map.Entry<String, Object> entry = iter.next();
						String key = entry.getKey();
						Object val = entry.getValue();
						// JSON cannot carry raw bytes, so byte arrays are put in as the string
						// from GizWifiBinary.encode.
						if (val instanceof byte[]) {
							byte[] byts = (byte[]) val;
							mobj.put(key, GizWifiBinary.encode(byts));
						} else {
							mobj.put(key, val);
						}
					}
					myjsonobj.put("data", mobj);
					GizWifiDevice device = gizDeviceSceneItem.getDevice();
					String groupID = gizDeviceSceneItem.getGroupID();
					if (!TextUtils.isEmpty(groupID)) {
						myjsonobj.put("groupID", groupID);
					}
					if (null != device) {
						// Putting null removes any groupID added just above, so a device target
						// overrides a group target.
						myjsonobj.put("groupID", null);
						JSONObject ob = new JSONObject();
						ob.put("mac", device.getMacAddress());
						ob.put("did", device.getDid());
						ob.put("productKey", device.getProductKey());
						myjsonobj.put("device", ob);
					}
					myjson.put(myjsonobj);
				} else {
					JSONObject obj = new JSONObject();
					obj.put("delay", delayTime);
					myjson.put(obj);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
			// A single failing item makes the whole result null, not just that entry.
			myjson = null;
		}
		return myjson;

	}

	/**
	 * 修改情景的名称
	 * 
	 * @param sceneOwner
	 *            {@link GizWifiDevice} 共享情景的设备，不能为空
	 * @param sceneID
	 *            {@link String} 要修改的情景的id
	 * @param sceneName
	 *            {@link String} 情景名字
	 */
	public static void editScene(GizWifiDevice sceneOwner, String sceneID,
			String sceneName) {

		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;

		if (!Constant.ishandshake) {
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		// sceneID and sceneName are sent as given, without checks.
		if (sceneOwner == null) {

			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.EDIT_SCENE);
			obj.put("sn", sn);
			obj.put("mac", sceneOwner.getMacAddress());
			obj.put("did", sceneOwner.getDid());
			obj.put("productKey", sceneOwner.getProductKey());
			obj.put("sceneID", sceneID);
			obj.put("sceneName", sceneName);

		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);

		SDKLog.d("End <= ");
		return;

	}

	/**
	 * 从共享设备里删除一个情景
	 * 
	 * @param sceneOwner
	 *            {@link GizWifiDevice} 共享情景的设备，不能为空
	 * @param sceneID
	 *            {@link String} 要删除的情景的id
	 */
	public static void removeScene(GizWifiDevice sceneOwner, String sceneID) {

		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;

		if (!Constant.ishandshake) {
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		if (sceneOwner == null) {

			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.REMOVE_SCENE);
			obj.put("sn", sn);
			obj.put("mac", sceneOwner.getMacAddress());
			obj.put("did", sceneOwner.getDid());
			obj.put("productKey", sceneOwner.getProductKey());
			obj.put("sceneID", sceneID);

		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);

		SDKLog.d("End <= ");
		return;

	}

	/**
	 * 更新设备上的情景
	 * 
	 * @param sceneOwner
	 *            {@link GizWifiDevice} 共享情景的设备，不能为空
	 */
	public static void updateScenes(GizWifiDevice sceneOwner) {
		SDKLog.d("Start => ");
		GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;

		// Also called from schedulerHan after a successful add, edit or remove, so the same checks
		// apply to those follow-up fetches.
		if (!Constant.ishandshake) {
			result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		if (sceneOwner == null) {

			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
			OnDidUpdateScenes(sceneOwner, result, mylist);
			SDKLog.d("End <= " + result.name());
			return;
		}

		JSONObject obj = new JSONObject();
		int sn = Utils.getSn();
		try {
			obj.put("cmd", Constant.UPDATE_SCENES);
			obj.put("sn", sn);
			obj.put("mac", sceneOwner.getMacAddress());
			obj.put("did", sceneOwner.getDid());
			obj.put("productKey", sceneOwner.getProductKey());

		} catch (JSONException e) {
			SDKLog.e(e.toString());
			e.printStackTrace();
		}
		sendToDaemon(obj);
		SDKLog.d("End <= ");
		return;

	}

}
