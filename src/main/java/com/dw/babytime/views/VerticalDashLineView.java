package com.dw.babytime.views;

public class VerticalDashLineView extends android.view.View {
public VerticalDashLineView(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
