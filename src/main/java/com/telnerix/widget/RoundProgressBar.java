/*
 * Draws a base circle, then an accent arc from twelve o'clock clockwise covering progress/max, and
 * the percentage in the centre. The setters only store values and redraw.
 */
package com.telnerix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telnerix.R;

/**
 * 圆环进度条: 灰色底环上按 progress/max 画出进度弧, 中间写百分比.
 */
public class RoundProgressBar extends View {

	private int max = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a tenth of the smaller side, and the radius is reduced by half the stroke
		// so the stroke stays inside the view. At size 200 the stroke is 20 and the radius 90.
		float stroke = size / 10;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.added_widget_ring));
		canvas.drawCircle(cx, cy, r, paint);

		// max 为 0 或进度超出时按 0% / 100% 画
		int percent = max > 0 ? Math.max(0, Math.min(100, (int) (100L * progress / max))) : 0;
		// percent uses 100L so that 100 * progress cannot overflow int. Progress 37 of max 50
		// gives 74%, drawn below as a 266.4-degree arc.
		paint.setColor(getResources().getColor(R.color.added_widget_accent));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
		canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
