/*
 * Renders one detail row (an optional icon, a tip label and a value) by inflating a row layout
 * into this LinearLayout. Every constructor inflates the layout and looks up the three child views
 * first, so initializeData can fill them at any time after construction. The three-argument
 * initializeData sets the icon, and the two-argument form hides it.
 */
package com.telnerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerix.R;

public class EntrustDetailView extends LinearLayout {
    private ImageView entrustDetailIv;
    private TextView entrustDetailTipTv;
    private TextView entrustDetailTv;
    private Context context;
    public EntrustDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initializeView();
    }

    public EntrustDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeView();
    }

    public EntrustDetailView(Context context) {
        super(context);
        this.context = context;
        initializeView();
    }

    /**
     * Inflating with this as the root attaches the row's children directly, which lets
     * findViewById below find them.
     */
    private void initializeView(){
        LayoutInflater.from(context).inflate(R.layout.item_entrust_detail,this);
        entrustDetailIv = (ImageView) findViewById(R.id.entrustDetailIv);
        entrustDetailTipTv = (TextView) findViewById(R.id.entrustDetailTipTv);
        entrustDetailTv = (TextView) findViewById(R.id.entrustDetailTv);
    }

    public void initializeData(int imageId ,String tip,String value){
        entrustDetailIv.setImageResource(imageId);
        entrustDetailTipTv.setText(tip);
        entrustDetailTv.setText(value);
    }

    public void initializeData(String tip,String value){
        // GONE hides the icon so it takes no space, and the other initializeData overload does not
        // reset this visibility.
        entrustDetailIv.setVisibility(GONE);
        entrustDetailTipTv.setText(tip);
        entrustDetailTv.setText(value);
    }
}
