package com.dw.btime.dto.audit;

import java.io.Serializable;

/**
 * A reason offered for a complaint; the app reads none of its fields.
 */
public class ComplainReason implements Serializable {
}
