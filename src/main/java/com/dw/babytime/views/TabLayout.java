package com.dw.babytime.views;

public class TabLayout extends android.widget.HorizontalScrollView {
public TabLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
