package com.obvalia.network.tasks;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

/**
 * A GET of an absolute URL, through the app's engine.
 */
public class GetTask extends HttpTask {
    /**
     * [cache] and [owned] are how the engine may keep the answer and who it is for; this engine
     * keeps no answers.
     */
    public GetTask(String url, boolean cache, HttpEngine engine, boolean owned, Listener listener) {
        super(() -> HttpEngine.get(url), listener);
    }
}
