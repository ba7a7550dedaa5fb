package com.dw.babytime.media;

import java.io.Serializable;

/**
 * One picture of the gallery a web page asks the app to show (the JSON list handed over by an
 * in-app link); only its address is read.
 */
public class ImageSource implements Serializable {
    /**
     * No setter; it is filled only when the JSON is read.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
