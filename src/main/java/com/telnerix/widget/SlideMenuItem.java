/*
 * Builds a menu row with a left icon, a text tip and a right icon, all taken from XML attributes.
 * It can also draw a divider along its top edge, its bottom edge, or both, with a configurable
 * width and colour. `init` must inflate the layout before the attributes are applied to the child
 * views.
 */
package com.telnerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;

public class SlideMenuItem extends LinearLayout {

    private ImageView leftImage, rightImage;
    private TextView textTip;
    private boolean showTopline, showBottomline;
    private Context context;
    private Paint mPaint;
    private float mDividerWidth;
    private int mDividerColor;

    public SlideMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        // Attributes are read by index. 0 is the left image, 1 the text, 2 the right image, 3 and
        // 4 the top and bottom divider flags, 9 the divider width defaulting to `line_height`, and
        // 5 the colour. A missing image id gives 0, which leaves that image empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingViewItem, defStyleAttr, 0);
        leftImage.setImageResource(a.getResourceId(0, 0));
        textTip.setText(a.getString(1));
        rightImage.setImageResource(a.getResourceId(2, 0));
        showTopline = a.getBoolean(3, false);
        showBottomline = a.getBoolean(4, false);
        mDividerWidth = a.getDimension(9, getResources().getDimension(R.dimen.line_height));
        mDividerColor = a.getColor(5, getResources().getColor(R.color.text_sliding_menu));
        a.recycle();
    }

    public SlideMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideMenuItem(Context context) {
        this(context, null);
    }

    private void init() {
        // LinearLayout skips `onDraw` by default, so without this the dividers would never be
        // drawn.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.item_sliding_menu, this);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        textTip = (TextView) findViewById(R.id.textTip);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showTopline) {
            // Colour and width are reapplied before each line because the same paint serves both
            // dividers.
            mPaint.setColor(mDividerColor);
            mPaint.setStrokeWidth(mDividerWidth);
            canvas.drawLine(0, 0, getWidth(), 0, mPaint);
        }
        if (showBottomline) {
            mPaint.setColor(mDividerColor);
            mPaint.setStrokeWidth(mDividerWidth);
            // The bottom line sits at `y = getHeight()`, so only the upper half of its stroke
            // falls inside the view.
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);
        }
        invalidate();
    }


}
