/*
 * Drives the first-start path under Robolectric. On a first run Splash opens the guide, whose
 * start button leads to the role choice. With the first-run flag cleared, Splash goes straight to
 * the role choice, and tapping a role opens home. The tests check the loginInfo preferences that
 * Splash and the role choice read and write.
 */
package com.telnerix.activity;

import static com.telnerix.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first run shows the guide, then the role choice, which leads to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

  /**
   * Drains requests and image loads still under way, so no late reply lands in the next test.
   */
  @After
  public void settle() {
    AppRun.settle();
  }

  @Test
  public void firstRunShowsGuideThenRoleChoice() {
    AppRun.launch(SplashActivity.class, null);
    Activity guide = AppRun.follow();
    assertTrue(guide instanceof GuideActivity);
    // The flag reads false once the guide is reached, so a later start skips the guide.
    assertFalse(prefs().getBoolean("isFirst", true));

    ViewPager pager = guide.findViewById(R.id.guideVp);
    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
    // Runs the looper for 300 ms so the pager can reach its last page; the condition never holds.
    AppRun.waitFor(() -> false, 300);
    View start = null;
    // The pager keeps several pages as children, each with its own start button; the visible one
    // is taken.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View button = pager.getChildAt(i).findViewById(R.id.guideStartBtn);
      if (button.getVisibility() == View.VISIBLE) start = button;
    }
    start.performClick();
    assertTrue(AppRun.follow() instanceof SelectActionActivity);
  }

  @Test
  public void chosenRoleOpensHomeAndIsRemembered() {
    // Marks the first run as done so Splash skips the guide.
    prefs().edit().putBoolean("isFirst", false).commit();
    AppRun.launch(SplashActivity.class, null);
    Activity select = AppRun.follow();
    assertTrue(select instanceof SelectActionActivity);

    // agentIv picks SHIPPINGAGENT, which must reach both RongApp.role and the saved role.
    select.findViewById(R.id.agentIv).performClick();
    Activity home = AppRun.follow();
    assertTrue(home instanceof HomeMainActivity);
    assertEquals("SHIPPINGAGENT", RongApp.role);
    assertEquals("SHIPPINGAGENT", prefs().getString("role", ""));
    assertTrue(prefs().getBoolean("select", false));
    for (int id : new int[] {R.id.mHomeFirstPageRL, R.id.mHomeHuohuoRL, R.id.mHomeApplicationRL,
        R.id.mHomeIndividualCenterRL}) {
      assertTrue(home.findViewById(id).isShown());
    }
  }
}
