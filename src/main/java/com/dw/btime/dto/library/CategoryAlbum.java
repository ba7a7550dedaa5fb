package com.dw.btime.dto.library;

import java.io.Serializable;

/**
 * Server data object carried by its neighbours in this package; the app reads none of its fields.
 */
public class CategoryAlbum implements Serializable {
}
