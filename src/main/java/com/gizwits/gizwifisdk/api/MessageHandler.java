/*
 * Keeps one socket to the daemon for the whole SDK, shared by every request through the singleton.
 * send connects on demand, writes one line and returns whether it went out, and connect starts a
 * reader thread for each new socket. The reader routes each line by its cmd with handlerOf to the
 * owning ReplyHandler, which parses the line again on the main looper and calls onReply, so
 * listeners never run on the reader thread. When the reader ends or a write fails, close drops the
 * socket and clears Constant.isconnected and Constant.ishandshake.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The link to the daemon at Constant.DaemonIP:DaemonPort: one JSON object a line each way. A
 * reader thread hands each line, as Message(what = 5, obj = line), to the Handler that owns its
 * cmd.
 */
class MessageHandler {

    /**
     * The what tag both sides use; ReplyHandler ignores messages with any other what.
     */
    private static final int MSG_RECV = 5;
    private static MessageHandler mInstance;
    /**
     * Non-null exactly while a link is open; connect, send and close hold the instance lock
     * whenever they read or change it.
     */
    private Socket socket;
    private OutputStream out;

    static synchronized MessageHandler getSingleInstance() {
        if (mInstance == null) {
            mInstance = new MessageHandler();
        }
        return mInstance;
    }

    /**
     * Opens the socket and starts the reader, unless it is open already.
     */
    synchronized boolean connect() {
        // A call while the socket is open starts no second reader.
        if (socket != null) {
            return true;
        }
        try {
            socket = new Socket(Constant.DaemonIP, Constant.DaemonPort);
            out = socket.getOutputStream();
        } catch (IOException e) {
            SDKLog.e("connect daemon failed: " + e);
            // Left null so that the next send tries to connect again.
            socket = null;
            return false;
        }
        Constant.isconnected = true;
        // The reader gets its own socket reference, so after a reconnect, an old reader closing
        // its socket cannot clear the new one.
        final Socket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "GizDaemonReader").start();
        return true;
    }

    synchronized boolean send(String json) {
        // Connect and write happen under one lock, so lines from two threads never interleave.
        if (!connect()) {
            return false;
        }
        try {
            SDKLog.d("send: " + json);
            // The newline ends the message; JSONObject.toString escapes newlines inside strings,
            // so each request is exactly one line.
            out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            SDKLog.e("send failed: " + e);
            // A failed write drops the link; the caller sees false and the next send reconnects.
            close(socket);
            return false;
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null when the daemon closes the stream, which ends the loop.
            while ((line = in.readLine()) != null) {
                SDKLog.d("recv: " + line);
                try {
                    JSONObject obj = new JSONObject(line);
                    // The line is parsed here only to pick its handler; the raw text is passed on
                    // and parsed again on the main looper.
                    Handler handler = handlerOf(obj.getInt("cmd"), obj);
                    handler.sendMessage(Message.obtain(handler, MSG_RECV, line));
                } catch (JSONException e) {
                    // A line that is not JSON or lacks an int cmd is logged and skipped, and the
                    // loop keeps reading.
                    SDKLog.e("bad reply: " + line);
                }
            }
        } catch (IOException e) {
            SDKLog.e("read failed: " + e);
        }
        // Reached both at the end of the stream and after a read error.
        close(s);
    }

    /**
     * A lost link means a new handshake: the next request connects again.
     */
    private synchronized void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            SDKLog.e(e.toString());
        }
        // Only the current socket resets the state, so a stale reader's close leaves a newer link
        // alone. Until a new HAND_SHAKE_ACK succeeds, calls gated on ishandshake answer
        // NOT_AUTHEN.
        if (socket == s) {
            socket = null;
            Constant.isconnected = false;
            Constant.ishandshake = false;
        }
    }

    /** A Handler on the main looper that parses each line it is handed and passes it to onReply. */
    abstract static class ReplyHandler extends Handler {
        ReplyHandler() {
            // Every reply handler runs on the main looper, whichever thread built it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_RECV) {
                return;
            }
            try {
                JSONObject obj = new JSONObject((String) msg.obj);
                // A reply without errorCode is taken as code 0 and converted by
                // GizWifiErrorCode.valueOf(int).
                onReply(obj.getInt("cmd"), obj, GizWifiErrorCode.valueOf(obj.optInt("errorCode", 0)));
            } catch (JSONException e) {
                SDKLog.e(e.toString());
            }
        }

        abstract void onReply(int cmd, JSONObject obj, GizWifiErrorCode result) throws JSONException;
    }

    /**
     * The ranges are tested in order and the first match wins; any cmd that no test claims goes to
     * SDKEventManager.handler.
     */
    private static Handler handlerOf(int cmd, JSONObject obj) {
        // Cloud-group acks share codes with this range but carry uid, so they skip
        // GizDeviceGroupCenter and end up at SDKEventManager.
        if ((cmd >= Constant.ADD_GROUP && cmd <= Constant.QUERY_ALL_DEVICE_ACK || cmd == Constant.GROUP_LIST_UPDATED)
                && !obj.has("uid")) {
            return GizDeviceGroupCenter.schedulerHan;
        }
        if (cmd >= Constant.ADD_SCENE && cmd <= Constant.QUERY_ALL_SCENE_ITEMS_LIST_ACK) {
            return GizDeviceSceneCenter.schedulerHan;
        }
        if (cmd >= Constant.GET_BINDING_USERS && cmd <= Constant.MARK_MESSAGE_STATUS_ACK) {
            return GizDeviceSharing.handler;
        }
        if (cmd >= Constant.DEVICE_SUBSCRIBE && cmd <= Constant.CHANGE_DEVICE_THINGS_ACK
                || cmd == Constant.DEVICE_NETSTATUS_NOTIFY || cmd == Constant.DEVICE_STATUS_NOTIFY) {
            return GizWifiDevice.handler;
        }
        return SDKEventManager.handler;
    }
}
