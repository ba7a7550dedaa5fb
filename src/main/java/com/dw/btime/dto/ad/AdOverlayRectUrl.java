package com.dw.btime.dto.ad;

import java.io.Serializable;

/**
 * A clickable area of a screen overlay ad; the app reads none of its fields.
 */
public class AdOverlayRectUrl implements Serializable {
}
