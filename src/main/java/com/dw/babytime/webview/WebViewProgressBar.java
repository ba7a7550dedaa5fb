/*
 * Draws a horizontal progress bar as a custom View. The reached bar runs from the left padding to
 * the current fraction of max, an unreached bar fills the rest, and an optional percentage label
 * can sit between them. Setters update fields and Paints, then call invalidate. onDraw rebuilds
 * the rectangles from the current width, height, padding and progress, using layoutBars or
 * layoutWithText, and then draws them. setProgress accepts only values within 0..max that are not
 * below the current one, and max stays positive so the layout division never hits zero. State
 * survives recreation through a Bundle that nests the superclass state inside it.
 */
package com.dw.babytime.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.dw.babytime.R;

public class WebViewProgressBar extends View
{
	/**
	 * Whether the percentage label is drawn; it is stored internally as the textVisible boolean
	 * and saved as a boolean too.
	 */
	public enum ProgressTextVisibility
	{
		Visible, Invisible
	};

	/**
	 * Callback taking the maximum and the current progress, in that order.
	 */
	public static interface OnProgressChangedListener
	{
		void onProgress(int max, int cur);
	};

	/**
	 * Label baseline position and measured width, recomputed by layoutWithText on every draw and
	 * read by onDraw.
	 */
	private float textY, textX, textWidth;
	private String progressText;
	/**
	 * Reached and unreached bar rectangles, allocated once in the constructors and overwritten in
	 * place by each layout pass.
	 */
	private RectF reachedRect;
	private RectF unreachedRect;
	private Paint reachedBarPaint, unreachedBarPaint, textPaint;

	/**
	 * Defaults to 110, and both constructors set it to 110 again; setMax keeps it above zero
	 * because the layout divides by it.
	 */
	private int max = 110;
	private int progress = 0;
	/**
	 * Prefix and suffix wrap the label number, so an empty prefix and "%" give "50%"; the setters
	 * turn null into an empty string.
	 */
	private String suffix = "%";
	private String prefix = "";
	private int reachedBarColor;
	private int unreachedBarColor;
	private int textColor;
	private float progressTextSize;
	private float reachedBarHeight;
	private float unreachedBarHeight;

	/**
	 * Gap in pixels kept between the end of the reached bar and the label, and again between the
	 * label and the unreached bar.
	 */
	private float textOffset;

	/**
	 * The two bar flags are rewritten by the layout methods on each draw; only textVisible is set
	 * from outside, and it starts hidden.
	 */
	private boolean unreachedVisible = true;
	private boolean reachedVisible = true;
	private boolean textVisible = false;

	public WebViewProgressBar(Context context)
	{
		super(context);

		this.progressTextSize = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_text_size);

