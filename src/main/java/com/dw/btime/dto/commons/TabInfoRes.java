package com.dw.btime.dto.commons;

/**
 * Response holding tab infos.
 */
public class TabInfoRes extends CommonRes {
}
