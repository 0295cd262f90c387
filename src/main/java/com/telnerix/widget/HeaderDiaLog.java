/*
 * Shows a bottom sheet of three rows, take photo, from album and cancel, and forwards each tap to
 * one callback object. `onCreate` inflates `dialog_header`, `init` looks up the rows and sets the
 * window animation, and then listeners are attached. The callback is called without a null check,
 * so `setClickListener` must be called before any row can be tapped.
 */
package com.telnerix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telnerix.R;

public class HeaderDiaLog extends Dialog {

    private LinearLayout takePhotoLl;
    private LinearLayout fromAlbumLl;
    private LinearLayout cancelLl;

    private ClickListenerInterface clickListenerInterface;

    /**
     * One method per row, called on the main thread from that row's click.
     */
    public interface ClickListenerInterface {

        void takePhoto();

        void fromAlbum();

        void cancel();

    }

    public HeaderDiaLog(Context context) {
        super(context);
    }

    public HeaderDiaLog(Context context, int theme) {
        super(context, theme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_header);
        // `init` must run first because the listeners attach to the row views it looks up.
        init();
        setOnClickListener();
    }

    private void setOnClickListener() {
        takePhotoLl.setOnClickListener(new ClickListener());
        fromAlbumLl.setOnClickListener(new ClickListener());
        cancelLl.setOnClickListener(new ClickListener());

    }

    private void init() {

        takePhotoLl = (LinearLayout) findViewById(R.id.takePhotoLl);
        fromAlbumLl = (LinearLayout) findViewById(R.id.fromAlbumLl);
        cancelLl = (LinearLayout) findViewById(R.id.cancelLl);
        // Window attributes are read, changed and written back so the animation style takes effect
        // on show and dismiss.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.windowAnimations = R.style.umeng_socialize_dialog_animations;
        HeaderDiaLog.this.getWindow().setAttributes(lp);
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Dispatches on the clicked view's id. Each row gets its own instance, but they all forward to
     * the same callback.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.takePhotoLl:
                    clickListenerInterface.takePhoto();
                    break;
                case R.id.fromAlbumLl:
                    clickListenerInterface.fromAlbum();
                    break;
                case R.id.cancelLl:
                    clickListenerInterface.cancel();
                    break;
                default:
                    break;
            }
        }
    }

}
