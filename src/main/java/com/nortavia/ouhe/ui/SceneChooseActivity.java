/*
 * Lists scenes fetched from the server in a photo grid and returns the sid of the one the user
 * confirms. onCreate creates the handler and adapter before starting the request, because the
 * response callback posts to mHandler and the success message makes the adapter redraw. The
 * callback appends parsed scenes to mList, the same list the adapter shows. Tapping a cell opens a
 * confirm dialog whose positive button sends the position through MyHandler, which looks up the
 * scene and finishes with the result. Connection timeout, change and leave events close the
 * screen.
 */
package com.nortavia.ouhe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.ouhe.adapter.PhotoWallAdapter;
import com.nortavia.ouhe.model.SceneModel;
import com.nortavia.util.DfineAction;
import com.nortavia.util.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import main.OHApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView photo_wall;
    private PhotoWallAdapter adapter;
    private OHHttpClient mHttpClient;
    private static final int WHAT_DATA_RECEIVE_SUCCESS = 1000;
    private static final int WHAT_DATA_RECEIVE_ERROR = 2000;
    private static final int WHAT_DATA_CHOOSE_SUCCESS = 10000;
    private MyHandler mHandler;
    /**
     * Shared with PhotoWallAdapter; only the list response callback appends items to it.
     */
    private List<SceneModel> mList = new ArrayList<SceneModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_test);
        mHttpClient = OHApp.getApplication().GetHttpClient();
        EventBus.getDefault().register(this);
        mHandler = new MyHandler(this);
        initView();
        getScenelist();
    }

    private void initView() {
        setTitleBar("内容商城");
        photo_wall = (GridView) findViewById(R.id.photo_wall);
        adapter = new PhotoWallAdapter(this, mList);
        photo_wall.setAdapter(adapter);
        photo_wall.setOnItemClickListener(this);
    }

    private void getScenelist() {
        mHttpClient.getSceneList(new MyMsgHttpEvent(),
                UserManager.getCookie(getApplicationContext()));
    }

    private class MyMsgHttpEvent extends MsgHttpEvent {
        /**
         * Reused for each array entry, so after parsing they hold the last scene's values.
         */
        String sid = null;
        String sName = null;

        @Override
        public int OnSuccess(JSONObject data) {
            // A null response sends no message, so the grid stays empty and no toast appears. A
            // missing or empty list still sends the success message, which just redraws the
            // unchanged grid.
            if (data != null) {
                JSONArray sceneArray = data.optJSONArray("list");
                if (sceneArray != null && sceneArray.length() > 0) {
                    for (int i = 0; i < sceneArray.length(); i++) {
                        SceneModel mModel = new SceneModel();
                        JSONObject sceneItem = sceneArray.optJSONObject(i);
                        // optString returns an empty string when a key is absent, so a scene
                        // without sid or sname still gets added.
                        sid = sceneItem.optString("sid");
                        sName = sceneItem.optString("sname");
                        mModel.setImageSid(sid);
                        mModel.setImageText(sName);
                        mList.add(mModel);
                    }
                }
                mHandler.sendEmptyMessage(WHAT_DATA_RECEIVE_SUCCESS);
            }
            return 0;
        }

        @Override
        public int OnError(int errorCode, Object errorData) {
            // Only the numeric code is forwarded; errorData is dropped.
            Message msg = mHandler.obtainMessage(WHAT_DATA_RECEIVE_ERROR);
            msg.arg1 = errorCode;
            mHandler.sendMessage(msg);
            return 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        // Cancel has no listener and only closes the dialog. position is final so the positive
        // button can send it later.
        new AlertDialog.Builder(this).setTitle("确定选择")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = WHAT_DATA_CHOOSE_SUCCESS;
                        // Boxed as an Integer, which the handler unboxes to index mList.
                        msg.obj = position;
                        mHandler.sendMessage(msg);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    private static class MyHandler extends Handler {
        WeakReference<SceneChooseActivity> activity_ref;

        public MyHandler(SceneChooseActivity activity) {
            activity_ref = new WeakReference<SceneChooseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SceneChooseActivity theActivity = activity_ref.get();
            if (null != theActivity && !theActivity.isFinishing()) {
                switch (msg.what) {
                case WHAT_DATA_RECEIVE_SUCCESS:
                    // Redraws from mList, which the callback has already filled.
                    theActivity.adapter.notifyDataSetChanged();
                    break;
                case WHAT_DATA_RECEIVE_ERROR:
                    int errorCode = msg.arg1;
                    Toast.makeText(theActivity,
                            "获取场景失败,错误码为:" + errorCode, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case WHAT_DATA_CHOOSE_SUCCESS:
                    // The position indexes mList directly, so it depends on the grid showing mList
                    // in the same order.
                    int position = (Integer) msg.obj;
                    SceneModel mModel = theActivity.mList.get(position);
                    String sid = mModel.getImageSid();
                    Intent data = new Intent();
                    data.putExtra("sid", sid);
                    // The caller receives the chosen scene's sid with RESULT_OK.
                    theActivity.setResult(Activity.RESULT_OK, data);
                    theActivity.finish();
                    break;
                default:
                    break;
                }

            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(OHJavaSvrEvent event) {
        if (event == null) {
            return;
        }
        switch (event.m_nEvent) {
        // TimeUp and Changed fall through to Leave, so all three events close the screen.
        case DfineAction.OnTCP_TimeUp:
        case DfineAction.OnTCP_Changed:

        case DfineAction.OnTCP_Leave:
            finish();
            break;
        default:
            break;
        }
    }

}
