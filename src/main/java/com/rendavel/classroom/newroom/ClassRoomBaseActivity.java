/*
 * Base screen for a live classroom. It hosts a web view and RTC audio and video, and answers the
 * web page's bridge calls and the RTC engine's events. onCreate runs in a fixed order: status bar
 * and account setup, the layout, the subclass's initData (a false result finishes the screen), the
 * delayed heartbeat and blue-screen checks, EventBus registration, the teacher status, then views,
 * the loading overlay and bridge listeners. Most audio, video, share and offline work is handed to
 * static controller classes, together with the shared rtcEngine, videoSource, faceRender and
 * register fields. destroyActivity tears all of this down once, guarded by the destroyed flag.
 * Many callbacks are left empty as hooks for subclasses.
 */
package com.rendavel.classroom.newroom;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.CallSuper;
import androidx.fragment.app.FragmentActivity;

import cn.htjyb.ResourcesUtils;
import cn.htjyb.ui.ViewUtil;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.airbnb.lottie.LottieAnimationView;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.AiClassRoomRegister;
import com.rendavel.classroom.base.bridge.AlertDialogRegister;
import com.rendavel.classroom.base.bridge.ClassRoomActionRegister;
import com.rendavel.classroom.base.bridge.MediaPlayerRegister;
import com.rendavel.classroom.base.bridge.UserViewRegister;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.bridge.callback.ActionCallback;
import com.rendavel.classroom.base.bridge.callback.AlertDialogCallback;
import com.rendavel.classroom.base.bridge.callback.AudioMixCallback;
import com.rendavel.classroom.base.bridge.callback.AudioRecordCallback;
import com.rendavel.classroom.base.bridge.callback.AudioSwitchCallback;
import com.rendavel.classroom.base.bridge.callback.CameraCallback;
import com.rendavel.classroom.base.bridge.callback.MoveVideoViewCallback;
import com.rendavel.classroom.base.bridge.callback.OnARSelectedCallback;
import com.rendavel.classroom.base.bridge.callback.OptionalFunctionCallback;
import com.rendavel.classroom.base.bridge.callback.PanelCallback;
import com.rendavel.classroom.base.bridge.callback.RoomCallback;
import com.rendavel.classroom.base.bridge.callback.SliderCallback;
import com.rendavel.classroom.base.bridge.callback.UserViewCallback;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.manager.AudioRouteManager;
import com.rendavel.classroom.base.model.AlertDialogInfo;
import com.rendavel.classroom.base.model.SliderInfo;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.base.player.callback.MediaPlayerCallBack;
import com.rendavel.classroom.base.widgets.ClassRoomSliderView;
import com.rendavel.classroom.faceunity.manager.OnFaceUnityControlManager;
import com.rendavel.classroom.helper.ClassRoomDialogHelper;
import com.rendavel.classroom.helper.HttpInterceptor;
import com.rendavel.classroom.helper.KeyboardObserver;
import com.rendavel.classroom.monitor.BlueScreenMonitor;
import com.rendavel.classroom.network.UserNetworkBean;
import com.rendavel.classroom.newroom.calback.ClassroomMediaPlayerCallback;
import com.rendavel.classroom.newroom.controller.AudioMixingController;
import com.rendavel.classroom.newroom.controller.BaseAudioController;
import com.rendavel.classroom.newroom.controller.BaseBridgeRegisterController;
import com.rendavel.classroom.newroom.controller.BaseDestroyController;
import com.rendavel.classroom.newroom.controller.BaseResourceCleanupController;
import com.rendavel.classroom.newroom.controller.BaseRtcEventController;
import com.rendavel.classroom.newroom.controller.BaseShareAndOfflineController;
import com.rendavel.classroom.newroom.controller.BaseVideoSourceController;
import com.rendavel.classroom.newroom.controller.BaseVideoStateController;
import com.rendavel.classroom.newroom.controller.TeacherStatusController;
import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer;
import com.rendavel.classroom.newroom.interfaces.IVideoFrameUploader;
import com.rendavel.classroom.performance.AbnormalityMonitor;
import com.rendavel.face.entity.Effect;
import com.rendavel.face.interfaces.IEffectSelectListener;
import com.rendavel.face.interfaces.IFaceLogListener;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.face.interfaces.ISystemErrorListener;
import com.rendavel.profile.domain.ServicerStatus;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.OnDataCollectedCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEventHandler;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.video.callback.OnFirstLocalVideoFrameCallback;
import com.rendavel.video.callback.OpenCameraFailureCallback;
import com.rendavel.videosource.BaseVideoSource;
import com.rendavel.videosource.render.FISORenderView;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.OnNaClickListener;
import com.rendavel.web.callback.OnShareReturnListener;
import com.rendavel.web.callback.OnWebPageLoadListener;
import com.rendavel.web.callback.WebHttpInterceptor;
import com.rendavel.web.javasrcipt.WebJSInterceptor;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.BaseEventType;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.log.lifecycle.AppLifeMgr;
import com.obvalia.network.HttpEngine;
import com.obvalia.router.Route;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.permission.PermissionHelper;
import com.obvalia.web.RendaVelWebView;
import com.obvalia.web.WebViewShareParams;
import com.obvalia.web.callbacks.OnJsShareListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base: a subclass supplies getRoomMode, getLayoutResId and initData, and overrides
 * whichever empty callbacks it needs. The long interface list lets this one object be passed as
 * the listener to the web view, the RTC engine, the face renderer and the bridge registers.
 */
