package com.dw.babytime.views;

public class TouchImageView extends android.widget.ImageView {
public TouchImageView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
