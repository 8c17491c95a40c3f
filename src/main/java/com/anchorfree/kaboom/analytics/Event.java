package com.anchorfree.kaboom.analytics;

/**
 * One user action on a screen; the label may be null.
 */
public class Event {

    private final String screen;
    private final String category;
    private final String action;
    private final String label;

    public Event(String screen, String category, String action) {
        this(screen, category, action, null);
    }

    public Event(String screen, String category, String action, String label) {
        this.screen = screen;
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String toString() {
        return screen + " / " + category + " / " + action + (label == null ? "" : " / " + label);
    }
}
