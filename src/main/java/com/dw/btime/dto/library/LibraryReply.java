package com.dw.btime.dto.library;

import java.io.Serializable;

/**
 * A reply to a library comment; the app reads none of its fields.
 */
public class LibraryReply implements Serializable {
}
