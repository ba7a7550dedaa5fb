/*
 * A horizontal scroll view that scrolls to its right end after every layout pass, keeping the
 * rightmost children in view. Drawing is delegated unchanged.
 */
package com.dw.babytime.mediapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewEx extends HorizontalScrollView {

	public HorizontalScrollViewEx(Context context)
	{
		super(context);
	}
	
	public HorizontalScrollViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle)	
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Runs even when changed is false, so any relayout resets a scroll the user made.
		fullScroll(FOCUS_RIGHT);
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
	}
}
