package com.dw.babytime.views;

public class TagMonitorEditText extends android.widget.EditText {
public TagMonitorEditText(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
