package com.dw.btime.dto.ad;

import java.io.Serializable;

/**
 * An image of a screen overlay ad; the app reads none of its fields.
 */
public class AdOverlayImg implements Serializable {
}
