/*
 * Shows a fixed about page: onCreate inflates the layout, loads a background bitmap and two
 * picture bitmaps through BitmapUtil and attaches them to the scroll view and two image views. The
 * only handled click is the title's back area, which finishes the screen. The three bitmaps are
 * held in fields so onDestroy can recycle them. By then the views that draw them are being torn
 * down.
 */
package com.telnerix.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.utils.BitmapUtil;

/**
 * 关于我们Activity
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * @ATTRIBUTES
     */
    private Drawable bgdraw;
    /**
     * Kept separately from bgdraw so onDestroy can recycle the pixels behind the background
     * drawable.
     */
    private Bitmap bgbm;
    /**
     * Loaded with the last BitmapUtil argument false, unlike the background, which passes true.
     */
    private Bitmap bitabout1, bitabout4;
    private ScrollView bg;

    /**
     * @CONTROLLS
     */
    private RelativeLayout mTitleLeftRL;

    /**
     * @DATA
     */

    private TextView titleTv;

    /**
     * @OTHERS
     */
    private ImageView about1, about4;

    /*
     * (non-Javadoc) <p>Title: onCreate</p> <p>Description: 初始化</p>
     *
     * @param savedInstanceState
     *
     * @see com.telnerix.activity.BaseActivity#onCreate(android.os.Bundle)
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initializeView();
        setOnClickListener();
    }

    /**
     * 控件初始化
     */
    @SuppressLint("NewApi")
    private void initializeView() {
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("关于我们");
        bg = (ScrollView) findViewById(R.id.bgLl);
        bgbm = BitmapUtil.readBitMap(this, R.drawable.mhome_application_bg, true);
        bgdraw = new BitmapDrawable(bgbm);
        // View.setBackground only exists from API 16, which is why this method suppresses the
        // NewApi lint check.
        bg.setBackground(bgdraw);

        bitabout1 = BitmapUtil.readBitMap(this, R.drawable.iv_about_01, false);
        bitabout4 = BitmapUtil.readBitMap(this, R.drawable.iv_abstract02, false);

        about1 = (ImageView) findViewById(R.id.about01);
        about1.setImageBitmap(bitabout1);

        about4 = (ImageView) findViewById(R.id.about04);
        about4.setImageBitmap(bitabout4);
    }

    /**
     * 点击事件监听设置
     */
    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
    }

    /*
     * (non-Javadoc) <p>Title: onClick</p> <p>Description: 点击事件</p>
     *
     * @param v
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title's left area acts as the back button.
            case R.id.mTitleLeftRL:
                finish();
                break;

            default:
                break;
        }

    }

    /*
     * (non-Javadoc) <p>Title: onDestroy</p>
     *
     * @see com.telnerix.activity.BaseActivity#onDestroy()
     */

    @Override
    protected void onDestroy() {

        // Recycling comes after super.onDestroy, at a point where the screen no longer draws these
        // bitmaps; recycling earlier would leave the views pointing at freed pixel data.
        super.onDestroy();

        // Each bitmap is checked first so a bitmap that is already recycled is not recycled a
        // second time, and the field is cleared afterwards.
        if (!bgbm.isRecycled()) {
            bgbm.recycle();
            bgbm = null;
        }

        if (!bitabout1.isRecycled()) {
            bitabout1.recycle();
            bitabout1 = null;
        }
        if (!bitabout4.isRecycled()) {
            bitabout4.recycle();
            bitabout4 = null;
        }
        // Drops the drawable that wraps the recycled background and frees the scroll view's
        // drawing cache.
        bgdraw = null;
        bg.destroyDrawingCache();

    }

}
