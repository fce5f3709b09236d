/*
 * Draws a ring with a progress arc and turns touches into a progress value. Color and width live
 * in two paints that the setters change. onDraw derives the arc from progress over maxProgress,
 * while onTouchEvent derives progress from the touch angle, redraws and then reports to the
 * listener. Changing maxProgress does not rescale the stored progress.
 */
package se.evvadex.locale.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring with a progress arc running clockwise from the top. A touch sets the progress from its
 * angle around the centre and tells the listener.
 */
public class CircularSeekBar extends View {

	public interface OnSeekChangeListener {
		void onProgressChange(CircularSeekBar view, int newProgress);
	}

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int maxProgress = 100;
	private int progress = 0;
	private OnSeekChangeListener listener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	public void setRingBackgroundColor(int color) {
		ringPaint.setColor(color);
		invalidate();
	}

	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setBarWidth(int width) {
		ringPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so an inset of half the width keeps the whole ring
		// inside the view.
		float inset = ringPaint.getStrokeWidth() / 2;
		ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(ring, ringPaint);
		// The arc starts at -90 degrees, the top. With progress 25 of 100 the sweep is 360 * 25 /
		// 100 = 90 degrees, a quarter turn.
		canvas.drawArc(ring, -90, 360f * progress / maxProgress, false, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 0 degrees at the top, growing clockwise
		double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		// atan2 gives -180 to 180 degrees. Adding 360 to negative angles puts the left half at 180
		// to 360, so the left edge's -90 becomes 270, which is progress 75 of 100.
		if(angle < 0)
			angle += 360;
		// A touch at the middle of the right edge gives atan2(width/2, 0) = 90 degrees, so
		// progress is round(90 * 100 / 360) = 25.
		progress = (int) Math.round(angle * maxProgress / 360);
		invalidate();
		if(listener != null)
			listener.onProgressChange(this, progress);
		// Every touch event, moves included, updates progress. Returning true keeps the rest of
		// the gesture coming to this view.
		return true;
	}
}
