/*
 * Runs a TCP link for the app as an Android service. Clients bind to get an OHNetworkBinder and
 * call Start to connect on a worker thread. The binder's request methods then build JSON packets
 * and queue them on m_SendMsgHandler, so sendPacket writes them to the OHTcpConnection. Incoming
 * packets and disconnect notices come back through m_ReceiveMsgHandler, and handleReceiveMsg maps
 * each one by type, name and tid to an OHJavaSvrEvent or OHFlushUIEvent on the EventBus.
 * Connection state is shared through the application's TCP status, which Start, Stop,
 * StartConnect, ConnectionTCP and the disconnect case all set.
 */
package com.nortavia.net.framework;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.ouhe.constans.OHNetConfig;
import com.nortavia.util.CustomLog;
import com.nortavia.util.DfineAction;
import com.nortavia.util.UserManager;

import main.OHApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that the service itself is the body of the connect thread that Start
 * launches.
 */
public class OHNetworkService extends Service implements Runnable {

    /**
     * Log tag passed to CustomLog by several binder methods.
     */
    private String TAG = "OHNetworkService";
    /**
     * Binder most recently returned by onBind; each bind replaces it.
     */
    protected OHNetworkBinder m_binder;

    // 网络tcp连接封装类
    private OHTcpConnection m_con;
    // 主线程的handler
    protected Handler m_Handle = null;
    // 发送线程的handler
    protected Handler m_SendMsgHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that constructs the service. Each message carries a JSONObject in obj that goes straight
        // to sendPacket, and messages without one are skipped. The return value of sendPacket is
        // ignored here, so a packet queued while the link is down is dropped.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                JSONObject jsonMsg = (JSONObject) msg.obj;
                if (jsonMsg != null) {
                    sendPacket(jsonMsg);
                }
            }
        }
    };
    // 收消息handler
    protected Handler m_ReceiveMsgHandler = new Handler() {
        // Handed to each OHTcpConnection in StartConnect and handles two codes:
        // HANDLER_RECEIVE_MSG with a parsed JSON packet in obj, and ON_TCP_DISCONNECTION. Any
        // exception thrown while handling, such as from a packet missing type, name or tid, is
        // caught and printed, so the looper keeps running and that packet produces no event.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case Constans.HANDLER_RECEIVE_MSG: { // 收到数据包

                        JSONObject jsonMsgTmp = (JSONObject) msg.obj;
                        if (jsonMsgTmp != null) {
                            handleReceiveMsg(jsonMsgTmp);
                        }
                    }
                    break;
                    case Constans.ON_TCP_DISCONNECTION: { // 连接失败
                        // Setting the status back to DISCONNECTION lets a later Start reconnect;
                        // the loss is reported with the same OnTCP_Error event used for a failed
                        // connect.
                        OHApp.getApplication().setTCPStatus(OHApp.TCP_STATUS.DISCONNECTION);
                        EventBus.getDefault().post(
                                new OHJavaSvrEvent(DfineAction.OnTCP_Error));
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // 向发送线程的handler发消息
    protected void sendMessage(JSONObject sendMsg) {
        // m_Handle is the send handler set by the binder's constructor, so the queued message ends
        // in sendPacket. obtainMessage leaves what at 0, which the send handler does not check.
        // Call this only after a binder has been constructed, otherwise m_Handle is null.
        Message msg = m_Handle.obtainMessage();

        msg.obj = sendMsg;
        m_Handle.sendMessage(msg);
    }

    // 发包
    public int sendPacket(JSONObject sendPacket) {
        // Writes the packet only when a connection exists and reports itself connected. Returns 1
        // when the packet is handed to the connection and 0 otherwise; nothing is kept for a later
        // retry.
        if (m_con != null && m_con.isConnection()) {
            m_con.sendPacket(sendPacket);
            return 1;
        }
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new binder wired to the send handler, so its thread field starts as
        // null. Stop on that binder only interrupts threads that the same binder started.
        m_binder = new OHNetworkBinder(m_SendMsgHandler);
        return m_binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the connection made by the latest StartConnect, if one was made.
        if (m_con != null) {
            m_con.shutdown();
        }
    }

    // 封装到线程里处理的
    public class OHNetworkBinder extends Binder {
        /**
         * Connect thread from the last Start on this binder; Stop interrupts it and clears the
         * field.
         */
        Thread t;

        // OHNetworkBinder 绑定的主线程handler
        public OHNetworkBinder(Handler handle) {
            // Points the enclosing service's m_Handle at the given handler, which onBind passes as
            // m_SendMsgHandler; every request method below depends on this assignment.
            m_Handle = handle;// 主线程handler
        }

        // 主线程开始网络连接
        public void Start() {
            // Only a DISCONNECTION status starts a connect, and the status becomes CONNECTING
            // before the thread starts. Repeated Start calls while connecting or connected
            // therefore do nothing.
            if (OHApp.getApplication().getTCPStatus() == OHApp.TCP_STATUS.DISCONNECTION) {
                OHApp.getApplication().setTCPStatus(OHApp.TCP_STATUS.CONNECTING);
                t = new Thread(OHNetworkService.this);
                t.start();
            }
        }

        // 主线程与网络断开处理
        public int Stop() {
            // A stopped link leaves the status DISCONNECTION, so a later Start connects again.
            OHApp.getApplication().setTCPStatus(OHApp.TCP_STATUS.DISCONNECTION);
            // Interrupt only signals the connect thread; shutting down m_con afterwards closes any
            // connection that already exists. m_con itself stays set, so IsConnected then depends
            // on the connection's own isConnection.
            if (t != null && t.isAlive()) {
                t.interrupt();
                t = null;
            }
            if (m_con != null) {
                m_con.shutdown();
            }
            return 0;
        }

        // 主线程发送登陆校验
        public int login() {
            // Every request here uses the same envelope: tid, type, name, seq fixed at 0 and cid
            // "123", with parameters in a nested data object. Login uses tid 1000 and fills data
            // with the phone and cookie read from UserManager. The return is always 0, even if the
            // JSON fails or the link is down, because sending happens later on the send handler.
            CustomLog.v(TAG, "TCP Login");
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 1000);
                messageJson.put("type", "request");
                messageJson.put("name", "login");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                String phone = UserManager.getPhone(getApplicationContext());
                jsData.put("mobile", phone);
                String cookie = UserManager.getCookie(getApplicationContext());
                jsData.put("cookie", cookie);
                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送心跳包
        public int KeepAlive() {
            // Heartbeat with tid 1000 and data {"state": ""}. Its response is forwarded whole as
            // OnTCP_KeepAlive.
            CustomLog.i(TAG, "TCP KeepAlive");
            JSONObject messageJson = new JSONObject();

            try {
                messageJson.put("tid", 1000);
                messageJson.put("type", "request");
                messageJson.put("name", "keepalive");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();

                jsData.put("state", "");

                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送进入匹配请求
        public int Enter() {
            // Enter request with tid 3000, sending the application's current search word as
            // data.search. The reply posts OnTCP_Enter when data.ret is 0, otherwise
            // OnTCP_Enter_Error with the data.
            CustomLog.i(TAG, "TCP Enter");
            JSONObject messageJson = new JSONObject();

            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "enter");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();

                jsData.put("search", OHApp.getApplication().GetSearchWord());

                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送离开
        public int Leave() {
            // Leave request with an empty data object; the reply posts OnTCP_Leave or
            // OnTCP_Leave_Error depending on data.ret.
            CustomLog.i(TAG, "TCP Leave");
            JSONObject messageJson = new JSONObject();

            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "leave");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();

                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 发送喜欢
        public int like() {
            // Sends like with empty data and no log line; a response with ret 0 becomes
            // ON_GET_RESP_LIKE.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "like");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);
                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

        //语音质量信息发送
        public void qualityInfo(int quality,short delay) {
            // Sends quality and delay in data. Delay is a short widened to int by JSONObject.put,
            // so a delay of 120 is sent as the number 120. An incoming voicequality notify is
            // posted as ON_GET_NET_QUALITY.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "voicequality");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");
                JSONObject jsData = new JSONObject();
                jsData.put("quality",quality);
                jsData.put("delay",delay);
                messageJson.put("data", jsData);
                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }


        //发送开启视频功能消息
        public void EnableVideo() {
            // EnableVideo, StartVideo and StopVideo differ only in name. Each response maps to its
            // own ON_GET_RESP_ event without checking ret.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "enablevideo");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);
                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }


        //发送开始视频消息
        public void StartVideo() {
            // A startvideo notify is posted separately as ON_NOTIFY_STARTVIDEO with its data.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "startvideo");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);
                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        //发送结束视频消息
        public void StopVideo() {
            // The response posts ON_GET_RESP_STOPVIDEO, while a stopvideo notify becomes
            // ON_NOTIFY_STOPVIDEO.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "stopvideo");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");
                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);
                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }


        // 主线程设置场景或者完成通关
        public int SetSceneAndFrame(String strName, String strValue,
                                    int nMsgType) {
            // Wraps one name/value pair as the payload and sends it through Message with the given
            // type.
            CustomLog.i(TAG, "SetSceneAndFrame Name : [" + strName
                    + "] Value : [" + strValue
                    + "] msgType : [" + nMsgType + "]");

            // The negated AND builds a payload when either string is non-empty. For example,
            // ("scene", "2") sends msg_data {"scene":"2"}, while ("", "") or (null, null) sends
            // msg_data as an empty string. Returns 1 only when put throws JSONException, and then
            // nothing is sent.
            if (!(TextUtils.isEmpty(strName) && TextUtils.isEmpty(strValue))) {
                JSONObject joMsg = new JSONObject();
                try {
                    joMsg.put(strName, strValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 1;
                }
                Message(nMsgType, joMsg);
            } else {
                Message(nMsgType, null);
            }
            return 0;
        }

        // 主线程发送挑人和自己答案
        public int Message(int nMsgType, JSONObject joDialogS) {
            // Generic message with tid 3000 and name "message". Incoming message notifies use the
            // same msg_type and msg_data layout and are switched on in handleReceiveMsg.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "message");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();

                jsData.put("msg_type", nMsgType);

                // A null payload becomes the empty string rather than being omitted, so msg_data
                // is always present in the packet.
                if (joDialogS != null) {
                    jsData.put("msg_data", joDialogS);
                } else {
                    jsData.put("msg_data", "");
                }

                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送Ready通知
        public int sendCallReadyMessage() {
            // Unlike the other requests, this packet has no data field at all. The response posts
            // ON_GET_RESP_CALL_READY, and a callready notify posts ON_GET_OTHER_USER_CALL_READY.
            JSONObject messageJson = new JSONObject();
            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "request");
                messageJson.put("name", "callready");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送回执给Server 挑人对话
        public int Answer_Dialogs() {
            // Answer_Dialogs, Answer_Change and Answer_Timeup send type "anwser" instead of
            // "request", with empty data. Their names match the dialogs, change and timeup
            // notifies handled in handleReceiveMsg.
            JSONObject messageJson = new JSONObject();

            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "anwser");
                messageJson.put("name", "dialogs");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送回执给Server 挑头像
        public int Answer_Change() {
            // Reply for the change notify, which arrives as OnTCP_Changed.
            JSONObject messageJson = new JSONObject();

            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "anwser");
                messageJson.put("name", "change");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        // 主线程发送回执给Server 挑人结束
        public int Answer_Timeup() {
            // Reply for the timeup notify, which arrives as OnTCP_TimeUp.
            JSONObject messageJson = new JSONObject();

            try {
                messageJson.put("tid", 3000);
                messageJson.put("type", "anwser");
                messageJson.put("name", "timeup");
                messageJson.put("seq", 0);
                messageJson.put("cid", "123");

                JSONObject jsData = new JSONObject();
                messageJson.put("data", jsData);

                sendMessage(messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Reads the connection directly rather than the application's TCP status; true only while
         * a connection object exists and reports itself connected.
         */
        public boolean IsConnected() {
            return m_con != null && m_con.isConnection();
        }
    }

    /**
     * Runs on the connect thread. Being synchronized on the service, two calls run one after the
     * other rather than interleaving their updates of m_con and the status.
     */
    public synchronized void StartConnect(String svr, int port) {
        // A new connection object replaces m_con on every attempt and gets m_ReceiveMsgHandler, so
        // incoming data reaches the service's receive handler.
        m_con = new OHTcpConnection(this, m_ReceiveMsgHandler);
        // The boolean result decides the status. Success sets CONNECTED and posts OnTcpConnection.
        // Failure resets to DISCONNECTION and posts OnTCP_Error, so Start can be called again.
        if (m_con.StartConnect(svr, port)) {
            // 设置TCP连接成功
            OHApp.getApplication().setTCPStatus(OHApp.TCP_STATUS.CONNECTED);
            EventBus.getDefault().post(
                    new OHJavaSvrEvent(DfineAction.OnTcpConnection));
        } else {
            // 设置TCP连接断开 并抛出连接失败事件
            OHApp.getApplication().setTCPStatus(OHApp.TCP_STATUS.DISCONNECTION);
            EventBus.getDefault().post(
                    new OHJavaSvrEvent(DfineAction.OnTCP_Error));
        }
    }

    /**
     * Body of the thread created by Start.
     */
    @Override
    public void run() {
        ConnectionTCP();
    }

    // 线程调用的StartTcpConnect函数
    public void ConnectionTCP() {
        // Server address and port are read from the application's network config at each connect,
        // so a changed config applies to the next Start.
        try {
            OHNetConfig netCfg = OHApp.getApplication().getNetConfig();
            StartConnect(netCfg.getTcpSvr(), netCfg.getTcpPort());
        } catch (Exception e) {
            e.printStackTrace();
            // An exception here, for example from reading the config or building the connection,
            // resets the status so a later Start is not stuck behind CONNECTING. Unlike a failed
            // connect, no event is posted.
            OHApp.getApplication().setTCPStatus(OHApp.TCP_STATUS.DISCONNECTION);
        }
    }

    // 主线程处理子线程的网络包
    public void handleReceiveMsg(JSONObject jsonCMD) throws Exception {

        // type类型
        String strType = jsonCMD.getString("type");
        // name类型
        String strName = jsonCMD.getString("name");
        // tid类型
        int nTID = jsonCMD.getInt("tid");

        // Reading type, name and tid with getString and getInt throws when any is missing; the
        // receive handler catches this, so such packets produce no event. joData holds the data
        // object of notify packets.
        JSONObject joData = null;

        // Responses are matched by name alone, without checking tid, and names not listed here are
        // ignored.
        if (strType.equals("response")) { // 返回
            // response
            if (strName.equals("login")) { // 认证校验返回

                JSONObject jsonDATA = jsonCMD.optJSONObject("data");
                // optInt yields 0 when ret is absent, so a data object without ret counts as a
                // successful login. optJSONObject returns null when data is missing, and the
                // exception that follows is caught by the receive handler.
                int ret = jsonDATA.optInt("ret");
                if (ret == 0) {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Login));
                } else {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_LoginFailed));
                }
            } else if (strName.equals("keepalive")) { // 心跳包返回
                // The whole packet is passed on, not just its data.
                EventBus.getDefault().post(new OHJavaSvrEvent(DfineAction.OnTCP_KeepAlive, jsonCMD));
            } else if (strName.equals("enter")) { // 进入匹配返回

                // Same ret rule as login: 0 means success, and any other value passes the data
                // object with the error event.
                JSONObject jData = jsonCMD.optJSONObject("data");
                int ret = jData.optInt("ret");
                if (ret == 0) {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Enter));
                } else {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Enter_Error, jData));
                }
            } else if (strName.equals("leave")) { // 离开匹配返回

                JSONObject jData = jsonCMD.optJSONObject("data");
                int ret = jData.optInt("ret");
                if (ret == 0) {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Leave));
                } else {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Leave_Error, jData));
                }
            } else if (strName.equals("callready")) {
                // callready responses have no fields that are read and always map to
                // ON_GET_RESP_CALL_READY.
                EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_GET_RESP_CALL_READY));
            }else if (strName.equals("like")) {  // 喜欢请求返回
                JSONObject jData = jsonCMD.optJSONObject("data");
                int ret = jData.optInt("ret");
                if (ret == 0) {
                    EventBus.getDefault().post(
                            new OHFlushUIEvent(DfineAction.ON_GET_RESP_LIKE));
                } else {
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Leave_Error, jData));
                }
            }else if (strName.equals("startvideo")) {  //开始视频请求返回
                // Video responses post their events without reading data or ret.
                EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_GET_RESP_STARTVIDEO));
            }else if (strName.equals("enablevideo")) {  //开启视频请求返回
                EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_GET_RESP_ENABLEVIDEO));
            }else if (strName.equals("stopvideo")) {  //结束视频请求返回
                EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_GET_RESP_STOPVIDEO));
            }
        } else if (strType.equals("notify")) { // 自动推送
            // notify
            if (nTID == 3000) {
                // Notifies are split by tid; those with a tid other than 3000 or 1000 are ignored.
                if (strName.equals("matched")) { // 匹配成功

                    // getJSONObject throws if data is missing or not an object, so such a matched
                    // notify posts nothing.
                    joData = jsonCMD.getJSONObject("data");
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Matched, joData));
                } else if (strName.equals("change")) { // 换头像

                    joData = jsonCMD.getJSONObject("data");
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Changed, joData));
                } else if (strName.equals("timeup")) { // 匹配超时

                    joData = jsonCMD.getJSONObject("data");
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_TimeUp, joData));
                } else if (strName.equals("message")) { // 挑答案 回复答案

                    // 挑人 挑所有场景 或Frame
                    joData = jsonCMD.optJSONObject("data");

                    // msg_type is 0 when absent, and types not listed in the switch are dropped.
                    int nType = joData.optInt("msg_type");

                    JSONObject msg = null;
                    String msg_data = null;
                    switch (nType) {
                        // The scene case forwards the whole data object, while the frame case
                        // below forwards the parsed msg_data.
                        case DfineAction.MSG_TYPE_SET_SENCE:
                            EventBus.getDefault().post(
                                    new OHFlushUIEvent(DfineAction.OnUI_OnSetSence, joData));
                            break;

                        case DfineAction.MSG_TYPE_GET_SENCE_RESP:
                            // msg_data arrives as a JSON string that is parsed again. A prepare of
                            // "1" posts event code 21, "2" posts 22, and any other value posts
                            // nothing.
                            msg_data = joData.getString("msg_data");
                            msg = new JSONObject(msg_data);
                            String strPrepare = msg.getString("prepare");
                            if ("1".equals(strPrepare)) {
                                EventBus.getDefault().post(
                                        new OHFlushUIEvent(21));
                            } else if ("2".equals(strPrepare)) {
                                EventBus.getDefault().post(
                                        new OHFlushUIEvent(22));
                            }
                            break;

                        case DfineAction.MSG_TYPE_SET_FRAME:
                            msg_data = joData.getString("msg_data");
                            msg = new JSONObject(msg_data);
                            EventBus.getDefault().post(
                                    new OHFlushUIEvent(DfineAction.OnUI_OnSetFrameID, msg));
                            break;
                        // Same pattern with the frameprepare field: "1" posts code 24, "2" posts
                        // 25, anything else posts nothing.
                        case DfineAction.MSG_TYPE_GET_FRAME_RESP:
                            msg_data = joData.getString("msg_data");
                            msg = new JSONObject(msg_data);
                            String strFrameAns = msg.getString("frameprepare");
                            if ("1".equals(strFrameAns)) {
                                EventBus.getDefault().post(
                                        new OHFlushUIEvent(24));
                            } else if ("2".equals(strFrameAns)) {
                                EventBus.getDefault().post(
                                        new OHFlushUIEvent(25));
                            }
                            break;
                        // The remaining message types read no payload, and each maps straight to
                        // one UI event.
                        case DfineAction.MSG_TYPE_LEAVE_SENCE:
                            EventBus.getDefault().post(
                                    new OHFlushUIEvent(DfineAction.OnUI_OnGetSenceLeave));
                            break;
                        case DfineAction.MSG_TYPE_DO_VIBRATOR:
                            EventBus.getDefault().post(
                                    new OHFlushUIEvent(DfineAction.OnUI_OnGetVibrator));
                            break;
                        case DfineAction.MSG_TYPE_PRIVATE:
                            EventBus.getDefault().post(
                                    new OHFlushUIEvent(DfineAction.OnUI_getFeMalePrivate));
                            break;
                        case DfineAction.MSG_TYPE_CALL_ACCEPT:
                            EventBus.getDefault().post(
                                    new OHFlushUIEvent(DfineAction.ON_USER_ACCEPT_CALL));
                            break;
                        default:
                            break;
                    }
                }
                else if (strName.equals("dialogs")) { // 挑人对话

                    // The dialogs data object is posted as OnTCP_Dialogs; Answer_Dialogs sends the
                    // reply of the same name.
                    joData = jsonCMD.getJSONObject("data");
                    if (!TextUtils.isEmpty(joData.toString())) {
                        EventBus.getDefault().post(
                                new OHJavaSvrEvent(DfineAction.OnTCP_Dialogs, joData));
                    }
                } else if (strName.equals("callready")) {

                    EventBus.getDefault().post(
                            new OHFlushUIEvent(DfineAction.ON_GET_OTHER_USER_CALL_READY));
                } else if (strName.equals("like")) {  // 对方喜欢
                    EventBus.getDefault().post(
                            new OHFlushUIEvent(DfineAction.ON_GET_MALE_CLICK_LIKE));
                }else if (strName.equals("voicequality")) { // 音频等级
                    // Voice quality data is forwarded whole as ON_GET_NET_QUALITY; missing data
                    // throws and is caught by the receive handler.
                    joData = jsonCMD.getJSONObject("data");
                    if (!TextUtils.isEmpty(joData.toString())) {
                        EventBus.getDefault().post(
                                new OHFlushUIEvent(DfineAction.ON_GET_NET_QUALITY, joData));
                    }
                } else if (strName.equals("enablevideo")) { // 开播consent
                    joData = jsonCMD.getJSONObject("data");
                    if (!TextUtils.isEmpty(joData.toString())) {
                        EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_NOTIFY_ENABLEVIDEO, joData));
                    }
                } else if (strName.equals("startvideo")) { // 开始consent
                    joData = jsonCMD.getJSONObject("data");
                    if (!TextUtils.isEmpty(joData.toString())) {
                        EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_NOTIFY_STARTVIDEO, joData));
                    }
                } else if (strName.equals("stopvideo")) { // 停止consent
                    joData = jsonCMD.getJSONObject("data");
                    if (!TextUtils.isEmpty(joData.toString())) {
                        EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_NOTIFY_STOPVIDEO, joData));
                    }
                }
            } else if (nTID == 1000) {
                // Under tid 1000 only the info notify is handled, and its data object is posted as
                // OnTCP_Info.
                if (strName.equals("info")) { // 好友发送信息
                    joData = jsonCMD.getJSONObject("data");
                    EventBus.getDefault().post(
                            new OHJavaSvrEvent(DfineAction.OnTCP_Info, joData));
                }
            }
        }
    }
}
