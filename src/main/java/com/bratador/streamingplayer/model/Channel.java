/*
 * Holds one channel's display title and stream address; both are set once by the constructor and
 * only read afterwards.
 */
package com.bratador.streamingplayer.model;

/**
 * A named stream address. Gson fills the fields by name from the channel list JSON.
 */
public class Channel {

    private String title;
    private String url;

    public Channel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
