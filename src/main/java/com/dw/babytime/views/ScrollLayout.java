package com.dw.babytime.views;

public class ScrollLayout extends android.view.ViewGroup {
public ScrollLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);}
protected void onLayout(boolean b,int l,int t,int r,int bb){}
}
