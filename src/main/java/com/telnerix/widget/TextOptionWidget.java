/*
 * Builds a horizontal row with an option label and an indicator label, configured from styled XML
 * attributes in the constructor and changed later through setters that forward to the two
 * TextViews. The option label is weighted to fill whatever width the wrap-content indicator
 * leaves, so the indicator sits at the right end. The indicator's drawables are kept in a
 * four-slot array, and every drawable update re-applies all four sides. onDraw paints an optional
 * line along the bottom edge using the divider colour, width and visibility fields that the
 * setters store.
 */
package com.telnerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.UnitUtils;

public class TextOptionWidget extends LinearLayout {
    private TextView mOptionText = null;
    private TextView mIndicatorView = null;
    private Paint mPaint;

    // 分割线是否显示
    private boolean isShowDivier;
    // 分割线宽度
    private float mDividerWidth;
    // 指标控件四周的图片资源(左、上、右、下)
    private int mIndicatorDrawables[];

    public static final int UN_RES = -1;
    public static final int DRAWABLE_PADDING = 10;
    public static final int DEFAULT_TEXT_SIZE = 15;
    public static final int DEFAULT_INDICATOR_SIZE = 13;

    public TextOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips its own onDraw by default, so this is needed for the bottom divider
        // to be painted at all.
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
        mPaint = new Paint();
        mOptionText = getTextOption(context, DEFAULT_TEXT_SIZE);
        // A width of 0 with weight 1 gives the option text all the width that remains after the
        // indicator is measured.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(mOptionText, layoutParams);
        int drawablePadding = UnitUtils.dip2px(context, DRAWABLE_PADDING);
        // Passing DRAWABLE_PADDING here gives the indicator a 10 dp left padding and drawable
        // padding, which the next line then halves.
        mIndicatorView = getTextOption(context, DRAWABLE_PADDING);
        mIndicatorView.setCompoundDrawablePadding(drawablePadding / 2);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The 10 dp right margin keeps the indicator off the row's right edge.
        layoutParams.setMargins(0, 0, drawablePadding, 0);
        addView(mIndicatorView, layoutParams);
        // Slots 0 to 3 hold the left, top, right and bottom drawable ids, and 0 means no drawable
        // on that side.
        mIndicatorDrawables = new int[4];
        // 获取属性集合
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextOptionWidget);
        // The indices are positions in R.styleable.TextOptionWidget, so changing that array shifts
        // what each index reads. These drawables are set before the indicator text, so
        // their padding is computed against empty text.
        setIndacatorRightDrawable(attributes.getResourceId(0, 0));
        setIndacatorLeftDrawable(attributes.getResourceId(1, 0));
        setOptionText(attributes.getResourceId(2, UN_RES));
        // The attribute is read as a colour resource id with black as the default, then resolved
        // to a colour int before it is applied.
        setOptionTextColor(getResources().getColor(attributes.getResourceId(3, android.R.color.black)));
        setOptionTextSize(attributes.getFloat(4, DEFAULT_TEXT_SIZE));

        setIndicatorText(attributes.getResourceId(5, UN_RES));
        setIndicatorTextSize(attributes.getFloat(6, DEFAULT_INDICATOR_SIZE));
        setIndicatorTextColor(getResources().getColor(attributes.getResourceId(7, android.R.color.black)));

        // The divider is drawn unless attribute 10 is explicitly false.
        setShowDivier(attributes.getBoolean(10, true));
        setDividerColor(getResources().getColor(attributes.getResourceId(8, R.color.line)));
        setDividerWidth(attributes.getDimension(9, getResources().getDimension(R.dimen.line_height)));
        
        final int left = attributes.getResourceId(11, UN_RES);
        final int right = attributes.getResourceId(12, UN_RES);
        // The option text gets drawables only when at least one side is given, and a missing side
        // is passed as 0.
        if(UN_RES != left && UN_RES != right) {
        	mOptionText.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        }else if(UN_RES != left) {
        	mOptionText.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
        }else if(UN_RES != right) {
        	mOptionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        }
        
        // 回收
        attributes.recycle();
    }
    
    public void setText(String text) {
    	this.mOptionText.setText(text);
    }

    public void setDividerWidth(float dividerWidth) {
        this.mDividerWidth = dividerWidth;
    }

    public void setDividerColor(int dividerColor) {
        // Only the colour setter forces a redraw, so width and visibility changes show up at the
        // next draw.
        this.mDividerColor = dividerColor;
        invalidate();
    }

    public void setShowDivier(boolean showDivier) {
        isShowDivier = showDivier;
    }

    /**
     * The value is applied directly as a colour int, and the constructor passes it a resolved
     * colour.
     */
    public void setIndicatorTextColor(int resId) {
        this.mIndicatorView.setTextColor(resId);
    }

    public void setIndicatorTextSize(float textSize) {
        // The size is interpreted as sp, so it scales with the user's font setting.
        this.mIndicatorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

    }

    public void setIndicatorText(int resId) {
        // UN_RES is ignored, so a missing attribute leaves the current text unchanged.
        if (UN_RES != resId) {
            this.mIndicatorView.setText(resId);
        }
    }

    public void setIndicatorText(CharSequence text) {
        this.mIndicatorView.setText(text);
    }

    public void setOptionTextColor(int resId) {
        this.mOptionText.setTextColor(resId);
    }

    public void setOptionTextSize(float textSize) {
        this.mOptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setOptionText(int resId) {
        if (UN_RES != resId) {
            this.mOptionText.setText(resId);
        }
    }
    /**
     * After the text changes, the drawable gap is recomputed: a quarter of 10 dp when the text is
     * empty, otherwise half. For example, if dip2px returns 20 px, the gap is 5 px for empty text
     * and 10 px otherwise.
     */
    public void setInvicatorText(String text) {
        this.mIndicatorView.setText(text);
        int drawablePadding = UnitUtils.dip2px(getContext(), DRAWABLE_PADDING);
        this.mIndicatorView.setCompoundDrawablePadding(TextUtils.isEmpty(mIndicatorView.getText()) ? drawablePadding / 4 : drawablePadding / 2);
    }
    /**
     * Storing into slot 2 and re-applying all four slots keeps a previously set left drawable from
     * being cleared.
     */
    public void setIndacatorRightDrawable(int resId) {
        this.mIndicatorDrawables[2] = resId;
        mIndicatorView.setCompoundDrawablesWithIntrinsicBounds(mIndicatorDrawables[0], mIndicatorDrawables[1],
                mIndicatorDrawables[2], mIndicatorDrawables[3]);
        int drawablePadding = UnitUtils.dip2px(getContext(), DRAWABLE_PADDING);
        this.mIndicatorView.setCompoundDrawablePadding(TextUtils.isEmpty(mIndicatorView.getText()) ? drawablePadding / 4 : drawablePadding / 2);
    }

    public void setIndacatorLeftDrawable(int resId) {
        this.mIndicatorDrawables[0] = resId;
        mIndicatorView.setCompoundDrawablesWithIntrinsicBounds(mIndicatorDrawables[0], mIndicatorDrawables[1],
                mIndicatorDrawables[2], mIndicatorDrawables[3]);
        int drawablePadding = UnitUtils.dip2px(getContext(), DRAWABLE_PADDING);
        this.mIndicatorView.setCompoundDrawablePadding(TextUtils.isEmpty(mIndicatorView.getText()) ? drawablePadding / 4 : drawablePadding / 2);
    }

    /**
     * Creates a vertically centred single-line TextView whose left padding and drawable padding
     * both equal the given dp value.
     */
    private TextView getTextOption(Context context, int padding) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int paddingPx = UnitUtils.dip2px(context, padding);
        textView.setPadding(paddingPx, 0, 0, 0);
        textView.setCompoundDrawablePadding(paddingPx);
        textView.setSingleLine(true);
        return textView;
    }

    public TextView getOptionText() {
        return mOptionText;
    }

    public TextView getIndicatorView() {
        return mIndicatorView;
    }

    private int mDividerColor;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowDivier) {
            mPaint.setColor(mDividerColor);
            mPaint.setStrokeWidth(mDividerWidth);
            // The line runs at y equal to the height, so the stroke is centred on the bottom edge
            // and only its upper half falls inside the view.
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);
        }
    }


}
