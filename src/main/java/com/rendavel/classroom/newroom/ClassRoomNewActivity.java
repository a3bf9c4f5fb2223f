package com.rendavel.classroom.newroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.htjyb.ui.ViewUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.callback.InitClassLessonInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitDragVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback;
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.obvalia.log.TKLog;
import com.rendavel.videosource.render.FISORenderView;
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
public abstract class ClassRoomNewActivity extends ClassRoomBaseActivity implements InitClassLessonInfoCallback,
        InitUserVideoCallback, InitDragVideoCallback, InitUserViewCallback {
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

    /** The page tells the lesson of the room and the user's role in it. */
    @Override
    public void onClassLessonInfo(JSONObject data) {
        lessonId = data.optLong("lessonid", lessonId);
        classId = data.optString("classid", classId);
        roleType = data.optInt("role", roleType);
        roomName = data.optString("roomname", roomName);
    }

    /**
     * The page places a user's video over it ({uid, x, y, width, height}); the own video shows from
     * its first frame on.
     */
    @Override
    public void onUserVideoInit(JSONObject data) {
        long uid = data.optLong("uid");
        View view = (View) videoViews.get(uid);
        if (view == null) {
            view = new FISORenderView(this);
            view.setVisibility(uid == selfUserId ? View.INVISIBLE : View.VISIBLE);
            container.addView(view);
            videoViews.put(uid, view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(data.optInt("width"), data.optInt("height"));
        params.leftMargin = data.optInt("x");
        params.topMargin = data.optInt("y");
        view.setLayoutParams(params);
    }

    /** Shows or hides a user's video ({uid, visible}); -1 when the user has none. */
    @Override
    public int handleUserVideoEvent(JSONObject data) {
        View view = (View) videoViews.get(data.optLong("uid"));
        if (view == null) {
            return -1;
        }
        ViewUtil.setVisible(data.optBoolean("visible"), view);
        return 0;
    }

    /** Scales a user's video while the page drags it. */
    @Override
    public void onDragVideo(long uid, float scale) {
        View view = (View) videoViews.get(uid);
        if (view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /** Moves a user's video by the page's drag ({uid, dx, dy}); -1 when the user has none. */
    @Override
    public int handleDragVideoEvent(JSONObject data) {
        View view = (View) videoViews.get(data.optLong("uid"));
        if (view == null) {
            return -1;
        }
        view.setTranslationX((float) data.optDouble("dx"));
        view.setTranslationY((float) data.optDouble("dy"));
        return 0;
    }

    /** The page gives a user's view its style, as JSON text. */
    @Override
    public void onUserViewUpdate(long uid, String style) {
        try {
            updateUserViewStyle(uid, UserViewStyle.parse(new JSONObject(style)));
        } catch (JSONException e) {
            TKLog.error("classroom", "user view style", e.getMessage());
        }
    }

    /** Shows or hides a user's view ({uid, show}). */
    @Override
    public int handleUserViewEvent(JSONObject data) {
        setUserViewVisible(data.optLong("uid"), data.optBoolean("show"));
        return 0;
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
        leaveEngineRoom();
        finish();
    }

    /** However the room closes, its engine leaves the engine's room too, when it is still in one. */
    @Override
    public void destroyActivity() {
        leaveEngineRoom();
        super.destroyActivity();
    }

    private void leaveEngineRoom() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine = null;
        }
    }
}
