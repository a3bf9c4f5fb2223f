/*
 * Runs an AI classroom page: the page URL is built from intent extras, and the page talks to a
 * real-time audio/video engine through AiWebRegister. initViews creates the video recorder and the
 * engine and makes this activity the engine's listener; registerListeners then hands the web
 * bridge to AiWebRegister and makes this activity its listener. Requests arriving from
 * AiWebRegister are forwarded to the engine or to the recorder, and engine callbacks are passed
 * back through AiWebRegister's notify methods. Once onExitRoom or onDestroy clears rtcEngine,
 * every engine-forwarding method does nothing.
 */
package com.rendavel.classroom.newroom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import cn.htjyb.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.classroom.newroom.ai.AiWebRegister;
import com.rendavel.classroom.newroom.interfaces.IAiWebRegister;
import com.rendavel.libtencentai.interfaces.IRtcEngine;
import com.rendavel.libtencentai.interfaces.IRtcEngineListener;
import com.rendavel.libtencentai.model.CustomMessage;
import com.rendavel.libtencentai.model.RtcEngineParams;
import com.obvalia.compose.utils.video.VideoRecorderHelper;
import com.obvalia.utils.LogEx;

import java.io.File;
import java.util.Locale;

/**
 * ai课堂 activity
 *
 */
