package com.obvalia.talk.baseservice.service;

import org.json.JSONObject;

/**
 * A poster the server places at a position of a page: its picture, its caption and where a tap
 * leads.
 */
public class Poster {
    private final long id;
    private String cover;
    private final String caption;
    private final String route;

    public Poster(JSONObject json) {
        id = json.optLong("id");
        cover = json.optString("cover");
        caption = json.optString("caption");
        route = json.optString("route");
    }

    public long getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /** The picture; as {@link #getCover}. */
    public String getImageUrl() {
        return cover;
    }

    public String getCaption() {
        return caption;
    }

    public String getRoute() {
        return route;
    }

    /** Where a tap leads; as {@link #getRoute}. */
    public String getUrl() {
        return route;
    }
}
