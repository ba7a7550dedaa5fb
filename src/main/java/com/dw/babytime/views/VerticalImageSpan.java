package com.dw.babytime.views;

public class VerticalImageSpan extends android.text.style.ImageSpan {
public VerticalImageSpan(android.graphics.drawable.Drawable d){super(d);}
}
