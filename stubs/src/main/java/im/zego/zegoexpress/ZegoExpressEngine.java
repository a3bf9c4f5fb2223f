/*
 * Stand-in for the Zego Express SDK (the real-time audio and video engine), which this build does
 * not have. Its small API is only what the app's RTCEngineZego calls, not the SDK's. It keeps what
 * it is told and answers from that: a login enters the room at once, a network report of a good
 * network comes every NETWORK_INTERVAL_MS while in it, a track "plays" for trackDurationMs with its
 * position growing with the time passed, and every event comes on the main thread.
 */
package im.zego.zegoexpress;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class ZegoExpressEngine {
    public static final int ROOM_DISCONNECTED = 0;
    public static final int ROOM_CONNECTED = 1;
    public static final int MIXING_STOPPED = 0;
    public static final int MIXING_PLAYING = 1;
    public static final int REASON_NONE = 0;
    public static final int REASON_FINISHED = 1;
    public static final int REASON_STOPPED = 2;
    public static final int QUALITY_EXCELLENT = 1;
    public static final long NETWORK_INTERVAL_MS = 3000;
    /** How long every track plays, as the stand-in decodes no audio. */
    public static long trackDurationMs = 60_000;

    public interface EventHandler {
        void onRoomStateChanged(String roomId, int state);

        void onNetworkQuality(String userId, int quality, int delayMs, int lostPercent);

        void onMixingStateChanged(int state, int reason);

        void onMixingFinished();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private EventHandler handler;
    private String roomId;
    private String userId;
    private String streamId;
    private long loginTime;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean microphoneMuted;
    private boolean speakerMuted;
    private final Set<String> audioMutedUsers = new HashSet<>();
    private final Set<String> videoMutedUsers = new HashSet<>();
    private final Map<String, Integer> volumes = new HashMap<>();
    private final Map<Integer, String> effects = new HashMap<>();
    private final Map<String, String> roomInfo = new HashMap<>();
    private String track;
    private boolean trackLoop;
    private boolean trackPublished;
    private long trackStart;

    private final Runnable networkReport = new Runnable() {
        @Override
        public void run() {
            if (roomId != null && handler != null) {
                // Always reports excellent quality with zero delay and zero loss for the logged-in
                // user, where the SDK measures the real network.
                handler.onNetworkQuality(userId, QUALITY_EXCELLENT, 0, 0);
            }
            main.postDelayed(this, NETWORK_INTERVAL_MS);
        }
    };

    private final Runnable trackEnd = () -> {
        track = null;
        if (handler != null) {
            handler.onMixingStateChanged(MIXING_STOPPED, REASON_FINISHED);
            handler.onMixingFinished();
        }
    };

    public ZegoExpressEngine(Context context) {
        this.context = context;
    }

    public void setEventHandler(EventHandler handler) {
        this.handler = handler;
    }

    public int loginRoom(String appId, String roomId, String userId) {
        if (isEmpty(appId) || isEmpty(roomId) || isEmpty(userId) || this.roomId != null) {
            return -1;
        }
        this.roomId = roomId;
        this.userId = userId;
        loginTime = System.currentTimeMillis();
        fire(h -> h.onRoomStateChanged(roomId, ROOM_CONNECTED));
        main.postDelayed(networkReport, NETWORK_INTERVAL_MS);
        return 0;
    }

    public int logoutRoom() {
        String left = roomId;
        if (left == null) {
            return -1;
        }
        roomId = null;
        userId = null;
        streamId = null;
        loginTime = 0;
        roomInfo.clear();
        main.removeCallbacks(networkReport);
        fire(h -> h.onRoomStateChanged(left, ROOM_DISCONNECTED));
        return 0;
    }

    public String getRoomId() {
        return roomId;
    }

    /** When the room was entered (ms since the epoch); 0 while not in one. */
    public long getLoginTime() {
        return loginTime;
    }

    public int startPublishing(String streamId) {
        if (roomId == null || isEmpty(streamId)) {
            return -1;
        }
        this.streamId = streamId;
        return 0;
    }

    public String getStreamId() {
        return streamId;
    }

    public int mutePublishAudio(boolean mute) {
        audioMuted = mute;
        return 0;
    }

    public int mutePublishVideo(boolean mute) {
        videoMuted = mute;
        return 0;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public int mutePlayAudio(String userId, boolean mute) {
        return mark(audioMutedUsers, userId, mute);
    }

    public int mutePlayVideo(String userId, boolean mute) {
        return mark(videoMutedUsers, userId, mute);
    }

    public boolean isPlayAudioMuted(String userId) {
        return audioMutedUsers.contains(userId);
    }

    public boolean isPlayVideoMuted(String userId) {
        return videoMutedUsers.contains(userId);
    }

    public int muteMicrophone(boolean mute) {
        microphoneMuted = mute;
        return 0;
    }

    public int muteSpeaker(boolean mute) {
        speakerMuted = mute;
        return 0;
    }

    public boolean isMicrophoneMuted() {
        return microphoneMuted;
    }

    public boolean isSpeakerMuted() {
        return speakerMuted;
    }

    /** Sets the volume of [kind] (any name: "capture", "playback", "mixing"...), 0 to 200. */
    public int setVolume(String kind, int volume) {
        if (volume < 0 || volume > 200) {
            return -1;
        }
        volumes.put(kind, volume);
        return 0;
    }

    /** The volume of [kind]; 100 when never set. */
    public int getVolume(String kind) {
        Integer volume = volumes.get(kind);
        return volume == null ? 100 : volume;
    }

    /** Plays [url] (http(s), a file, or "/assets/name"); -1 when it can't be opened. */
    public int startMixing(String url, boolean loop, boolean publish) {
        if (!canOpen(url)) {
            return -1;
        }
        main.removeCallbacks(trackEnd);
        track = url;
        trackLoop = loop;
        trackPublished = publish;
        trackStart = SystemClock.uptimeMillis();
        if (!loop) {
            main.postDelayed(trackEnd, trackDurationMs);
        }
        fire(h -> h.onMixingStateChanged(MIXING_PLAYING, REASON_NONE));
        return 0;
    }

    public int stopMixing() {
        if (track == null) {
            return -1;
        }
        main.removeCallbacks(trackEnd);
        track = null;
        fire(h -> h.onMixingStateChanged(MIXING_STOPPED, REASON_STOPPED));
        return 0;
    }

    public int getMixingState() {
        return track == null ? MIXING_STOPPED : MIXING_PLAYING;
    }

    public boolean isMixingPublished() {
        return track != null && trackPublished;
    }

    public long getMixingPosition() {
        if (track == null) {
            return 0;
        }
        long elapsed = SystemClock.uptimeMillis() - trackStart;
        // Position comes from uptime, not decoded audio. With the default 60000 ms, 130000 ms
        // after the start a looping track reports 10000 and a single play reports 60000, its end.
        return trackLoop ? elapsed % trackDurationMs : Math.min(elapsed, trackDurationMs);
    }

    public long getMixingDuration() {
        return track == null ? 0 : trackDurationMs;
    }

    public int playEffect(int soundId, String url, boolean loop, boolean publish) {
        if (!canOpen(url)) {
            return -1;
        }
        // An effect is only recorded here: it never finishes or raises an event, and it stays
        // listed until stopAllEffects, unlike the SDK, which reports when an effect stops playing.
        effects.put(soundId, url);
        return 0;
    }

    public int stopAllEffects() {
        effects.clear();
        return 0;
    }

    public Map<Integer, String> getEffects() {
        return new HashMap<>(effects);
    }

    public int setRoomExtraInfo(String key, String value) {
        if (roomId == null) {
            return -1;
        }
        roomInfo.put(key, value);
        return 0;
    }

    public String getRoomExtraInfo(String key) {
        return roomInfo.get(key);
    }

    private int mark(Set<String> users, String userId, boolean on) {
        if (isEmpty(userId)) {
            return -1;
        }
        if (on) {
            users.add(userId);
        } else {
            users.remove(userId);
        }
        return 0;
    }

    private boolean canOpen(String url) {
        if (isEmpty(url)) {
            return false;
        }
        // Any http or https address is accepted without being fetched, and a local file only has
        // to exist. Nothing is decoded here, so an unreachable stream or a non-audio file still
        // starts, where the SDK would report an error.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        if (url.startsWith("/assets/")) {
            try (InputStream ignored = context.getAssets().open(url.substring("/assets/".length()))) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        return path != null && new File(path).isFile();
    }

    private void fire(Consumer<EventHandler> event) {
        main.post(() -> {
            EventHandler target = handler;
            if (target != null) {
                event.accept(target);
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
