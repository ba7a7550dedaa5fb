package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * One item of a search result; the app reads none of its fields.
 */
public class SearchItem implements Serializable {
}
