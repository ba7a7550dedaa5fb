/*
 * Integer codes for three banner sizes, numbered 0 to 2 from large to small.
 */
package com.dw.btime.dto.advertisement;

public class IAdvertisement {
	public static final int BANNER_SIZE_LARGE = 0;
	public static final int BANNER_SIZE_MIDDLE = 1;
	public static final int BANNER_SIZE_SMALL = 2;
}
