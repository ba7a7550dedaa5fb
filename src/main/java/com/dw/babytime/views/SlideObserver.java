package com.dw.babytime.views;

public class SlideObserver {
}
