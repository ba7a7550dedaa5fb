package com.dw.babytime.views;

public class WebViewFontScaleBar extends android.view.View {
public WebViewFontScaleBar(android.content.Context c, android.util.AttributeSet a){super(c,a);}
}
