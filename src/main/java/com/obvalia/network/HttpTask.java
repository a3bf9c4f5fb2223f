package com.obvalia.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * One request to the server: once executed it runs in the background and tells its listener on the
 * main thread, unless it was cancelled first. The server's answer says `ret` true on success, else
 * gives `msg`.
 */
public class HttpTask {
    public interface Listener {
        void onTaskFinish(HttpTask task);
    }

    public static class Result {
        public boolean success;
        /** The whole answer. */
        public JSONObject data = new JSONObject();
        private String errMsg = "";

        public String errMsg() {
            return errMsg;
        }

        public String errorMessage() {
            return errMsg;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public final Result result = new Result();
    private final Callable<JSONObject> request;
    private final Listener listener;
    private volatile boolean cancelled;

    public HttpTask(Callable<JSONObject> request, Listener listener) {
        this.request = request;
        this.listener = listener;
    }

    public HttpTask execute() {
        Handler main = new Handler(Looper.getMainLooper());
        HttpEngine.executor.execute(() -> {
            try {
                result.data = request.call();
                result.success = result.data.optBoolean("ret");
                result.errMsg = result.data.optString("msg");
            } catch (Exception e) {
                result.errMsg = String.valueOf(e.getMessage());
            }
            main.post(() -> {
                if (!cancelled && listener != null) {
                    listener.onTaskFinish(this);
                }
            });
        });
        return this;
    }

    public void cancel() {
        cancelled = true;
    }
}
