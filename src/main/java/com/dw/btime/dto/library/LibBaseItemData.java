package com.dw.btime.dto.library;

import java.io.Serializable;

/**
 * A library item referred to by a message; the app reads none of its fields.
 */
public class LibBaseItemData implements Serializable {
}
