package com.dw.babytime.views;

public class SlideOutLayout extends android.widget.FrameLayout {
public SlideOutLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
