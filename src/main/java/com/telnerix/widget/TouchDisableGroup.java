/*
 * A LinearLayout that, while its flag is set, intercepts every touch event so its children never
 * receive them; only the three-argument constructor forces vertical orientation.
 */
package com.telnerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchDisableGroup extends LinearLayout {

	private boolean disable;
	public TouchDisableGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    public TouchDisableGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDisableGroup(Context context) {
        super(context);
    }
	
    public void setDisable(Boolean disable) {
    	this.disable = disable;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Returning true claims the whole gesture for this group's own onTouchEvent and cancels
    	// any touch already passed to a child.
    	return disable;
    }

}
