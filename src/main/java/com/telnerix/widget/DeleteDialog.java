/*
 * Shows a centered dialog from a fixed layout, with its window set to 80% of the screen width
 * while the dialog is constructed.
 */
package com.telnerix.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.telnerix.R;

public class DeleteDialog extends Dialog {

    private Context context;
    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    public DeleteDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_delete_request);
        Window dialogwWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogwWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide display gives 1080 × 0.8 = 864 pixels, and the int cast
        // drops any fraction.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogwWindow.setAttributes(lp);
    }

}
