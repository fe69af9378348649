/*
 * Draws a round progress indicator: a faint full circle with an arc over it whose sweep is
 * progress divided by max, starting at the top and running clockwise. Stroke width, progress,
 * color, min and max come from XML attributes read once in init. The setters update the fields and
 * the two Paint objects, then request a redraw. onMeasure forces a square size and recomputes the
 * bounds that onDraw uses. setProgressWithAnimation animates toward a target by calling
 * setProgress repeatedly.
 */
package net.dalnebex.havana;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import net.dalnebex.adplus.celengan.R;

public class CircleProgressBar extends View
{
	/**
	 * Measured in pixels, since getDimension returns pixels and the default of 4 is used as is.
	 */
	private float strokeWidth = 4;
	private float progress = 0;
	private int min = 0;
	private int max = 100;
	/**
	 * drawArc measures angles clockwise from the 3 o'clock position, so -90 starts the arc at 12
	 * o'clock.
	 */
	private int startAngle = -90;
	private int color = Color.DKGRAY;

	private RectF bounds;
	private Paint backgroundPaint;
	private Paint progressPaint;

	public CircleProgressBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(final Context context, final AttributeSet attrs)
	{
		bounds = new RectF();
		// The TypedArray is recycled in finally, so it is released even if reading an attribute
		// throws.
		final TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
		try
		{
			strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_cpbStrokeWidth, strokeWidth);
			progress = typedArray.getFloat(R.styleable.CircleProgressBar_cpbProgress, progress);
			color = typedArray.getInt(R.styleable.CircleProgressBar_cpbColor, color);
			min = typedArray.getInt(R.styleable.CircleProgressBar_cpbMin, min);
			max = typedArray.getInt(R.styleable.CircleProgressBar_cpbMax, max);
		}
		finally
		{
			typedArray.recycle();
		}
		// The background ring uses the same color at 30% of its alpha, so it shows faintly under
		// the arc.
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(withAlpha(color, 0.3f));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Scales only the alpha channel. An opaque color with alpha 255 and ratio 0.3 gives 76.5,
	 * which rounds to 77.
	 */
	public int withAlpha(final int color, final float ratio)
	{
		final int alpha = Math.round(Color.alpha(color) * ratio);
		final int red = Color.red(color);
		final int green = Color.green(color);
		final int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	public int getColor()
	{
		return color;
	}

	public int getMax()
	{
		return max;
	}

	public int getMin()
	{
		return min;
	}

	public float getProgress()
	{
		return progress;
	}

	public float getStrokeWidth()
	{
		return strokeWidth;
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawOval(bounds, backgroundPaint);
		//Draw the arc
		final float angle = 360 * progress / max;
		canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int size = Math.min(width, height);
		setMeasuredDimension(size, size);
		// The insets are half the stroke width because a stroke is centered on its path; with size
		// 200 and stroke 4 the oval spans 2 to 198, so the ring is not clipped.
		bounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2);
	}

	/*
	  * Set the color of the progress arc
	  */
	public void setColor(final int color)
	{
		this.color = color;
		backgroundPaint.setColor(withAlpha(color, 0.3f));
		progressPaint.setColor(color);
		invalidate();
		requestLayout(); //Because it should recalculate its bounds
	}

	public void setMax(final int max)
	{
		this.max = max;
		invalidate();
	}

	public void setMin(final int min)
	{
		this.min = min;
		invalidate();
	}

	public void setProgress(final float progress)
	{
		this.progress = progress;
		invalidate();
	}

	/*
      * Animate the progress bar to a specific value
      */
	public void setProgressWithAnimation(final float progress)
	{
		// The "progress" property name makes the animator call setProgress(float), so renaming
		// that setter breaks the animation. With a single target value, it starts from the current
		// getProgress value.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
		animator.setDuration(1500);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start(); //Start the animation
	}

	public void setStrokeWidth(final float strokeWidth)
	{
		// requestLayout makes onMeasure run again, recomputing the bounds insets from the new
		// stroke width.
		this.strokeWidth = strokeWidth;
		backgroundPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeWidth(strokeWidth);
		invalidate();
		requestLayout(); //Because it should recalculate its bounds
	}
}
