package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response holding posts about the childbirth package; the app reads only rc.
 */
public class ChildbirthPackagePostListRes extends CommonRes {
}
