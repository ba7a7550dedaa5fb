package com.dw.babytime.views;

public class SmoothScrollGifImageView extends android.widget.ImageView {
public SmoothScrollGifImageView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
