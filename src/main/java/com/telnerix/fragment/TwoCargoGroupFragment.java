/*
 * Presents a menu screen of four slide controls and three images that animate in when shown.
 * Sliding a control to completion opens its screen, and the first control sends users who are not
 * logged in to the login screen instead. A counter in shared preferences makes only the first
 * visit play longer entry animations for two of the images. Each resume restarts the animators of
 * the slide controls.
 */
package com.telnerix.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.MyEarningsActivity;
import com.telnerix.activity.PrecisionBallActivity;
import com.telnerix.activity.PreferentialTariffActivity;
import com.telnerix.activity.TwoCargoRankingActivity;
import com.telnerix.animation.TranslateAnimations;
import com.telnerix.widget.SlideView;

/**
 * 运货
 */
public class TwoCargoGroupFragment extends Fragment {
    private View view;
    private SlideView iv_2cargo_t06, iv_2cargo_t07, iv_2cargo_t08,
            iv_2cargo_t09;
    private ImageView iv_2cargo_t10, iv_2cargo_t11, iv_2cargo_t12;


    /**
     * Mirrors the stored visit counter. It reads 0 only before the first entry; after that it is
     * stored as 1 and never raised further.
     */
    private int count_cargo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_two_cargo_group, null);
        this.view.setDrawingCacheEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so the slide views are found before onResume starts their
        // animators.
        initview();
    }

    private void initview() {

        iv_2cargo_t06 = (SlideView) view.findViewById(R.id.iv_2cargo_t06);
        iv_2cargo_t07 = (SlideView) view.findViewById(R.id.iv_2cargo_t07);
        iv_2cargo_t08 = (SlideView) view.findViewById(R.id.iv_2cargo_t08);
        iv_2cargo_t09 = (SlideView) view.findViewById(R.id.iv_2cargo_t09);

        // Only the second and third slide controls are given the 0.28 scale; the other two get no
        // scale here.
        iv_2cargo_t07.setScale(0.28);
        iv_2cargo_t08.setScale(0.28);

        iv_2cargo_t10 = (ImageView) view.findViewById(R.id.iv_2cargo_t10);
        iv_2cargo_t11 = (ImageView) view.findViewById(R.id.iv_2cargo_t11);
        iv_2cargo_t12 = (ImageView) view.findViewById(R.id.iv_2cargo_t12);

        // Both the animations and the listeners rely on the views found above, so these calls must
        // stay after the lookups.
        setViewAnimation();

        setSlideListener();

    }

    /**
     * 设置slide滑动监听
     */
    private void setSlideListener() {
        iv_2cargo_t06.setSlideListener(new SlideView.SlideListener() {

            @Override
            public void onDone() {
                // RongApp.isLogin is read when the slide finishes, not when the listener is set,
                // so a login made in the meantime takes effect.
                if (RongApp.isLogin) {
                    Intent myearningsIntent = new Intent(getActivity(),
                            MyEarningsActivity.class);
                    startActivity(myearningsIntent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        iv_2cargo_t07.setSlideListener(new SlideView.SlideListener() {

            @Override
            public void onDone() {
                Intent PreferentialIntent = new Intent(getActivity(),
                        PreferentialTariffActivity.class);
                startActivity(PreferentialIntent);
            }
        });

        iv_2cargo_t08.setSlideListener(new SlideView.SlideListener() {

            @Override
            public void onDone() {
                Intent PrecisionBallIntent = new Intent(getActivity(),
                        PrecisionBallActivity.class);
                startActivity(PrecisionBallIntent);
            }
        });

        iv_2cargo_t09.setSlideListener(new SlideView.SlideListener() {

            @Override
            public void onDone() {
                Intent rankingIntent = new Intent(getActivity(),
                        TwoCargoRankingActivity.class);
                startActivity(rankingIntent);
            }
        });

    }

    public void setViewAnimation() {

        iv_2cargo_t06.setAnimation(TranslateAnimations
                .inFromRightAnimation(700));
        iv_2cargo_t07.setAnimation(TranslateAnimations
                .inFromRightAnimation(700));
        iv_2cargo_t08.setAnimation(TranslateAnimations
                .inFromRightAnimation(700));
        iv_2cargo_t09.setAnimation(TranslateAnimations
                .inFromRightAnimation(700));

        // The preference file and its key share the name count_cargo; the value lives in the app's
        // private shared preferences, so it persists across launches.
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("count_cargo",
                        getActivity().MODE_PRIVATE);
        // 首次进入时播放较长的引导动画
        count_cargo = sharedPreferences.getInt("count_cargo", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // On the first entry 0 is read, 1 is committed, and the two images get 1000 ms and 2000 ms
        // animations. On every later entry 1 is read and both images use 700 ms.
        if (count_cargo == 0) {
            count_cargo++;
            editor.putInt("count_cargo", count_cargo);
            // commit writes synchronously, so the counter is stored before the animations are
            // attached.
            editor.commit();

            iv_2cargo_t10.setAnimation(TranslateAnimations
                    .inFromLeftAnimation(1000));
            iv_2cargo_t11.setAnimation(TranslateAnimations
                    .TopFromLeftAnimation(2000));

        } else {
            iv_2cargo_t10.setAnimation(TranslateAnimations
                    .inFromLeftAnimation(700));
            iv_2cargo_t11.setAnimation(TranslateAnimations
                    .inFromLeftAnimation(700));
        }
        // The third image uses the same 700 ms animation whether or not this is the first visit.
        iv_2cargo_t12.setAnimation(TranslateAnimations
                .inFromLeftAnimation(700));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one and each return from a screen launched by
        // a slide, with the same arguments for all four controls.
        iv_2cargo_t06.startAnimator(1f, 0f, 1000, false);
        iv_2cargo_t07.startAnimator(1f, 0f, 1000, false);
        iv_2cargo_t08.startAnimator(1f, 0f, 1000, false);
        iv_2cargo_t09.startAnimator(1f, 0f, 1000, false);
    }

}
