package com.dw.babytime.views;

public class ToggleButtonH extends android.view.View {
public ToggleButtonH(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