@Route(path = "/onlineclass/classroom/ai")
public class ClassRoomAiActivity extends ClassRoomNewActivity
        implements IAiWebRegister, IRtcEngineListener {
    /**
     * Stored once so that the same Runnable instance is posted in exitRoom and removed in
     * onExitRoom; a fresh method reference would not match in removeCallbacks.
     */
    private final Runnable timeoutTask = this::onTimeout;
    private IRtcEngine rtcEngine;
    private VideoRecorderHelper videoRecorder;
    private FrameLayout previewContainer;

    private boolean prepareUrl() {
        if (TextUtils.isEmpty(projectPath)) {
            return false;
        }

        String url = projectPath;
        // Paths that already start with http or file are used as is; any other value is treated as
        // a local file path and turned into a file URI.
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            url = Uri.fromFile(new File(projectPath)).toString();
        }

        pageUrl = TextUtils.isEmpty(extraParams) ? url
                : String.format(Locale.getDefault(), "%s?%s", url, extraParams);

        return true;
    }

    // 退出房间超时：关闭进度框并通知JS
    private void onTimeout() {
        // Runs only when the engine has not reported an exit within the delay, so the page is told
        // the exit finished with code 0 while rtcEngine stays set.
        XCProgressHUD.dismiss(this);
        AiWebRegister.INSTANCE.notifyExitRoom(0L);
    }

    @Override
    public void sendCustomMessage(int code, @Nullable String msg) {
        if (null != rtcEngine) {
            rtcEngine.sendCustomMessage(code, msg);
        }
    }

    @Override
    public void onStartVideoPreview() {
        videoRecorder.startPreview();
        LogEx.log("onStartVideoPreview");
    }

    @Override
    public void onCustomMessage(@Nullable String strCmd,@Nullable CustomMessage msg) {

    }

    @Override
    public void enterRoom(int uid, String strUserId, String strUserName,String strRole) {
        if (null != rtcEngine) {
            // The constructor takes its arguments in a different order from this method (user id,
            // role, name, uid), so keep that mapping when changing either side.
            RtcEngineParams params = new RtcEngineParams(strUserId, strRole, strUserName, uid);
            rtcEngine.enterRoom(params);
        }
    }

    @Override
    public void onWarning(@Nullable String msg) {

    }

    @Override
    public void onReceiveMessage(String strUserId, int nStreamType, byte[] payload) {
        // The bytes are decoded with the platform default charset before being passed on together
        // with the stream type.
        String data = new String(payload);
        AiWebRegister.INSTANCE.notifyMessage(nStreamType, data);
    }

    @Override
    public int getClassRoomType() {
        return 10;
    }

    @Override
    public void sendCommand(String strCmd, boolean bMessage) {
        // Commands that are empty or arrive after the engine is cleared are dropped silently.
        if (null == rtcEngine || TextUtils.isEmpty(strCmd)) {
            return;
        }
        // The flag chooses the engine's message channel over its command channel.
        if (bMessage) {
            rtcEngine.sendMessage(strCmd);
        } else {
            rtcEngine.sendCommand(strCmd);
        }
    }

    @Override
    public void switchLocalVideo(boolean bStartVideo) {
        if (null == rtcEngine) {
            return;
        }

        if (bStartVideo) {
            rtcEngine.startLocalVideo();
        } else {
            rtcEngine.stopLocalVideo();
        }
    }

    @Override
    public void onError(int nErrCode, String strErrDetail, Bundle extraInfo) {
        LogEx.log(String.format(Locale.getDefault(), "onError errCode: %d, errMsg: %s, extraInfo: %s", nErrCode, strErrDetail, extraInfo));
    }

    @Override
    public void onTakePhoto() {
        LogEx.log("onTakePhoto");
    }

    @Override
    public void onExitRoom(int nErrCode) {
        // If the engine reports the exit before the delay runs out, the pending timeout is
        // cancelled so the page is not notified a second time with code 0.
        XCProgressHUD.dismiss(this);
        mainHandler.removeCallbacks(timeoutTask);
        AiWebRegister.INSTANCE.notifyExitRoom(nErrCode);

        // 销毁engine
        rtcEngine = null;
    }

    @Override
    public boolean initData() {
        // Fields are filled before prepareUrl runs because it reads both projectPath and
        // extraParams; a false result reports that no page can be loaded.
        projectPath = getIntent().getStringExtra("project_path");

        extraParams = getIntent().getStringExtra("extra");

        return prepareUrl();
    }

    @Override
    protected void initViews() {
        // The recorder and engine are created before the base setup runs, so both are in place for
        // later bridge calls such as onStartVideoPreview and enterRoom.
        videoRecorder = new VideoRecorderHelper(this, this, file
                -> null, bitmap -> null, false);

        rtcEngine = IRtcEngine.Companion.create(this);
        rtcEngine.setListener(this);

        super.initViews();
    }

    @Override
    public void onRemoteUserEnterRoom(@Nullable String userId) {
        // A null id is replaced with an empty string so the notification always receives a
        // non-null id.
        if (null == userId) {
            userId = "";
        }

        //通知JS 远端用户进入房间
        AiWebRegister.INSTANCE.notifyRemoteUser(userId, "enter");
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onRemoteUserLeaveRoom(@Nullable String userId, int reason) {
        if (null == userId) {
            userId = "";
        }

       //通知JS 远端用户离开房间
        AiWebRegister.INSTANCE.notifyRemoteUser(userId, "leave");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != webView) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the room directly here if no exit callback has cleared the engine yet; no
        // progress box or timeout is used at this point.
        if (null != rtcEngine) {
            rtcEngine.exitRoom();
            rtcEngine = null;
        }
    }

    @Override
    public void onEnterRoom(long result) {
        AiWebRegister.INSTANCE.notifyEnterRoom(result);
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // Assumes webView was already set up by the base class, since getWebBridge is called on it
        // without a null check.
        AiWebRegister.INSTANCE.registerBridge(webView.getWebBridge());
        //注册监听
        AiWebRegister.INSTANCE.setListener(this);
    }

    @Override
    public void exitRoom() {
        if (null != rtcEngine) {
            rtcEngine.exitRoom();
            XCProgressHUD.show(this);
            // The progress box stays up until onExitRoom or the 3-second timeout, whichever comes
            // first, dismisses it.
            mainHandler.postDelayed(timeoutTask, 3 * 1000);
        }
    }

    @Override
    public void showVideoPreview(int leftMargin, int topMargin, int width, int height) {
        // A second call is ignored while the earlier container is still attached; a detached
        // container is rebuilt with the new bounds.
        if (null != previewContainer) {
            if (containerView.indexOfChild(previewContainer) >= 0) {
                return;
            }
        }
        previewContainer = new FrameLayout(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        previewContainer.setLayoutParams(params);
        previewContainer.setBackgroundColor(Color.BLACK);
        previewContainer.addView(videoRecorder.getPreviewView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Inserting at the web view's index plus one places the preview just above the page; for
        // example, a web view at index 2 puts the preview at 3.
        int index = containerView.indexOfChild(webView);
        containerView.addView(previewContainer, index + 1);
    }

    @Override
    public void onStopVideoPreview() {
        LogEx.log("onStopVideoPreview");
    }

    @Override
    protected boolean interceptError(int errorCode) {
        return false;
    }
}
