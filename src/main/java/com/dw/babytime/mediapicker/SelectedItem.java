/*
 * Serializable holder that pairs a media file path with a long dateToken.
 */
package com.dw.babytime.mediapicker;

import java.io.Serializable;

public class SelectedItem implements Serializable {
    public String dataPath;
    public long dateToken;
}
