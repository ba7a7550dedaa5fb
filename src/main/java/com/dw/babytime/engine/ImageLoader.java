/*
 * Empty subclass exposing the image loader module's LoaderType in this package.
 */
package com.dw.babytime.engine;

import com.dw.btime.module.qbb_fun.imageloader.LoaderType;

public class ImageLoader extends LoaderType {

}
