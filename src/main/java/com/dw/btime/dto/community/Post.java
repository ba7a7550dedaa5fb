package com.dw.btime.dto.community;

import java.io.Serializable;

/**
 * A community post; the app reads none of its fields.
 */
public class Post implements Serializable {
}
