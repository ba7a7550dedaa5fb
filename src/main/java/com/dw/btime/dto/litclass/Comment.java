package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * A comment on a class activity; the app reads none of its fields.
 */
public class Comment implements Serializable {
}
