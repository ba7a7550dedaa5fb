package com.dw.babytime.views;

public class SlideOutHelper {
}
