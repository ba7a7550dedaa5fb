package com.dw.btime.dto.pregnant;

import java.io.Serializable;

/**
 * An item of the childbirth package list.
 */
public class ChildbirthPackage implements Serializable {
}
