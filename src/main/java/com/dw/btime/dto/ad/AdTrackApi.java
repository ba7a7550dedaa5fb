package com.dw.btime.dto.ad;

import java.io.Serializable;

/**
 * A tracking call of an ad; the app only passes it on, so no fields are read.
 */
public class AdTrackApi implements Serializable {
}
