/*
 * Shows two text labels side by side from the `prime_item` layout. `setText` fills both labels,
 * and `setTextColor` recolours only the second.
 */
package com.telnerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;

public class PrimeItem extends LinearLayout {

    private View view;
    private TextView tv_prime01;
    private TextView tv_prime02;

    public PrimeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PrimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrimeItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookups below search the inflated children.
        view = inflate(getContext(), R.layout.prime_item, this);
        tv_prime01 = (TextView) view.findViewById(R.id.tv_prime01);
        tv_prime02 = (TextView) view.findViewById(R.id.tv_prime02);
    }
    public void setText(CharSequence text01, CharSequence text02){
        tv_prime01.setText(text01);
        tv_prime02.setText(text02);
    }
    /**
     * Only the second label changes colour. The first keeps its layout colour.
     */
    public void setTextColor(int color){
        tv_prime02.setTextColor(color);
    }

}
