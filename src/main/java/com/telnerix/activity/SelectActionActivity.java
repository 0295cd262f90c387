/*
 * Role-choice screen. It decodes a background and four button bitmaps and sizes three of the
 * buttons as fractions of the screen. Tapping the login button opens LoginActivity with action 1.
 * The other two buttons record the chosen role in memory and in preferences, then restart the app
 * in HomeMainActivity. The decoded bitmaps are recycled when the activity is destroyed.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.listener.TouchEffect;
import com.telnerix.utils.BitmapUtil;

public class SelectActionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView loginIv, ownerIv, agentIv, webIv;
    private TouchEffect effect;
    /**
     * Held in fields so onDestroy can recycle the decoded pixel data.
     */
    private Bitmap loginbm, ownerbm, agentbm, bmbg, webbm;
    private RelativeLayout bgRl;
    /**
     * Screen width and height in pixels; every button size and margin below is a fraction of
     * these.
     */
    private float dx, dy;
    private Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_action);
        initializeView();
        setOnClickListener();
    }

    private void initializeView() {
        effect = new TouchEffect();
        bgRl = (RelativeLayout) findViewById(R.id.bgRl);
        bmbg = BitmapUtil.readBitMap(this, R.drawable.iv_bg_select, true);
        drawable = new BitmapDrawable(getResources(), bmbg);
        bgRl.setBackground(drawable);
        loginbm = BitmapUtil.readBitMap(this, R.drawable.iv_register, true);
        ownerbm = BitmapUtil.readBitMap(this, R.drawable.iv_guest_owner, true);
        agentbm = BitmapUtil.readBitMap(this, R.drawable.iv_guest_agent, true);
        webbm = BitmapUtil.readBitMap(this, R.drawable.iv_web_site, true);
        loginIv = (ImageView) findViewById(R.id.loginIv);
        ownerIv = (ImageView) findViewById(R.id.ownerIv);
        agentIv = (ImageView) findViewById(R.id.agentIv);
        webIv = (ImageView) findViewById(R.id.webIv);
        loginIv.setImageBitmap(loginbm);
        ownerIv.setImageBitmap(ownerbm);
        agentIv.setImageBitmap(agentbm);
        webIv.setImageBitmap(webbm);
        dx = getResources().getDisplayMetrics().widthPixels;
        dy = getResources().getDisplayMetrics().heightPixels;

        // Size and place the buttons relative to the screen dimensions
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams((int) (0.17 * dx), (int) (0.17 * dx));
        // Sizes use the width for both sides, so the buttons stay square. On a 1080×1920 screen,
        // agentIv is 183 px wide at margins 712 left and 412 top. loginIv is 288 px at 766 left
        // and 700 top, and ownerIv is 183 px at 712 left and 1094 top.
        lp0.setMargins((int) (0.66 * dx), (int) (0.215 * dy), 0, 0);
        agentIv.setLayoutParams(lp0);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (0.267 * dx), (int) (0.267 * dx));
        lp2.setMargins((int) (0.71 * dx), (int) (0.365 * dy), 0, 0);
        loginIv.setLayoutParams(lp2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (0.17 * dx), (int) (0.17 * dx));
        lp.setMargins((int) (0.66 * dx), (int) (0.57 * dy), 0, 0);
        ownerIv.setLayoutParams(lp);
    }

    private void setOnClickListener() {
        loginIv.setOnClickListener(this);
        // Each tappable image gets the same TouchEffect instance as its touch listener alongside
        // the click listener.
        loginIv.setOnTouchListener(effect);
        ownerIv.setOnClickListener(this);
        ownerIv.setOnTouchListener(effect);
        agentIv.setOnClickListener(this);
        agentIv.setOnTouchListener(effect);
    }

    /**
     * Sets the role on RongApp, starts the home screen with NEW_TASK and CLEAR_TASK so the
     * existing task, including this screen, is cleared, then marks in "loginInfo" that a role was
     * chosen. The preferences use mode 0, which is MODE_PRIVATE, and commit writes them
     * synchronously.
     */
    private void doSelect(String role) {
        RongApp.role = role;
        Intent data = new Intent(this, HomeMainActivity.class);
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(data);
        SharedPreferences preferences = getSharedPreferences("loginInfo", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("select", true);
        editor.putString("role", role);
        editor.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginIv:
                // The login route passes the integer extra "action" = 1 and keeps this screen in
                // the back stack, unlike the role routes.
                Intent intent = new Intent(SelectActionActivity.this, LoginActivity.class);
                intent.putExtra(
                        "action",
                        1);
                startActivity(intent);
                break;
            case R.id.ownerIv:
                doSelect("SHIPPER");
                break;
            case R.id.agentIv:
                doSelect("SHIPPINGAGENT");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it has not already been recycled, which frees its pixel
        // memory, and then its field is cleared. After that, a garbage collection is requested
        // with System.gc.
        if (!loginbm.isRecycled()) {
            loginbm.recycle();
            loginbm = null;
        }
        if (!ownerbm.isRecycled()) {
            ownerbm.recycle();
            ownerbm = null;
        }
        if (!agentbm.isRecycled()) {
            agentbm.recycle();
            agentbm = null;
        }
        if (!bmbg.isRecycled()) {
            bmbg.recycle();
            bmbg = null;
        }
        if (!webbm.isRecycled()) {
            webbm.recycle();
            webbm = null;
        }
        bgRl.destroyDrawingCache();
        effect = null;
        drawable = null;
        System.gc();
    }
}
