/*
 * Shows a popup menu with two rows, one opening order tracking and one opening a new order. Either
 * row starts its activity and dismisses the popup. The constructor sets focus and outside-touch
 * behaviour, reads the screen size once, and inflates `popup_order`. `show` places the popup just
 * below an anchor view, right-aligned 10 px from the screen edge.
 */
package com.telnerix.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.telnerix.R;
import com.telnerix.activity.NewOrderActivity;
import com.telnerix.activity.TrackOrderActivity;
import com.telnerix.utils.ScreenUtil;

public class OrderPopupView extends PopupWindow implements View.OnClickListener {

    /**
     * A reused buffer that `getLocationOnScreen` fills with the anchor's x and y.
     */
    private final int[] mLocation = new int[2];
    private Rect mRect = new Rect();
    protected final int LIST_PADDING = 10;
    /**
     * Read once at construction and used only to compute the right-aligned x offset.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int popupGravity = Gravity.NO_GRAVITY;
    private Context mContext;
    private View view;
    private View queryOrderLl;
    private View newOrderLl;

    public OrderPopupView(Context context) {
        this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public OrderPopupView(Context context, int width, int height) {
        this.mContext = context;

        //设置可以获得焦点
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        //获取屏幕宽高
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        mScreenHeight = ScreenUtil.getScreenHeight(mContext);
        //设置弹窗宽高
        setWidth(width);
        setHeight(height);
        // A non-null background is what lets outside touches dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        // Inflated with no parent, so the layout's root layout params are not applied.
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_order, null);
        setContentView(view);
        setAnimationStyle(R.style.popup_animation);
        init();
    }

    private void init() {
        queryOrderLl = view.findViewById(R.id.queryOrderLl);
        newOrderLl = view.findViewById(R.id.newOrderLl);
        queryOrderLl.setOnClickListener(this);
        newOrderLl.setOnClickListener(this);
    }

    /**
     * 显示在锚点视图下方，靠屏幕右侧
     */
    public void show(View anchorView) {
        anchorView.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchorView.getWidth(), mLocation[1]
                + anchorView.getHeight());
        // With NO_GRAVITY, x is measured from the left edge of the screen. For example, a 1080 px
        // screen and a 400 px width give 1080 - 10 - 400 = 670. y is the anchor's bottom edge.
        int popupWidth = getWidth();
        if (popupWidth <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupWidth = view.getMeasuredWidth();
        }
        showAtLocation(anchorView, popupGravity, mScreenWidth - LIST_PADDING - popupWidth, mRect.bottom);
    }


    @Override
    public void onClick(View view) {
        // Both rows start their activity from the stored context, then dismiss so the popup does
        // not stay over the new screen.
        switch (view.getId()) {
            case R.id.queryOrderLl:
                Intent intent = new Intent(mContext, TrackOrderActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            case R.id.newOrderLl:
                Intent intent2 = new Intent(mContext, NewOrderActivity.class);
                mContext.startActivity(intent2);
                dismiss();
                break;
            default:
                break;
        }
    }
}
