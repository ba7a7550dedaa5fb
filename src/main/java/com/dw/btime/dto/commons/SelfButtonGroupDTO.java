package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Server data object carried by its neighbours in this package; the app reads none of its fields.
 */
public class SelfButtonGroupDTO implements Serializable {
}
