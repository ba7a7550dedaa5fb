package com.dw.btime.dto.library;

import java.io.Serializable;

/**
 * A comment in the library; the app reads none of its fields.
 */
public class LibraryComment implements Serializable {
}