		this.reachedBarHeight = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_reachedbar_height);
		this.unreachedBarHeight = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_unreachedbar_height);

		// These only set fields and invalidate, so running them before initPaints touches no
		// Paint; setMax here restates the field default.
		setProgress(0);
		setMax(110);
		this.reachedBarColor = getResources().getColor(
				R.color.webview_progress_reachedbar_color);
		this.unreachedBarColor = getResources().getColor(
				R.color.webview_progress_unreachedbar_color);
		// The label colour comes from the reached bar's colour resource, so the text matches the
		// filled bar until setProgressTextColor changes it.
		this.textColor = getResources().getColor(
				R.color.webview_progress_reachedbar_color);

		this.textOffset = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_text_offset);

		this.reachedRect = new RectF(0, 0, 0, 0);
		this.unreachedRect = new RectF(0, 0, 0, 0);

		// initPaints copies the colours and text size loaded above into new Paints, so it must run
		// after them.
		initPaints();
	}

	/**
	 * Same setup as the one-argument constructor; the attribute set is passed only to the View
	 * superclass.
	 */
	public WebViewProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.progressTextSize = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_text_size);

		this.reachedBarHeight = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_reachedbar_height);
		this.unreachedBarHeight = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_unreachedbar_height);

		setProgress(0);
		setMax(110);
		this.reachedBarColor = getResources().getColor(
				R.color.webview_progress_reachedbar_color);
		this.unreachedBarColor = getResources().getColor(
				R.color.webview_progress_unreachedbar_color);
		this.textColor = getResources().getColor(
				R.color.webview_progress_reachedbar_color);

		this.textOffset = getResources().getDimensionPixelSize(
				R.dimen.webview_progressbar_text_offset);

		this.reachedRect = new RectF(0, 0, 0, 0);
		this.unreachedRect = new RectF(0, 0, 0, 0);

		initPaints();
	}

	/**
	 * The minimum width is the text size in pixels; in AT_MOST mode measureSize widens it to the
	 * available size anyway.
	 */
	@Override
	protected int getSuggestedMinimumWidth()
	{
		return (int) progressTextSize;
	}

	@Override
	protected int getSuggestedMinimumHeight()
	{
		int height = Math.max((int) reachedBarHeight,
				(int) unreachedBarHeight);

		// Takes the larger of text size and the taller bar while the label is shown, so the label
		// fits when the height is not EXACTLY.
		return textVisible ? Math.max((int) progressTextSize, height)
				: Math.min((int) progressTextSize, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureSize(widthMeasureSpec, true);
		int height = measureSize(heightMeasureSpec, false);

		setMeasuredDimension(width, height);
	}

	/**
	 * Resolves one dimension. EXACTLY uses the given size; otherwise the result is the suggested
	 * minimum plus padding. Under AT_MOST the width grows to the limit while the height shrinks to
	 * it. For example, a width limit of 720 with suggested 30 and padding 20 gives 720, and a
	 * height limit of 40 with suggested 50 plus padding 10 gives 40.
	 */
	private int measureSize(int measureSpec, boolean isWidth)
	{
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// Padding is added only on the non-EXACTLY path; an exact size is taken as already
		// including it.
		if (mode == MeasureSpec.EXACTLY)
		{
			result = size;
		}
		else
		{
			result = isWidth ? getSuggestedMinimumWidth()
					: getSuggestedMinimumHeight();
			result += padding;

			if (mode == MeasureSpec.AT_MOST)
			{
				if (isWidth)
				{
					result = Math.max(result, size);
				}
				else
				{
					result = Math.min(result, size);
				}
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Layout runs on every draw because it depends on the current size and progress; the text
		// path also decides which bars are visible.
		if (this.textVisible)
		{
			layoutWithText();
		}
		else
		{
			layoutBars();
		}

		if (reachedVisible)
			canvas.drawRect(reachedRect, reachedBarPaint);

		if (unreachedVisible)
			canvas.drawRect(unreachedRect, unreachedBarPaint);

		if (this.textVisible)
			canvas.drawText(progressText, textX, textY, textPaint);
	}

	/**
	 * Builds fresh anti-aliased Paints from the colour and text-size fields;
	 * onRestoreInstanceState calls it again after writing those fields directly.
	 */
	private void initPaints()
	{
		reachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedBarPaint.setColor(this.reachedBarColor);

		this.unreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.unreachedBarPaint.setColor(this.unreachedBarColor);

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(this.textColor);
		this.textPaint.setTextSize(this.progressTextSize);
	}

	/**
	 * Label-free layout: both bars are centred vertically, and the reached bar ends at the
	 * progress fraction of the content width. For example, width 1100, no padding, max 110 and
	 * progress 55 put the boundary at 1100 / 110 * 55 = 550.
	 */
	private void layoutBars()
	{
		// Reset here because layoutWithText hides the reached bar at zero progress, and the flag
		// persists between draws.
		reachedVisible = true;
		this.reachedRect.left = getPaddingLeft();
		this.reachedRect.top = getHeight() / 2.0f - this.reachedBarHeight / 2.0f;

		this.reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight())
				/ (getMax() * 1.0f) * getProgress() + getPaddingLeft();
		this.reachedRect.bottom = getHeight() / 2.0f + this.reachedBarHeight
				/ 2.0f;

		// The unreached bar starts exactly where the reached one ends, leaving no gap when there
		// is no label.
		this.unreachedRect.left = this.reachedRect.right;
		this.unreachedRect.right = getWidth() - getPaddingRight();
		this.unreachedRect.top = getHeight() / 2.0f + (-this.unreachedBarHeight)
				/ 2.0f;
		this.unreachedRect.bottom = getHeight() / 2.0f + this.unreachedBarHeight
				/ 2.0f;
	}

	/**
	 * Label layout: the text sits at the progress position with a textOffset gap on each side, the
	 * reached bar to its left and the unreached bar to its right, and each bar is hidden when
	 * there is no room. The baseline subtracts half of descent plus the negative ascent, which
	 * centres the glyphs on the middle of the view.
	 */
	private void layoutWithText()
	{
		// layout progress text
		progressText = String.format("%d", getProgress() * 100 / getMax());
		// This is an integer percentage of max, truncated: progress 55 of max 110 gives 5500 / 110
		// = 50, shown as prefix + "50" + suffix.
		progressText = prefix + progressText + suffix;

		this.textWidth = textPaint.measureText(progressText);

		// At zero there is no reached bar to draw, so the label starts at the left padding
		// instead.
		if (getProgress() == 0)
		{
			/*
			 * text start x is padding-left
			 */
			reachedVisible = false;
			this.textX = getPaddingLeft();
		}
		else
		{
			reachedVisible = true;
			this.reachedRect.left = getPaddingLeft();
			this.reachedRect.top = getHeight() / 2.0f - this.reachedBarHeight
					/ 2.0f;
			// The reached bar stops textOffset short of the progress position, and the label
			// starts at the progress position itself. For example, content width 1100, max 110,
			// progress 55 and offset 10 give a bar ending at 540 and text starting at 550.
			this.reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight())
					/ (getMax() * 1.0f)
					* getProgress()
					- this.textOffset
					+ getPaddingLeft();
			this.reachedRect.bottom = getHeight() / 2.0f + this.reachedBarHeight
					/ 2.0f;

			// text start x is padding-left + reached bar width + offset
			this.textX = this.reachedRect.right + this.textOffset;
		}

		// center vertically
		this.textY = (int) (getHeight() / 2.0f - (textPaint.descent() + textPaint
				.ascent()) / 2.0f);

		// Near full progress the label would cross the right padding, so it is pushed left to end
		// there and the reached bar is shortened to keep the gap. For example, width 1100, text
		// width 40 and offset 10 give textX 1060 and a bar ending at 1050.
		if (this.textX + this.textWidth >= getWidth() - getPaddingRight())
		{
			// keep the text's right edge inside the right padding
			this.textX = getWidth() - getPaddingRight() - this.textWidth;

			// fix rect right
			this.reachedRect.right = this.textX - this.textOffset;
		}

		// The unreached bar starts one offset after the label; if that point is already at or past
		// the right padding, the bar is hidden rather than given a negative width.
		float rectX = this.textX + this.textWidth + this.textOffset;

		if (rectX >= getWidth() - getPaddingRight())
		{
			unreachedVisible = false;
		}
		else
		{
			// fill to right edge
			unreachedVisible = true;
			this.unreachedRect.left = rectX;
			this.unreachedRect.right = getWidth() - getPaddingRight();
			this.unreachedRect.top = getHeight() / 2.0f + (-this.unreachedBarHeight)
					/ 2.0f;
			this.unreachedRect.bottom = getHeight() / 2.0f + this.unreachedBarHeight
					/ 2.0f;
		}
	}

	public int getTextColor()
	{
		return textColor;
	}

	public float getProgressTextSize()
	{
		return progressTextSize;
	}

	public int getUnreachedBarColor()
	{
		return unreachedBarColor;
	}

	public int getReachedBarColor()
	{
		return reachedBarColor;
	}

	public int getProgress()
	{
		return progress;
	}

	public int getMax()
	{
		return max;
	}

	public float getReachedBarHeight()
	{
		return reachedBarHeight;
	}

	public float getUnreachedBarHeight()
	{
		return unreachedBarHeight;
	}

	/**
	 * Text setters update both the field and the Paint, because onDraw reads only the Paint, and
	 * then request a redraw.
	 */
	public void setProgressTextSize(float textSize)
	{
		this.progressTextSize = textSize;
		this.textPaint.setTextSize(this.progressTextSize);
		invalidate();
	}

	public void setProgressTextColor(int textColor)
	{
		this.textColor = textColor;
		this.textPaint.setColor(this.textColor);
		invalidate();
	}

	/**
	 * Bar colour setters also push the colour into the existing Paint that onDraw uses.
	 */
	public void setUnreachedBarColor(int unreachedBarColor)
	{
		this.unreachedBarColor = unreachedBarColor;
		this.unreachedBarPaint.setColor(this.unreachedBarColor);
		invalidate();
	}

	public void setReachedBarColor(int reachedBarColor)
	{
		this.reachedBarColor = reachedBarColor;
		this.reachedBarPaint.setColor(this.reachedBarColor);
		invalidate();
	}

	public void setReachedBarHeight(float height)
	{
		this.reachedBarHeight = height;
	}

	public void setUnreachedBarHeight(float height)
	{
		this.unreachedBarHeight = height;
	}

	/**
	 * Non-positive values are ignored, which keeps the divisions in the layout methods away from
	 * zero.
	 */
	public void setMax(int max)
	{
		if (max > 0)
		{
			this.max = max;
			invalidate();
		}
	}

	/**
	 * Null becomes an empty string, so label concatenation never prints "null".
	 */
	public void setSuffix(String suffix)
	{
		if (suffix == null)
		{
			this.suffix = "";
		}
		else
		{
			this.suffix = suffix;
		}
	}

	public String getSuffix()
	{
		return suffix;
	}

	public void setPrefix(String prefix)
	{
		if (prefix == null)
		{
			this.prefix = "";
		}
		else
		{
			this.prefix = prefix;
		}
	}

	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * Only positive steps count, and setProgress rejects a sum above max outright: progress 100,
	 * max 110 and step 20 leave 100.
	 */
	public void incrementProgressBy(int by)
	{
		if (by > 0)
		{
			setProgress(getProgress() + by);
		}
	}

	/**
	 * Accepts only values in 0..max that are not below the current progress, so the bar never
	 * moves backward. From 40 with max 110, both setProgress(30) and setProgress(120) leave 40.
	 */
	public void setProgress(int progress)
	{
		if (progress <= getMax() && progress >= 0)
		{
			if (progress < this.progress)
			{
				return;
			}
			this.progress = progress;
			invalidate();
		}
	}

	/**
	 * Nests the superclass state under its own key alongside every styling and progress field, so
	 * restore can unwrap both.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle bundle = new Bundle();

		bundle.putParcelable("saved_instance", super.onSaveInstanceState());
		bundle.putInt("text_color", getTextColor());
		bundle.putFloat("text_size", getProgressTextSize());
		bundle.putFloat("reached_bar_height", getReachedBarHeight());
		bundle.putFloat("unreached_bar_height", getUnreachedBarHeight());
		bundle.putInt("reached_bar_color", getReachedBarColor());
		bundle.putInt("unreached_bar_color", getUnreachedBarColor());
		bundle.putInt("max", getMax());
		bundle.putInt("progress", getProgress());
		bundle.putString("suffix", getSuffix());
		bundle.putString("prefix", getPrefix());
		bundle.putBoolean("text_visibility", getProgressTextVisibility());

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;
			this.textColor = bundle.getInt("text_color");
			this.progressTextSize = bundle.getFloat("text_size");
			this.reachedBarHeight = bundle.getFloat("reached_bar_height");
			this.unreachedBarHeight = bundle.getFloat("unreached_bar_height");
			this.reachedBarColor = bundle.getInt("reached_bar_color");
			this.unreachedBarColor = bundle.getInt("unreached_bar_color");
			// Colours and text size were written straight into fields above, so the Paints are
			// rebuilt to pick them up.
			initPaints();
			// max is restored before progress, so setProgress checks against the saved max.
			setMax(bundle.getInt("max"));
			setProgress(bundle.getInt("progress"));
			setPrefix(bundle.getString("prefix"));
			setSuffix(bundle.getString("suffix"));
			setProgressTextVisibility(bundle.getBoolean("text_visibility") ? ProgressTextVisibility.Visible
					: ProgressTextVisibility.Invisible);
			// The nested superclass state is handed back to View; a non-Bundle state goes straight
			// to the superclass instead.
			super.onRestoreInstanceState(bundle
					.getParcelable("saved_instance"));
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Multiplies by display density and adds 0.5, so a later cast to int rounds to the nearest
	 * pixel rather than truncating.
	 */
	public float dp2px(float value)
	{
		final float scale = getResources().getDisplayMetrics().density;
		return value * scale + 0.5f;
	}

	/**
	 * Uses the scaled density, which follows the user's font-size setting, with no rounding term.
	 */
	public float sp2px(float value)
	{
		final float scale = getResources().getDisplayMetrics().scaledDensity;
		return value * scale;
	}

	/**
	 * Switches onDraw between layoutWithText and layoutBars on the next draw.
	 */
	public void setProgressTextVisibility(ProgressTextVisibility visibility)
	{
		this.textVisible = visibility == ProgressTextVisibility.Visible;
		invalidate();
	}

	public boolean getProgressTextVisibility()
	{
		return textVisible;
	}

	/**
	 * Works like incrementProgressBy: only positive amounts count, and sums beyond max are
	 * dropped.
	 */
	public void increaseAuto(int progress)
	{
		if (progress > 0)
		{
			setProgress(getProgress() + progress);
		}
	}

}
