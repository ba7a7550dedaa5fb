package com.dw.btime.dto.litclass;

import java.io.Serializable;

/**
 * A submitted homework of a class; the app reads none of its fields.
 */
public class HomeWorkSubmitData implements Serializable {
}
