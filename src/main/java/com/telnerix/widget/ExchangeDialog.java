/*
 * Asks the user to confirm an exchange in a dialog that shows a title, a fixed question built
 * around the given content, and confirm and cancel buttons. The constructor only stores the texts.
 * onCreate then inflates the layout, fills the views and sets the window width to 80% of the
 * screen. Taps on either button row pass through one shared click handler to the
 * ClickListenerInterface registered with setClicklistener.
 */
package com.telnerix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

public class ExchangeDialog extends Dialog {
	
    private Context context;
    private String title;
    private String confirmBtn;
    private String cancelBtn;
    private String content;
    private ClickListenerInterface clickListenerInterface;

    /**
     * The host implements this callback to react to the two buttons. The dialog itself calls no
     * dismiss on either button.
     */
    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    public ExchangeDialog(Context context, int theme, String title,String confirmBtn,
                          String cancelBtn,String content) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.confirmBtn = confirmBtn;
        this.cancelBtn = cancelBtn;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_exchange);
        TextView titleTv = (TextView) findViewById(R.id.dialogTitleTv);
        TextView contentTv = (TextView) findViewById(R.id.dialogContentTv);
        TextView dialogCancelTv = (TextView) findViewById(R.id.dialogCancelTv);
        TextView dialogConfirmTv = (TextView) findViewById(R.id.dialogConfirmTv);
        RelativeLayout dialogConfirmRl = (RelativeLayout) findViewById(R.id.dialogConfirmRl);
        RelativeLayout dialogCancelRl = (RelativeLayout) findViewById(R.id.dialogCancelRl);
        // The listeners go on the RelativeLayout rows rather than the text views, so the whole row
        // area responds, and onClick switches on these row ids.
        dialogConfirmRl.setOnClickListener(new clickListener());
        dialogCancelRl.setOnClickListener(new clickListener());

        titleTv.setText(title);
        // The content is placed inside a fixed confirmation question, so callers pass only the
        // item text and not a full sentence.
        contentTv.setText("您确定要兑换" + content + "吗?");
        dialogCancelTv.setText(cancelBtn);
        dialogConfirmTv.setText(confirmBtn);

        Window dialogwWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogwWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.8);
        dialogwWindow.setAttributes(lp);
    }
    
    public void setClicklistener(ClickListenerInterface clickListenerInterface){
        this.clickListenerInterface = clickListenerInterface;
    }
    
    /**
     * Uses the listener field without a null check, so setClicklistener must be called before the
     * user can tap. Ids other than the two rows are ignored.
     */
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialogCancelRl:
                    clickListenerInterface.doCancel();
                    break;
                case R.id.dialogConfirmRl:
                    clickListenerInterface.doConfirm();
                    break;
            }
        }
    }

}
