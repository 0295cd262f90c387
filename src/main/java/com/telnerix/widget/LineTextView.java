/*
 * Draws a line along one edge, or all four, of a TextView after its text is drawn. The line's
 * direction, color, width and visibility come from XML attributes and can be changed later through
 * setters. Each setter invalidates the view so the next `onDraw` uses the new value.
 */
package com.telnerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.UnitUtils;

public class LineTextView extends TextView {

    private int lineDirection;
    private Paint paint;
    private boolean showLine;


    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttribute(context, attrs);

    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LineTextView(Context context) {
        this(context, null, 0);
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        // The paint must exist before `setLineColor` and `setLineWidth` run below.
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineTextView);
        // Attributes are read by index in the LineTextView styleable array. Direction defaults to
        // 0, showing defaults to true, color defaults to `R.color.line`, and width defaults to 2
        // dp converted to pixels.
        lineDirection = typedArray.getInteger(3, 0);
        showLine = typedArray.getBoolean(2, true);
        setLineColor(typedArray.getColor(0, context.getResources().getColor(R.color.line)));
        setLineWidth(typedArray.getDimension(1, UnitUtils.dip2px(context, 2)));
        typedArray.recycle();

    }

    public void setLineColor(int lineColor) {
        paint.setColor(lineColor);
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        paint.setStrokeWidth(lineWidth);
        invalidate();
    }


    public void setLineShown(boolean isShow) {
        showLine = isShow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showLine) {
            int width = getWidth();
            int height = getHeight();
            // Directions are 0 for bottom, 1 for left, 2 for top and 3 for right, and -1 draws all
            // four edges. Any other value draws nothing.
            switch (lineDirection) {
                case 0:
                    // The stroke is centred on the edge line, so roughly half its width falls
                    // outside the view and is clipped. A 2 px stroke leaves about 1 px visible.
                    canvas.drawLine(0, height, width, height, paint);
                    break;

                case 1:
                    canvas.drawLine(0, 0, 0, height, paint);
                    break;

                case 2:
                    canvas.drawLine(0, 0, width, 0, paint);
                    break;

                case 3:
                    canvas.drawLine(width, 0, width, height, paint);
                    break;

                case -1:
                    canvas.drawLine(0, 0, 0, height, paint);
                    canvas.drawLine(0, 0, width, 0, paint);
                    canvas.drawLine(width, 0, width, height, paint);
                    canvas.drawLine(0, height, width, height, paint);
                    break;

            }

        }

    }
}
