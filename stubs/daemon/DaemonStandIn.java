package daemon;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's local daemon, which speaks to the cloud and to the boards and can't be had
 * here. It listens on 127.0.0.1:20017, one JSON object a line, and keeps users, devices and
 * bindings in memory, loaded from a seed JSON file. Each answer is computed from the request and
 * that state. A board is its datapoints: a write stores them and pushes the new status.
 */
public class DaemonStandIn {

    public static final int PORT = 20017;
    /** The whole state: the seed as loaded, changed by the requests. */
    public final JSONObject state;
    private ServerSocket server;
    private Thread accept;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private int tokens;
    /** Pushes that a request caused; they go out after its ack. */
    private final List<Object[]> pushes = new java.util.ArrayList<Object[]>();

    public DaemonStandIn(JSONObject seed) throws JSONException {
        state = seed;
        if (!state.has("tokens")) {
            state.put("tokens", new JSONObject());
        }
    }

    public static void main(String[] args) throws Exception {
        load(args.length > 0 ? args[0] : "stubs/seed.json").start();
        System.out.println("daemon stand-in listening on 127.0.0.1:" + PORT);
    }

    public static DaemonStandIn load(String seedFile) throws IOException, JSONException {
        return new DaemonStandIn(new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)));
    }

    public DaemonStandIn start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Client client = new Client(server.accept());
                        clients.add(client);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                client.serve();
                            }
                        }, "stand-in client");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    /** Closes the port and every connection; returns once the port is free. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        accept.join();
        for (Client client : clients) {
            client.socket.close();
        }
        clients.clear();
    }

    /** One connection of an app: its logged-in user and the devices it subscribed. */
    class Client {
        final Socket socket;
        final OutputStream out;
        String uid;
        boolean started;
        /** The product keys given at the start: the default for this app's device lists. */
        JSONArray productKeys;
        final Set<String> subscribed = new HashSet<String>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void serve() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    try {
                        handle(this, new JSONObject(line));
                    } catch (JSONException e) {
                        System.err.println("stand-in: bad request " + line + ": " + e);
                    }
                }
            } catch (IOException e) {
                // the app went away
            }
            clients.remove(this);
        }

        synchronized void send(JSONObject obj) {
            try {
                out.write((obj.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                clients.remove(this);
            }
        }
    }

    synchronized void handle(Client c, JSONObject req) throws JSONException {
        int cmd = req.getInt("cmd");
        JSONObject ack = new JSONObject();
        ack.put("cmd", cmd + 1);
        ack.put("sn", req.opt("sn"));
        GizWifiErrorCode result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        if (cmd != 1001 && !c.started) {
            result = GizWifiErrorCode.GIZ_SDK_CLIENT_NOT_AUTHEN;
        } else {
            try {
                result = answer(c, cmd, req, ack);
            } catch (JSONException e) {
                System.err.println("stand-in: bad request " + req + ": " + e);
                result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
            }
        }
        ack.put("errorCode", result.getResult());
        c.send(ack);
        for (Object[] push : pushes) {
            ((Client) push[0]).send((JSONObject) push[1]);
        }
        pushes.clear();
    }

    /** Fills the ack of one request and returns its result. */
    private GizWifiErrorCode answer(Client c, int cmd, JSONObject req, JSONObject ack) throws JSONException {
        JSONObject cloud = state.getJSONObject("cloudService");
        switch (cmd) {
            case 1001: // HAND_SHAKE
                if (req.optString("appID").isEmpty()) {
                    return GizWifiErrorCode.GIZ_SDK_APPID_IS_EMPTY;
                }
                c.started = true;
                c.productKeys = req.optJSONArray("productKeys");
                if (req.has("cloudServiceInfo")) {
                    copy(req.getJSONObject("cloudServiceInfo"), cloud);
                }
                ack.put("daemonVersion", "stand-in");
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1003: // SET_LOG
                state.put("logLevel", req.getInt("logLevel"));
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1101: // SWITCH_CLOUD_SERVICE: all four, or none when one is missing
                JSONObject next = new JSONObject();
                for (String key : new String[]{"openAPIDomain", "openAPIPort", "siteDomain", "sitePort"}) {
                    next.put(key, req.get(key));
                }
                copy(next, cloud);
                copy(cloud, ack);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1103: // GET_CURRENT_CLOUD_SERVICE
                copy(cloud, ack);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1051: // USER_LOGIN
                if (req.has("loginType")) {
                    return Accounts.login(this, c, req, ack);
                }
                JSONObject user = find("users", "username", req.optString("username"));
                if (user == null || !user.getString("password").equals(req.optString("password"))) {
                    return GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR;
                }
                return login(c, user, ack);
            case 1015: // GET_BOUND_DEVICES: the uid is required, the list is the token's user's
                JSONObject owner = userOf(req.optString("token"));
                if (owner == null) {
                    return GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
                }
                if (!req.has("uid")) {
                    return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
                }
                JSONArray keys = req.has("productKeys") ? req.getJSONArray("productKeys") : c.productKeys;
                ack.put("devices", boundDevices(owner.getString("uid"), keys));
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1029: // DEVICE_SUBSCRIBE
            case 1031: // DEVICE_UNSUBSCRIBE
                JSONObject board = find("devices", "did", req.getString("did"));
                ack.put("did", req.getString("did"));
                if (board == null) {
                    return GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
                }
                if (cmd == 1031) {
                    c.subscribed.remove(board.getString("did"));
                    return GizWifiErrorCode.GIZ_SDK_SUCCESS;
                }
                if (binding(c.uid, board.getString("did")) == null) {
                    return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
                }
                c.subscribed.add(board.getString("did"));
                JSONObject push = new JSONObject().put("cmd", 2003).put("did", board.getString("did"))
                        .put("mac", board.getString("mac")).put("netStatus", board.optInt("netStatus", 2));
                sendLater(c, push);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1033: // GET_DEVICE_STATUS
                ack.put("did", req.getString("did"));
                if (!c.subscribed.contains(req.getString("did"))) {
                    return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED;
                }
                status(find("devices", "did", req.getString("did")), ack);
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            case 1035: // DEVICE_CONTROL
                return control(c, req, ack);
            case 1041: // CHANGE_DEVICE_THINGS
                ack.put("did", req.getString("did"));
                JSONObject bound = binding(c.uid, req.getString("did"));
                if (bound == null) {
                    return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
                }
                for (String key : new String[]{"remark", "alias"}) {
                    if (req.has(key)) {
                        bound.put(key, req.getString(key));
                    }
                    ack.put(key, bound.optString(key));
                }
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            // Accounts
            case 1049: case 1053: case 1055: case 1057: case 1059: case 1061: case 1063: case 1065: case 1067: case 1069: case 1071:
                return Accounts.answer(this, c, cmd, req, ack);
            // Devices, binding and onboarding
            case 1027: // DEVICE_UNBIND
                return Board.unbind(this, req, ack);
            case 1011: case 1013: case 1017: case 1025: case 1043: case 1045: case 1107: case 1109:
                return Devices.answer(this, c, cmd, req, ack);
            // Sharing and messages
            case 1151: case 1153: case 1155: case 1157: case 1159: case 1169:
                return Sharing.answer(this, cmd, req, ack);
            // Cloud groups, device groups, scenes, schedulers, push channel
            case 1301: case 1303: case 1305: case 1307:
                return Groups.answer(this, c, cmd, req, ack);
            case 1331: case 1333: case 1335: case 1337:
                return Scenes.answer(this, cmd, req, ack);
            case 1091: case 1093: case 1095: case 1097:
                return Schedulers.answer(this, cmd, req, ack);
            case 1073: case 1075:
                return Channels.answer(this, cmd, req, ack);
            default:
                System.err.println("stand-in: no answer for cmd " + cmd);
                return GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        }
    }

    /** Starts a session for the user: a new token, kept until logout. */
    GizWifiErrorCode login(Client c, JSONObject user, JSONObject ack) throws JSONException {
        String token = "token-" + user.getString("uid") + "-" + (++tokens);
        state.getJSONObject("tokens").put(token, user.getString("uid"));
        c.uid = user.getString("uid");
        ack.put("uid", c.uid);
        ack.put("token", token);
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    /** The user that a token belongs to, or null for an unknown or logged-out token. */
    JSONObject userOf(String token) throws JSONException {
        String uid = state.getJSONObject("tokens").optString(token, null);
        return uid == null ? null : find("users", "uid", uid);
    }

    /**
     * A board's datapoints, the raw command "binary" aside, are stored and pushed to every app
     * that subscribed it; a raw command gets the board's JSON reply.
     */
    private GizWifiErrorCode control(Client c, JSONObject req, JSONObject ack) throws JSONException {
        String did = req.getString("did");
        ack.put("did", did);
        ack.put("deviceSn", req.optInt("deviceSn"));
        if (!c.subscribed.contains(did)) {
            return GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED;
        }
        JSONObject board = find("devices", "did", did);
        JSONObject data = req.getJSONObject("data");
        JSONObject push = new JSONObject().put("cmd", 2006).put("did", did).put("mac", board.getString("mac"));
        if (data.has("binary")) {
            JSONObject command = new JSONObject(new String(Base64.getDecoder().decode(data.getString("binary")), StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject().put("CmdSn", command.opt("CmdSn")).put("ErrorCode", 0);
            if (command.optInt("Control") == 3) { // clear the history
                board.getJSONObject("data").put("historyRecord", "");
            }
            board.put("lastCommand", command);
            push.put("binary", Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)));
            sendLater(c, push);
            if (command.optInt("Control") != 3) {
                return GizWifiErrorCode.GIZ_SDK_SUCCESS;
            }
            // an emptied history is a changed datapoint: its status goes to the subscribers as below
            push = new JSONObject().put("cmd", 2006).put("did", did).put("mac", board.getString("mac"));
            data = new JSONObject();
        }
        copy(data, board.getJSONObject("data"));
        status(board, push);
        for (Client client : clients) {
            if (client.subscribed.contains(did)) {
                sendLater(client, push);
            }
        }
        return GizWifiErrorCode.GIZ_SDK_SUCCESS;
    }

    private void status(JSONObject board, JSONObject into) throws JSONException {
        into.put("data", board.getJSONObject("data"));
        into.put("binaryAttrs", board.optJSONArray("binaryAttrs"));
    }

    /** The devices bound to a user as the SDK lists them, limited to the product keys given. */
    JSONArray boundDevices(String uid, JSONArray productKeys) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray bindings = state.getJSONArray("bindings");
        for (int i = 0; i < bindings.length(); i++) {
            JSONObject bound = bindings.getJSONObject(i);
            if (!bound.getString("uid").equals(uid)) {
                continue;
            }
            JSONObject board = find("devices", "did", bound.getString("did"));
            if (productKeys != null && !productKeys.toString().contains("\"" + board.getString("productKey") + "\"")) {
                continue;
            }
            JSONObject dev = new JSONObject();
            for (String key : new String[]{"did", "mac", "productKey", "productName"}) {
                dev.put(key, board.getString(key));
            }
            for (String key : new String[]{"alias", "remark", "role"}) {
                dev.put(key, bound.optString(key));
            }
            dev.put("isBind", true);
            list.put(dev);
        }
        return list;
    }

    JSONObject binding(String uid, String did) throws JSONException {
        JSONArray bindings = state.getJSONArray("bindings");
        for (int i = 0; i < bindings.length(); i++) {
            JSONObject bound = bindings.getJSONObject(i);
            if (bound.getString("uid").equals(uid) && bound.getString("did").equals(did)) {
                return bound;
            }
        }
        return null;
    }

    /** A list of the state, made empty when the seed has none. */
    JSONArray list(String name) throws JSONException {
        if (!state.has(name)) {
            state.put(name, new JSONArray());
        }
        return state.getJSONArray(name);
    }

    /** The first entry of a list in the state whose key has the value, or null. */
    JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray array = state.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    static void copy(JSONObject from, JSONObject into) throws JSONException {
        for (java.util.Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }

    /** A push goes out after the ack of the request that caused it. */
    void sendLater(Client c, JSONObject push) {
        pushes.add(new Object[]{c, push});
    }
}
