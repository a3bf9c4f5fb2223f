package com.obvalia.network;

import android.content.Context;

import com.obvalia.account.AccountImpl;
import com.obvalia.utils.ContextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests to its server, whose base address is the setting `server_host`. Every
 * request carries the signed-in account; every answer is a JSON object.
 */
public final class HttpEngine {
    static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final HttpEngine instance = new HttpEngine();

    /**
     * A screen that looks at the requests it sends through okhttp (the classroom's page).
     */
    public interface NetworkInterceptor extends okhttp3.Interceptor {
    }

    public static HttpEngine getInstance(Context context) {
        return instance;
    }

    /**
     * Gets the absolute URL; its answer is read as JSON when it is JSON.
     */
    public static JSONObject get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            try {
                return new JSONObject(bytes.toString("UTF-8")).put("ret", connection.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (JSONException e) {
                return new JSONObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the body as JSON to the path.
     */
    public static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        return send(path, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Posts the file's bytes to the path, naming the file in the query.
     */
    public static JSONObject upload(String path, File file) throws IOException, JSONException {
        return send(path + "?name=" + URLEncoder.encode(file.getName(), "UTF-8"), "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    private static JSONObject send(String path, String type, byte[] body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ContextUtil.setting("server_host") + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.setRequestProperty("X-User-Id", String.valueOf(AccountImpl.instance().getUserId()));
            connection.setRequestProperty("X-Token", AccountImpl.instance().getToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
