package com.dw.btime.dto.library;

import java.io.Serializable;

/**
 * A library category; the app reads none of its fields.
 */
public class Category implements Serializable {
}
