package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding the childbirth package list; the app reads only rc.
 */
public class ChildbirthPackageListRes extends CommonRes {
}
