package com.telnerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric the way its host would: starts screens, follows their intents, waits for replies. */
public final class AppRun {
  private AppRun() {}

  /** Waits until the backend stand-in (started by the build) listens on this machine. */
  public static void awaitBackend() throws Exception {
    long end = System.currentTimeMillis() + 60000;
    while (true) {
      try (Socket s = new Socket("127.0.0.1", 9001)) {
        return;
      } catch (Exception e) {
        if (System.currentTimeMillis() > end) throw e;
        Thread.sleep(200);
      }
    }
  }

  public static <T extends Activity> T launch(Class<T> type, Intent intent) {
    return (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent))
        .setup().get();
  }

  /** Starts the screen that the app asked for last, as the host would. */
  public static Activity follow() {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (next == null) return null;
    try {
      Class<? extends Activity> type =
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      return launch(type, next);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the main looper, letting posted and delayed work run, until the condition holds. */
  public static boolean waitFor(BooleanSupplier done, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (done.getAsBoolean()) return true;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return done.getAsBoolean();
  }

  /** The texts a person sees on the screen. */
  public static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    collect(view, out);
    return out;
  }

  private static void collect(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      CharSequence t = ((TextView) view).getText();
      if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
      CharSequence h = ((TextView) view).getHint();
      if ((t == null || t.length() == 0) && h != null) out.add("[" + h + "]");
    }
    if (view instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) view;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }
  }

  public static void screenshot(Activity activity, File png) throws Exception {
    View root = activity.getWindow().getDecorView();
    int w = 480, h = 800;
    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
