/*
 * Shows a half-transparent modal with a spinning progress bar and no message text, using the
 * `progress_dialog` theme. Everything is set up in `onCreate`, so the animation starts when the
 * dialog is first shown.
 */
package com.telnerix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnerix.R;

public class LoadingDialog extends Dialog {

    /**
     * Callers can only build it with the fixed `progress_dialog` theme, because the theme-taking
     * constructor is private.
     */
    public LoadingDialog(Context mContextRef) {
        super(mContextRef, R.style.progress_dialog);
    }


    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_order_status_loading_dialog);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Window alpha 0.5 makes the whole dialog window, content included, half transparent.
        lp.alpha = 0.5f;
        LoadingDialog.this.getWindow().setAttributes(lp);

        // Turns 720 degrees about the view's centre in 2000 ms, which is two full turns or 360
        // degrees per second. The linear interpolator keeps the speed even, and it restarts
        // forever.
        RotateAnimation mRotateAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(2000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);

        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressbar_dialog);
        mProgressBar.startAnimation(mRotateAnimation);

        TextView mMessageTextView = (TextView) findViewById(R.id.textv_msg);
        // Only the spinner is shown, because the message view is hidden.
        mMessageTextView.setVisibility(View.GONE);
    }


}
