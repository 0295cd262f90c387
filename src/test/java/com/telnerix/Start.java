package com.telnerix;

import android.app.Activity;

import com.telnerix.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start here: Robolectric hosts it from its launcher SplashActivity (RongApp first), follows the
 * screens it opens by itself, then prints what the last screen shows and writes target/start.png.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    AppRun.awaitBackend();
    Activity screen = AppRun.launch(SplashActivity.class, null);
    for (int i = 0; i < 5; i++) {
      AppRun.waitFor(() -> false, 3000);
      Activity next = AppRun.follow();
      if (next == null) break;
      screen = next;
    }
    System.out.println("Screen: " + screen.getClass().getSimpleName());
    for (String text : AppRun.texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
    File png = new File("target/start.png");
    AppRun.screenshot(screen, png);
    System.out.println("Screenshot: " + png.getAbsolutePath());
  }
}
