package com.dw.btime.dto.cancellation;

import java.io.Serializable;

/**
 * State of an account cancellation.
 */
public class CancelationInfo implements Serializable {
}
