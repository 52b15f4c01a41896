package com.fenreria.sdk.interactive.bean;

/**
 * The interactive ad a widget shows: its image and the page it opens.
 */
public class InteractiveAdBean {
    private int widgetId;
    private String image;
    private String link;

    public int getWidgetId() {
        return widgetId;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
