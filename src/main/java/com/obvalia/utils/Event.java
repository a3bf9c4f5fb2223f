package com.obvalia.utils;

/**
 * An event posted on the app's event bus: its type, and the data it carries.
 */
public class Event {
    private final Object type;
    private Object data;

    public Event(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }

    /** The event's type; as {@link #getType}. */
    public Object getEventType() {
        return getType();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
