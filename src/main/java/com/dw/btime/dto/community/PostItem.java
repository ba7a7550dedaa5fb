package com.dw.btime.dto.community;

import java.io.Serializable;

/**
 * An item of a post list; the app reads none of its fields.
 */
public class PostItem implements Serializable {
}
