package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response to a request for an identification (SMS) code; the app reads only rc.
 */
public class IdentValidationCodeRes extends CommonRes {
}
