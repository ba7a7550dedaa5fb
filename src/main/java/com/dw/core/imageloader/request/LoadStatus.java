/*
 * States a load can be in.
 */
package com.dw.core.imageloader.request;

/**
 * 状态
 */
public enum LoadStatus {
    DEFAULT, NET, FAIL, SUCCESS, CANCEL, PLACEHOLDER
}
