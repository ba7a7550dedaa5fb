package com.dw.babytime.views;

public class ZoomImageView extends android.widget.ImageView {
public ZoomImageView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