public abstract class ClassRoomBaseActivity extends FragmentActivity
        implements OnARSelectedCallback, HttpEngine.NetworkInterceptor,
        OnNaClickListener, WebHttpInterceptor, WebJSInterceptor, AudioMixCallback,
        CameraCallback, PanelCallback, RoomCallback, OptionalFunctionCallback,
        AudioSwitchCallback, ActionCallback, AlertDialogCallback, AudioRecordCallback, MoveVideoViewCallback,
        UserViewCallback, IEffectSelectListener, ISystemErrorListener, IFaceLogListener, RTCEventHandler,
        OpenCameraFailureCallback, OnFirstLocalVideoFrameCallback, PushMessageHandler.MessageHandler,
        OnDataCollectedCallback, OnJsShareListener, SliderCallback, KeyboardObserver.OnKeyboardStateChangedListener,
        CustomAdapt, OnWebPageLoadListener, MediaPlayerCallBack {

    /**
     * In lite mode, onFirstLocalVideoFrame shows the own video view only when this equals 1.
     */
    public int viewMode;
    /**
     * Cleared and then set to null in destroyActivity, so any later use must check for null.
     */
    protected List userList = new ArrayList();
    /**
     * Maps a user id to a view; showSlider stores slider views here and setUserViewVisible looks
     * them up by the same key.
     */
    protected Map userViews = new HashMap();
    /**
     * Maps a user id to a video view; onFirstLocalVideoFrame reads the entry for selfUserId. It
     * becomes null after destroyActivity, hence the null check there.
     */
    protected Map videoViews = new HashMap();
    /**
     * Filled through setRecordParam and read by openRouteFromRecordParam.
     */
    protected Param param;
    protected long lessonId;
    protected String classId;
    // User role
    protected int roleType;
    /**
     * Read from the logged-in account before super.onCreate; compared against uids to tell the
     * local stream from remote ones, as in muteUser.
     */
    protected long selfUserId;
    /**
     * The create log line is written only when this is non-null, and onCreate checks it before
     * initData runs, so it must be set before then for that line to appear.
     */
    protected String logTag;
    /**
     * initData must set this and lessonId, because both are passed to the blue-screen monitor
     * right after initData returns.
     */
    protected long startTime;
    protected String roomName;
    protected String appName;
    protected String appVersion;
    protected IClassroomMediaPlayer mediaPlayer;
    /**
     * Updated by the network-report handler through setPlaybackProgress.
     */
    protected double playbackProgress;
    /**
     * Shared RTC engine handed to the audio, video, stats and offline controllers; muteUser
     * returns -1 and registerRtcEventHandler does nothing while it is null.
     */
    protected RTCEngine rtcEngine;
    /**
     * Becomes true on the first local video frame and is passed to setVideoEnabled.
     */
    boolean cameraReady;
    /**
     * Loading overlay added to container in initViews and removed once the page reports 100
     * percent progress.
     */
    private FrameLayout loadingContainer;
    RendaVelWebView webView;
    FrameLayout container;
    /**
     * Read and written by the video controller through the adapter from createVideoSourceState.
     */
    BaseVideoSource videoSource;
    /**
     * Written through the same adapter when a renderer is created, and released and set to null in
     * destroyActivity.
     */
    protected IFaceRender faceRender;
    protected IVideoFrameUploader frameUploader;
    View contentView;
    /**
     * Passed to the audio controllers to choose between local playback and RTC effects.
     */
    protected boolean isAudioStarted;
    /**
     * Carries the heartbeat, the blue-screen check and runOnMainThread posts; destroyActivity
     * removes everything queued on it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Final, so unlike the other registers it is released in destroyActivity but never replaced.
     */
    private final MediaPlayerRegister mediaPlayerRegister = MediaPlayerRegister.getInstance();
    /**
     * Holds an effect chosen before the first local frame; after that it holds the last applied
     * effect, so repeated choices of the same id can be skipped.
     */
    private Effect pendingEffect;

    /**
     * These registers are replaced in destroyActivity by what BaseDestroyController returns, which
     * is why callbacks such as setEffect check them for null.
     */
    public WebBridgeRegister webBridgeRegister = WebBridgeRegister.getInstance();
    public UserViewRegister userViewRegister = UserViewRegister.getInstance();
    public ClassRoomActionRegister actionRegister = ClassRoomActionRegister.getInstance();
    public AlertDialogRegister alertDialogRegister = AlertDialogRegister.getInstance();
    public AiClassRoomRegister aiClassRoomRegister = AiClassRoomRegister.getInstance();

    /**
     * 1000 * 60 = 60000 ms, one minute between log flushes.
     */
    private static final int HEART_BEAT_LATENCY = 1000 * 60;
    /**
     * 1000 * 5 = 5000 ms before the blue-screen monitor runs.
     */
    private static final int BLUE_SCREEN_CHECK_DELAY = 1000 * 5;

    /**
     * Posted to mainHandler 5 seconds after creation; a room event or channel leave removes it
     * before it can run.
     */
    private BlueScreenMonitor blueScreenMonitor;
    /**
     * Turns true on the first local video frame; until then onEffectSelected only stores effects.
     */
    private boolean effectReady;
    private KeyboardObserver keyboardObserver;

    /**
     * Takes method references rather than values, so the controller reads the current rtcEngine
     * and webBridgeRegister each time. rtcEngine is still null when this field is initialised, and
     * the register field is reassigned at teardown.
     */
    private final AudioMixingController audioMixingController = new AudioMixingController(
            this::getRtcEngineForAudioMix,
            this::getWebBridgeRegister);
    private final BaseVideoStateController videoStateController = new BaseVideoStateController();
    /**
     * Makes destroyActivity run only once, whether a subclass calls it first or onDestroy does.
     */
    private boolean destroyed;
    /**
     * Starts offline and is replaced in onCreate with the current status; the same value is passed
     * back when going offline at teardown.
     */
    private ServicerStatus servicerStatus = ServicerStatus.kOffline;

    /**
     * Stored in NewClassRoomHelper.roomMode as the last step of onCreate.
     */
    public abstract int getRoomMode();

    /**
     * Layout set in onCreate; it must contain the two ids that getViews looks up.
     */
    public abstract int getLayoutResId();

    /**
     * Opens a new room from a record param. For example, classtype 5 with prepareid 42 routes to
     * the open-classroom path with previewId 42 and classroomType 5. Classtype 0 routes to the
     * builder with the single-class course type and the isparent flag. Any other classtype opens
     * nothing.
     */
    private void startClassRoomByParam(Param param) {
        int classType = param.getInt("classtype");
        final Param paramNew = new Param();
        paramNew.put("lessonId", param.getLong("lessonid"));
        paramNew.put("extra", param.getString("extra",""));
        if (classType == 0) {
            paramNew.put("courseType", CourseType.kSingleClass.getValue());
            boolean isParent = param.getBoolean("isparent", false);
            paramNew.put("isParent", isParent);
            RouterConstants.INSTANCE.openRoute(this,"/classroom/service/classroom/builder", paramNew);
        } else if (classType == 5) {
            paramNew.put("previewId", param.getLong("prepareid"));
            paramNew.put("classroomType", 5);
            // This branch opens from the current top activity rather than this one, which
            // sendRoomParams has already finished.
            RouterConstants.INSTANCE.openRoute(AppLifeMgr.getInstance().getTopActivity(),"/classroom/service/open/classroom", paramNew);
        }
    }

    /**
     * Used as a method reference so the media player reads the engine at call time.
     */
    private RTCEngine getRtcEngine() {
        return rtcEngine;
    }

    private RTCEngine getRtcEngineForAudioMix() {
        return rtcEngine;
    }

    private WebBridgeRegister getWebBridgeRegister() {
        return webBridgeRegister;
    }

    /**
     * Read by ImmersionUtil in onCreate before super.onCreate; a subclass overrides it to change
     * the status bar style.
     */
    protected boolean showBlackStatusBar() {
        return true;
    }

    public void setShareEnabled(boolean enable) {
        BaseShareAndOfflineController.setShareEnabled(this, enable);
    }

    protected boolean hideStatusBar() {
        return false;
    }

    /**
     * The steps before super.onCreate mark the room open, style the status bar, read the user id
     * and turn routing off; onDestroy turns routing back on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NewClassRoomHelper.classRoomClosed = false;
        ImmersionUtil.INSTANCE.setStatusBar(this, showBlackStatusBar(), hideStatusBar());
        selfUserId = AccountHelper.INSTANCE.getAccount().getUserId();
        RouterConstants.INSTANCE.setRouteEnabled(false);
        super.onCreate(savedInstanceState);

        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        if (mainHandler != null) {
            // The heartbeat flushes the log every minute and reposts itself until destroyActivity
            // clears the handler.
            mainHandler.postDelayed(heartbeatTask, HEART_BEAT_LATENCY);
        }
        if (null != logTag) {
            TKLog.info("classroom", logTag + " create");
        }
        this.setContentView(getLayoutResId());
        // A false result finishes the screen before any monitor, observer, EventBus registration
        // or view setup. onDestroy still runs destroyActivity, which is why it checks fields such
        // as mediaPlayer for null.
        if (!initData()) {
            finish();
            return;
        }
        // Start screen monitor, once the room's data is read
        blueScreenMonitor = new BlueScreenMonitor(lessonId, startTime);
        if (mainHandler != null) {
            mainHandler.postDelayed(blueScreenMonitor, BLUE_SCREEN_CHECK_DELAY);
        }
        if (needMonitorKeyboard()) {
            keyboardObserver = new KeyboardObserver(this);
            // Told the current orientation at registration; state changes arrive in
            // onKeyboardStateChange.
            keyboardObserver.register(this, isScreenLandscape());
        }
        // Register EventBus
        EventBus.getDefault().register(this);
        // The status is captured first so that setTeacherOnline, here and at teardown, passes it
        // to the controller.
        servicerStatus = getTeacherStatus();
        setTeacherOnline(true);
        // getViews must run before initViews, which adds the overlay to container.
        // registerListeners comes after initViews because it needs the media player that initViews
        // creates.
        getViews();
        initViews();
        registerListeners();
        NewClassRoomHelper.roomMode = getRoomMode();
    }

    /**
     * Hook; returning true makes onCreate create and register a KeyboardObserver, which
     * destroyActivity unregisters.
     */
    protected boolean needMonitorKeyboard() {
        return false;
    }

    @Override
    public void setRecordParam(Param recordParam) {
        param = recordParam;
    }

    @Override
    public void onKeyboardStateChange(boolean isShow) {
    }

    private ServicerStatus getTeacherStatus() {
        return TeacherStatusController.getCurrentStatus();
    }

    public boolean isTeacherRole() {
        return roleType == 1;
    }

    private void setTeacherOnline(boolean isOnline) {
        TeacherStatusController.updateStatus(servicerStatus, isOnline);
    }

    protected boolean shouldShowShareButton() {
        return BaseShareAndOfflineController.shouldShowShareButton();
    }

    protected boolean shouldShowMediaPlayer() {
        return true;
    }

    /**
     * Uses the same two keys as adjustRecordingVolume and adjustPlaybackVolume, so resetting and
     * adjusting work on the same stored values.
     */
    protected void resetVolumes() {
        BaseAudioController.resetVolumes(rtcEngine, "classroom_record_volume", "classroom_play_volume");
    }

    /**
     * findViewById returns null if the subclass layout lacks either id, and initViews would then
     * fail when it adds to container.
     */
    protected void getViews() {
        webView = findViewById(R.id.J2);
        container = findViewById(R.id.b1);
    }

    /**
     * Hook: return true to consume the back press; false lets the default back handling run.
     */
    protected boolean onBackNavigationRequested() {
        return false;
    }

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (onBackNavigationRequested()) {
                return;
            }
            // Disable this callback so the dispatcher falls through to the default handling
            setEnabled(false);
            // Re-dispatching while this callback is disabled reaches the next callback or the
            // activity's default back action, and the finally block re-enables it so the next
            // press is intercepted again, even if dispatch throws.
            try {
                getOnBackPressedDispatcher().onBackPressed();
            } finally {
                setEnabled(true);
            }
        }
    };

    /**
     * Initialization data
     */
    public abstract boolean initData();

    /**
     * Creates the media player first, then a loading overlay: a looping Lottie animation filling a
     * fixed-size frame, with a caption at its bottom, centred in container.
     */
    protected void initViews() {
        // Init media player
        mediaPlayer = new ClassroomMediaPlayerCallback(
                this,
                this::getRtcEngine,
                shouldShowShareButton(),
                shouldShowMediaPlayer(),
                this);
        // Width and height come from dimension resources, converted to whole pixels by truncation.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.d2),
                (int) getResources().getDimension(R.dimen.a));
        params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        loadingContainer = new FrameLayout(this);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LottieAnimationView lottieAnimationView = new LottieAnimationView(this);
        lottieAnimationView.setAnimation(R.raw.b);
        // Loops without end; the animation only disappears when onProgressChanged removes the
        // whole overlay.
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        lottieAnimationView.playAnimation();
        loadingContainer.addView(lottieAnimationView, loadingParams);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.bottomMargin = (int) getResources().getDimension(R.dimen.r2);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.s2));
        textView.setTextColor(ResourcesUtils.getColor(this, R.color.L));
        // The dimension is already in pixels, so the PX unit stops it being scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtils.getDimension(this, R.dimen.t));
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        loadingContainer.addView(textView, textParams);

        container.addView(loadingContainer, params);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return HttpInterceptor.getInstance().intercept(chain);
    }

    /**
     * Binds this activity, the web view, every register and the media player together in one
     * place; it needs webView and mediaPlayer, so it runs after getViews and initViews.
     */
    protected void registerListeners() {
        BaseBridgeRegisterController.registerAll(
                this,
                webView,
                webBridgeRegister,
                userViewRegister,
                actionRegister,
                alertDialogRegister,
                aiClassRoomRegister,
                mediaPlayerRegister,
                mediaPlayer);
    }

    /**
     * Teardown runs inside try so that the web view is still released in finally if
     * destroyActivity or the unregister call throws; webView takes whatever the cleanup returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            destroyActivity();
            EventBus.getDefault().unregister(this);
            RouterConstants.INSTANCE.setRouteEnabled(true);
            if (null != logTag) {
                TKLog.info("classroom", logTag + " destroy");
            }
        } finally {
            webView = BaseResourceCleanupController.releaseWebView(webView);
        }
    }

    /**
     * Empty hook, called in onResume after the web view resumes and before the video state is
     * restored.
     */
    protected void onResumeExtra() {

    }

    /**
     * EventBus delivers this on the main thread; overrides must call super so the destroy-all
     * event still finishes the screen.
     */
    @CallSuper
    public void onEventMainThread(@NotNull Event event) {
        if (BaseEventType.DESTROY_ALL_ACTIVITIES == event.getEventType()) {
            finish();
        }
    }

    /**
     * Order matters: the video source and teacher status are released first, then the keyboard,
     * face renderer, views, queued handler tasks, audio and registers, and finally the shared
     * helper state.
     */
    public void destroyActivity() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        releaseVideoSource();
        setTeacherOnline(false);
        if (keyboardObserver != null) {
            keyboardObserver.unregister();
            keyboardObserver = null;
        }
        // The renderer is released and destroyed before its listener is cleared and the field
        // nulled; later callbacks such as onEffectSelected then see null and return.
        if (faceRender != null) {
            // 对 faceunity 进行销毁操作
            faceRender.release();
            faceRender.destroy();
            faceRender.setListener(null);
            faceRender = null;
        }
        // 清空 videoViews
        if (videoViews != null) {
            videoViews.clear();
            videoViews = null;
        }
        // 清空 mainHandler
        if (mainHandler != null) {
            // Passing null removes every pending task, including the heartbeat, the blue screen
            // monitor and any runOnMainThread posts still queued.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // 清空 userList
        if (userList != null) {
            userList.clear();
            userList = null;
        }
        pendingEffect = null;
        // Stops any local audio before the audio-mixing controller and registers are released.
        stopLocalAudio();
        audioMixingController.release();
        // Each register field takes the controller's return value, so later callbacks must check
        // these fields for null.
        alertDialogRegister = BaseDestroyController.releaseAlertDialogRegister(alertDialogRegister);
        webBridgeRegister = BaseDestroyController.releaseWebBridgeRegister(webBridgeRegister);
        userViewRegister = BaseDestroyController.releaseUserViewRegister(userViewRegister);
        actionRegister = BaseDestroyController.releaseActionRegister(actionRegister);
        aiClassRoomRegister = BaseDestroyController.releaseAiClassRoomRegister(aiClassRoomRegister);
        // The return value is dropped because this field is final.
        BaseDestroyController.releaseMediaPlayerRegister(mediaPlayerRegister);
        // The media player is only created in initViews, which is skipped when initData fails
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Resets the static helper state that onCreate set, such as roomMode.
        NewClassRoomHelper.reset();
        BaseDestroyController.releaseActivity(this);
    }

    /**
     * Lets subclasses skip work after teardown has started.
     */
    protected boolean isClassRoomDestroyed() {
        return destroyed;
    }

    /**
     * Opens the route with an empty Param and then finishes this screen.
     */
    @Override
    public void openRouteAndFinish(String url) {
        RouterConstants.INSTANCE.openRoute(this, url, new Param());
        finish();
    }

    /**
     * Logs a close event and stops the abnormality monitor before finishing; sendRoomParams also
     * relies on this to close the room.
     */
    @Override
    public void onNavClose() {
        Param param = new Param();
        param.put("action", "classroom close");
        TKLog.event("classroom", param);
        AbnormalityMonitor.INSTANCE.stop();
        finish();
    }

    @Override
    public void onNavBack() {
    }

    /**
     * Reposts itself each minute after flushing; the chain ends only when destroyActivity removes
     * the handler's callbacks.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            TKLog.flush();
            if (mainHandler != null) {
                mainHandler.postDelayed(this, HEART_BEAT_LATENCY);
            }
        }
    };

    /**
     * Pauses the web view, then lets the state controller turn off the own video through
     * onPauseVideoState.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        videoStateController.onPause(getWindow(), this::onPauseVideoState);
    }

    /**
     * Mirrors onPause: the web view resumes, the subclass hook runs, then the own video is turned
     * back on through onResumeVideoState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        onResumeExtra();
        videoStateController.onResume(getWindow(), this::onResumeVideoState);
    }

    @Override
    public long getRoomDelay() {
        return 0L;
    }

    @Override
    public boolean isBaseOnWidth() {
        return super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isScreenLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    public void onFaceLog(String tag, String content) {
        TKLog.info(tag, content);
    }

    @Override
    public int startAudioMixing(int fileType, String url, boolean repeat, boolean isBackgroundMusic, RtcCallback callback) {
        return BaseAudioController.startAudioMixing(
                fileType,
                rtcEngine,
                url,
                repeat,
                isBackgroundMusic,
                callback,
                webBridgeRegister,
                audioMixingController);
    }

    @Override
    public int getAudioMixingState() {
        return audioMixingController.getState();
    }

    /**
     * When isAudioStarted is set, the controller can fall back to playLocalAudio instead of the
     * RTC engine.
     */
    public void playAudioEffect(String effectPath, RtcCallback rtcCallback) {
        BaseAudioController.playAudioEffect(
                isAudioStarted,
                rtcEngine,
                effectPath,
                rtcCallback,
                webBridgeRegister,
                this::playLocalAudio);
    }

    @Override
    public void onAudioMixingStateChanged(int state, int reason) {
        audioMixingController.onStateChanged(state, reason);
    }

    /**
     * Passes updateState true for the local user; used as the pause action of the video state
     * controller.
     */
    private void onPauseVideoState() {
        setVideoEnabled(selfUserId, false, true);
    }

    private void onResumeVideoState() {
        setVideoEnabled(selfUserId, true, true);
    }

    @Override
    public void setEffect(Effect effect) {
        if (null != webBridgeRegister) {
            webBridgeRegister.notifyEffect(selfUserId, effect);
        }
    }

    @Override
    public int switchCamera(boolean useFront) {
        return rtcEngine.switchCamera(useFront);
    }

    /**
     * Used by updateVideoSize to push a resized width through updateRoomState without switching
     * the local video.
     */
    private void applyVideoState(int state, int width) {
        updateRoomState(state, false, width);
    }

    @Override
    public void onFaceDetected(long uid, boolean detected) {

    }

    @Override
    public void showAlertDialog(AlertDialogInfo info) {
        ClassRoomDialogHelper.INSTANCE.showAlertDialog(this, info, null, alertDialogRegister);
    }

    @Override
    public void playStarMusic(JSONArray playList, RtcCallback callback) {
        if (isAudioStarted) {
            playLocalAudio("/assets/star_music.mp3", callback);
        } else {
            playAudioEffect("/assets/star_music.mp3", callback);
        }
    }

    @Override
    public void onOpenUrl(String url) {

    }

    @Override
    public void onProgressChanged(int newProgress) {
        if (newProgress >= 100) {
            container.removeView(loadingContainer);
        }
    }

    @Override
    public long getRtcStartTime() {
        return BaseShareAndOfflineController.getRtcStartTime(rtcEngine);
    }

    @Override
    public long getRtcDuration() {
        return BaseShareAndOfflineController.getRtcDuration(rtcEngine);
    }

    @Override
    public int setOfflineState(int id) {
        return BaseShareAndOfflineController.setOfflineState(rtcEngine, id);
    }

    @Override
    public void requestOfflineAction(int type, Callback callback) {
        BaseShareAndOfflineController.requestOfflineAction(type, callback);
    }

    @Override
    public void onAudioQuality(long uid, int quality, short delay, short lost) {

    }

    @Override
    public void onAudioMixingFinished() {
        audioMixingController.onFinished();
    }

    @Override
    public void onAudioRouteChanged(int route) {

    }

    @Override
    public void setAudioRoute(int route) {
        // Routing is handled by AudioRouteManager; onAudioRouteChanged does not react to the
        // result.
        AudioRouteManager.setAudioRoute(this, route);
    }

    @Override
    public void onShare(WebViewShareParams params, Bitmap bitmap, WXMiniProgramObject mpObject, String title, OnShareReturnListener onShareReturnListener, ViewModuleShare.WXMediaType mediaType) {
        BaseShareAndOfflineController.share(this, params, bitmap, mpObject, title, onShareReturnListener, mediaType);
    }

    @Override
    public void onShareToWeChat(String title, String imageUrl, String bitmapUrl, String bitmapId, String content, ViewModuleShare.WXMediaType mediaType, OnShareReturnListener onShareReturnListener) {
        BaseShareAndOfflineController.shareToWeChat(this, title, imageUrl, bitmapUrl, bitmapId, content, mediaType, onShareReturnListener);
    }

    /**
     * Empty hook, fed by onNetworkReport through the network controller.
     */
    protected void onNetworkStatusChanged(UserNetworkBean userNetwork) {
    }

    /**
     * Runs inline on the main thread; otherwise it posts to mainHandler, so tasks still queued
     * when destroyActivity clears the handler are dropped.
     */
    protected final void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    // Runs the callable on the main thread and waits for its result; errorReturn is returned on failure
    protected final Object callOnMainThread(Callable callable, Object errorReturn) {
        // On the main thread the callable runs inline, because posting and then blocking in get()
        // would wait on the very looper it is blocking.
        if (isOnMainThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                TKLog.error("classroom", "callOnMainThread error", e.getMessage());
                return errorReturn;
            }
        }

        // Off the main thread the callable is posted and the caller blocks on get() until the main
        // looper runs it, with no timeout. It goes on a fresh main-looper Handler, which
        // destroyActivity does not clear, so a room destroyed meanwhile still runs it and the
        // caller is not left waiting. The task catches its own exceptions and returns
        // errorReturn, so get() normally yields a value rather than throwing.
        FutureTask futureTask = new FutureTask(() -> {
            try {
                return callable.call();
            } catch (Exception e) {
                TKLog.error("classroom", "callOnMainThread async error", e.getMessage());
                return errorReturn;
            }
        });
        new Handler(Looper.getMainLooper()).post(futureTask);
        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can see it, and errorReturn is returned
            // below.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Covers cancellation or execution failures from get(); these are logged and
            // errorReturn is returned.
            TKLog.error("classroom", "callOnMainThread wait error", e.getMessage());
        }
        return errorReturn;
    }

    protected final boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Only the uid reaches the register; the clicked view is not forwarded.
     */
    private void onUserViewClicked(long uid, View view) {
        if (null != userViewRegister) {
            userViewRegister.notifyUserViewClicked(uid);
        }
    }

    @Override
    public void onNetworkReport(String url, int sec, Param extra) {
        BaseRtcEventController.handleNetworkReport(
                url,
                sec,
                extra,
                selfUserId,
                webBridgeRegister,
                this::setPlaybackProgress,
                this::onNetworkStatusChanged);
    }

    @Override
    public void onRtcError(boolean fatal, int code, String message) {
        BaseRtcEventController.handleRtcError(this, code, message, this::finish);
    }

    /**
     * This activity serves as three of the renderer's listeners, and the state adapter lets the
     * controller store the new renderer in faceRender.
     */
    public IFaceRender createFaceRender(boolean isLocal) {
        return BaseVideoSourceController.createFaceRender(new BaseVideoSourceController.FaceRenderParams(
                this,
                createVideoSourceState(),
                isLocal,
                frameUploader,
                this,
                this,
                this,
                this::createFaceUnityManager));
    }

    /**
     * Hook returning null by default; subclasses can supply a manager for the renderer.
     */
    public OnFaceUnityControlManager createFaceUnityManager() {
        return null;
    }

    @Override
    public void onRtcWarning(String message) {

    }

    @Override
    public void onRtcLog(String message) {

    }

    @Override
    public void onRoomEvent(String avcode, String message, Param params) {
        cancelBlueScreenCheck();
    }

    @Override
    public void onRoomReady() {

    }

    @Override
    public void onAudioVolume(long uid, String avcode, double rate) {

    }

    @Override
    public void onMoveVideoView(long uid, double x, double y) {

    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return BaseAudioController.adjustAudioMixingVolume(rtcEngine, volume);
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return BaseAudioController.adjustAudioMixingPlayoutVolume(rtcEngine, volume);
    }

    @Override
    public int adjustRecordingVolume(int volume) {
        return BaseAudioController.adjustRecordingVolume(rtcEngine, "classroom_record_volume", volume);
    }

    @Override
    public int adjustPlaybackVolume(int volume) {
        return BaseAudioController.adjustPlaybackVolume(rtcEngine, "classroom_play_volume", volume);
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        return BaseAudioController.adjustAudioMixingPublishVolume(rtcEngine, volume);
    }

    @Override
    public int getAudioMixingPosition() {
        return BaseAudioController.getAudioMixingPosition(rtcEngine);
    }

    @Override
    public int getAudioMixingDuration() {
        return BaseAudioController.getAudioMixingDuration(rtcEngine);
    }

    @Override
    public void onRtcReconnected() {

    }

    @Override
    public void setVideoProfile(long uid, int videoProfileIndex, int minVideoProfile) {

    }

    /**
     * The params bundle the engine, user id, listeners and a state adapter so the controller can
     * set videoSource and faceRender.
     */
    public void startVideoSource(RtcEngineOptions engineOptions) {
        BaseVideoSourceController.start(createVideoSourceParams(engineOptions));
    }

    @Override
    public void registerRtcEventHandler() {
        if (rtcEngine != null) {
            rtcEngine.setEventHandler(this);
        }
    }

    @Override
    public void onUserEnableAudio(long uid, boolean enable) {

    }

    @Override
    public void setMuteMode(int muteMode, RtcCallback callback) {
        BaseAudioController.setMuteMode(muteMode, rtcEngine, callback);
    }

    @Override
    public int stopAllEffects() {
        return BaseAudioController.stopAllEffects(isAudioStarted, rtcEngine, this::stopLocalAudio);
    }

    @Override
    public void playEffect(int soundId, String url, boolean repeat, boolean publish, RtcCallback callback) {
        BaseAudioController.playEffect(
                isAudioStarted,
                rtcEngine,
                soundId,
                url,
                repeat,
                publish,
                callback,
                webBridgeRegister,
                this::playLocalAudio);
    }

    @Override
    public void playSoundEffect(int soundId, String url, boolean repeat, RtcCallback callback) {
        playEffect(soundId, url, repeat, false, callback);
    }

    @Override
    public void playLocalAudio(String url, RtcCallback callback) {
        BaseAudioController.playLocalAudio(url, callback);
    }

    @Override
    public void stopLocalAudio() {
        BaseAudioController.stopLocalAudio();
    }

    @Override
    public void onUserConfig(long uid, JSONObject config) {

    }

    @Override
    public void onMediaPlayerStateChanged(long time, int progress) {
        if (null != mediaPlayerRegister) {
            mediaPlayerRegister.notifyStateChanged(time, progress);
        }
    }

    @Override
    public void onMediaPlayerError(long time, String url) {
        if (null != mediaPlayerRegister) {
            mediaPlayerRegister.notifyError(time, url);
        }
    }

    @Override
    public void onMediaPlayerProgress(long time, int progress) {
        if (null != mediaPlayerRegister) {
            mediaPlayerRegister.notifyProgress(time, progress);
        }
    }

    @Override
    public void onUserJoined(long uid) {

    }

    @Override
    public void onUserOffline(long uid) {

    }

    @Override
    public void onUserViewRemoved(long uid) {

    }

    @Override
    public void onPanelStateChanged(boolean opened) {

    }

    /**
     * Each call returns a new adapter, but all of them read and write the same activity fields, so
     * a change made by any controller is seen by all.
     */
    protected BaseVideoSourceController.VideoSourceState createVideoSourceState() {
        return new BaseVideoSourceController.VideoSourceState() {
            @Override
            public BaseVideoSource getVideoSource() {
                return videoSource;
            }

            @Override
            public void setVideoSource(BaseVideoSource source) {
                videoSource = source;
            }

            @Override
            public IFaceRender getFaceRender() {
                return faceRender;
            }

            @Override
            public void setFaceRender(IFaceRender renderer) {
                faceRender = renderer;
            }
        };
    }

    protected BaseVideoSourceController.VideoSourceParams createVideoSourceParams(RtcEngineOptions engineOptions) {
        return new BaseVideoSourceController.VideoSourceParams(
                this,
                createVideoSourceState(),
                engineOptions,
                rtcEngine,
                selfUserId,
                this,
                this);
    }

    /**
     * The controller releases through the adapter, so it can clear the videoSource and faceRender
     * fields.
     */
    void releaseVideoSource() {
        BaseVideoSourceController.release(createVideoSourceState());
    }

    @Override
    public void updateRoomState(int currentState, boolean switchLocalVideo, int width) {
        BaseVideoSourceController.updateRoomState(
                this,
                rtcEngine,
                createVideoSourceState(),
                currentState,
                switchLocalVideo,
                width);
    }

    void updateVideoSize(int state, int size) {
        // The adjusted size is pushed through updateRoomState with switchLocalVideo set to false.
        BaseVideoSourceController.updateVideoSize(state, size, adjusted -> applyVideoState(state, adjusted));
    }

    @Override
    public int setVideoEnabled(long userid, boolean isOpen, boolean updateState) {
        return videoStateController.setVideoEnabled(
                selfUserId,
                userid,
                isOpen,
                updateState,
                rtcEngine,
                videoSource,
                cameraReady,
                this::onVideoStateRestored);
    }

    /**
     * Empty hook run by the video state controller after it restores the state.
     */
    protected void onVideoStateRestored() {
    }

    @Override
    public void getUserStats(RtcCallback callback, long uid) {
        BaseRtcEventController.getUserStats(rtcEngine, callback, uid);
    }

    @Override
    public void getRoomStats(RtcCallback callback) {
        BaseRtcEventController.getRoomStats(rtcEngine, callback);
    }

    @Override
    public void onUserStats(long uid, long time, int code, int percent) {
    }

    @Override
    public void onUserViewVisibilityChanged(long uid, boolean visible) {
    }

    @Override
    public void onMediaStats(long position, long cost, long timestamp, long total) {
    }

    @Override
    public void onSystemError(int code, String message) {
        NewClassRoomHelper.reportSystemError(code, message, webBridgeRegister);
    }

    @Override
    public void onFaceError(Throwable e) {
        if (null != webBridgeRegister) {
            webBridgeRegister.notifyFaceError(e);
        }
    }

    @Override
    public void showSlider(long uid, SliderInfo info) {
        ClassRoomSliderView sliderView = (ClassRoomSliderView) userViews.get(uid);
        if (sliderView != null) {
            sliderView.update(container, info);
            return;
        }
        View slider = ClassRoomSliderView.create(container, info);
        slider.setOnClickListener(view -> onUserViewClicked(uid, view));
        userViews.put(uid, slider);
    }

    @Override
    public void onFirstLocalVideoFrame(int videoSizeW, int videoSizeH) {
        // From here on, onEffectSelected applies effects directly instead of storing them, and
        // the own video can be turned on again. In lite mode the stored effect stays unapplied.
        effectReady = true;
        cameraReady = true;
        if (null != pendingEffect && null != faceRender && !BaseApp.isLiteMode()) {
            NewClassRoomHelper.applyEffect(faceRender, pendingEffect);
        }
        // videoViews is null after teardown. The own view is made visible only if it is a
        // FISORenderView, and in lite mode only when viewMode is 1.
        if (videoViews != null) {
            View v = (View) videoViews.get(selfUserId);
            if (v instanceof FISORenderView) {
                if (BaseApp.isLiteMode()) {
                    if (viewMode == 1) {
                        ViewUtil.setVisible(true, v);
                    }
                } else {
                    ViewUtil.setVisible(true, v);
                }
            }
        }
    }

    @Override
    public void onEffectSelected(Effect effect) {
        if (!effectReady) {
            // SDK 还未初始化就预先设置了 effect，将之暂存，而后再重设
            pendingEffect = effect;
            return;
        }
        if (null == effect) {
            return;
        }
        if (null == faceRender) {
            return;
        }
        if (null == pendingEffect || !TextUtils.equals(pendingEffect.getId(), effect.getId())) {
            if (!BaseApp.isLiteMode()) {
                NewClassRoomHelper.applyEffect(faceRender, effect);
            }
            pendingEffect = effect;
        }
    }

    @Override
    public int getVideoRotation(boolean isLocal, int rotateType) {
        return 0;
    }

    @Override
    public void setUserViewVisible(long uid, boolean show) {
        ViewUtil.setVisible(show, (View) userViews.get(uid));
    }

    @Override
    public void onScreenModeChanged(int screenMode, int alarmMode) {

    }

    @Override
    public void onMessage(int type, JSONObject message) {

    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (this instanceof CancelAdapt || AutoSizeConfig.getInstance().isStop()) {
            AutoSizeCompat.cancelAdapt(resources);
            resetFontScale(resources);
            return resources;
        }
        AutoSizeCompat.autoConvertDensityOfCustomAdapt(resources, this);
        resetFontScale(resources);
        return resources;
    }

    private void resetFontScale(Resources resources) {
        // For example, a system font scale of 1.3 is forced back to 1, so text sized from
        // dimension resources is not enlarged.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            resources.getConfiguration().fontScale = 1;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        }
    }

    private void setPlaybackProgress(double progress) {
        this.playbackProgress = progress;
    }

    @Override
    public void onJsShareConfigured() {
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
        PermissionUtil.INSTANCE.onRequestPermissionsResult(permissions, grantResults);
        if (rtcEngine != null) {
            rtcEngine.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void sendRoomParams(Param paramNew) {
        onNavClose();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startClassRoomByParam(paramNew);
            }
        }, 1000);
    }

    /**
     * Opens the url in the param's route key and passes the whole param along; a null param, a
     * missing JSON object or an empty route does nothing.
     */
    protected void openRouteFromRecordParam() {
        if (param != null) {
            JSONObject object = param.toJSONObject();
            if (object != null) {
                String route = object.optString("route");
                if (!TextUtils.isEmpty(route)) {
                    Route.instance().openUrl(this, route, param);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersion();
        }
    }

    /**
     * Skipped when the OEM immersive mode is present, unless this is the servicer app, in which
     * case it is applied regardless.
     */
    protected void applyImmersion() {
        if (!BaseApp.isServicerApp() && AndroidPlatformUtil.hasOemImmersiveMode(this)) {
            return;
        }
        ImmersionUtil.INSTANCE.applyImmersive(this);
    }

    // Stops the pending blue screen monitor check
    private void cancelBlueScreenCheck() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(blueScreenMonitor);
        }
    }

    //region 音视频 callback、如果有需要可以让子类重写
    @Override
    public void onUserMuteAudio(long uid, boolean muted) {

    }

    @Override
    public void onUserMuteVideo(long uid, boolean muted) {

    }

    @Override
    public void onUserEnableVideo(long uid, boolean enable) {

    }

    @Override
    public boolean restartCamera(boolean enable) {
        return rtcEngine.restartLocalVideo() == 0;
    }

    @Override
    public int muteUser(long uid, boolean mute) {
        if (rtcEngine != null) {
            if (selfUserId == uid) {
                return rtcEngine.muteLocalStream(mute);
            }
            return rtcEngine.muteRemoteStream(uid, mute);
        }
        return -1;
    }

    @Override
    public void onUserPhysicalMute(long uid, boolean physicalMute) {

    }

    @Override
    public void updateUserViewStyle(long uid, UserViewStyle userViewStyle) {

    }

    @Override
    public void onVideoReady() {

    }

    @Override
    public void onUserMessage(long uid, String url) {

    }

    @Override
    public void onUserScreenShare(long uid, boolean shared) {

    }

    @Override
    public void onUserAudioShare(long uid, boolean shared) {

    }

    @Override
    public void onUserAudioStateChanged(long uid, boolean isAudio) {

    }

    @Override
    public void onUserVideoStateChanged(long uid, boolean isVideo) {

    }

    @Override
    public void onChannelLeft(String server) {
        cancelBlueScreenCheck();
    }

    @Override
    public void onUserStateChanged(long uid, int state, int errorCode) {

    }

    @Override
    public void onUserNetworkQuality(long uid, int all, int rx, int tx) {

    }

    @Override
    public void onUserNetworkChanged(long uid, int network) {

    }
    // endregion

}
