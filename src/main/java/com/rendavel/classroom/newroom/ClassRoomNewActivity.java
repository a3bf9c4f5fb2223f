package com.rendavel.classroom.newroom;

import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.service.RtcEngineProvider;
import com.rendavel.web.callback.Callback;
import com.obvalia.utils.ContextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room whose courseware page is loaded from {@link #pageUrl}. When the page joins the room the
 * room takes its engine from the engine provider, enters with the app's engine id (the setting
 * `zego_app_id`) and starts its own audio and video; leaving the room closes it.
 */
public abstract class ClassRoomNewActivity extends ClassRoomBaseActivity {
    protected String pageUrl;
    protected String projectPath;
    protected String projectName;
    protected String extraParams;
    protected ViewGroup containerView;

    /** The kind of room, as the page and the logs know it. */
    public abstract int getClassRoomType();

    /** Whether the room handles the page's load error [errorCode] itself. */
    protected abstract boolean interceptError(int errorCode);

    @Override
    public int getRoomMode() {
        return getClassRoomType();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.classroom_room;
    }

    @Override
    protected void getViews() {
        super.getViews();
        containerView = container;
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView.loadUrl(pageUrl);
    }

    @Override
    public void fetchRoomState(Callback callback) {
        callback.onResult(true, json("type", getClassRoomType(), "joined", rtcEngine != null));
    }

    @Override
    public void requestRoomAction(int action, Callback callback) {
        callback.onResult(rtcEngine != null, json("action", action));
    }

    @Override
    public void joinRoom(JoinRoomParams params, Callback callback) {
        if (rtcEngine == null) {
            RtcEngineProvider provider = (RtcEngineProvider) ARouter.getInstance().build("/zego/rtc/engine/provider").navigation();
            rtcEngine = provider.createEngine(this);
            registerRtcEventHandler();
        }
        RtcEngineOptions options = new RtcEngineOptions(ContextUtil.setting("zego_app_id"), params.getRoomId(), params.getUserId(), params.getRole(), 640, 480, 15);
        int code = rtcEngine.joinChannel(options);
        isAudioStarted = code == 0;
        if (isAudioStarted) {
            createFaceRender(true);
            startVideoSource(options);
        }
        callback.onResult(isAudioStarted, json("code", code));
    }

    /** The answer of keys and values given in turn. */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject answer = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            try {
                answer.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return answer;
    }

    @Override
    public void exitRoom() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine = null;
        }
        finish();
    }
}
