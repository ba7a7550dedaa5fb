package com.dw.babytime.views;

public class TextViewEx extends android.widget.TextView {
public TextViewEx(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
