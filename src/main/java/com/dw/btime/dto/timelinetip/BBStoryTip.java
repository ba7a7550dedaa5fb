package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

/**
 * A baby story tip of the timeline; the app reads none of its fields.
 */
public class BBStoryTip implements Serializable {
}
