package com.telnerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerix.entities.User;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric the way its host would: starts screens, follows their intents, waits for replies. */
public final class AppRun {
  private AppRun() {}

  private static final ProxySelector DIRECT = ProxySelector.getDefault();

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

  /** A GET to the backend stand-in, e.g. call("/app/user/getuser?uid=1"); /ry paths go to port 8888. */
  public static JsonObject call(String pathAndQuery) {
    return request(pathAndQuery, null);
  }

  /** A form POST to the backend stand-in: post("/app/sign/add", "uid", "1"). */
  public static JsonObject post(String path, String... pairs) {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i < pairs.length; i += 2) {
      if (i > 0) form.append('&');
      form.append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8)).append('=')
          .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
    }
    return request(path, form.toString());
  }

  private static JsonObject request(String path, String form) {
    try {
      int port = path.startsWith("/ry/") ? 8888 : 9001;
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
      if (form != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
      }
      try (InputStream in = c.getInputStream()) {
        return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
      }
    } catch (Exception e) {
      throw new IllegalStateException(path, e);
    }
  }

  /** Registers a new user on the backend and signs the app in as it, as LoginActivity does on success. */
  public static User newUser(String role) {
    String mobile = String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
    post("/app/user/register", "username", mobile, "mobile", mobile, "password", "123456", "userType", role);
    return signIn(mobile);
  }

  /** Logs a registered user (password 123456) in on the backend and signs the app in as it, as LoginActivity does. */
  public static User signIn(String mobile) {
    JsonObject login = call("/app/user/login?username=" + mobile + "&password=123456");
    User user = new Gson().fromJson(login.get("data"), User.class);
    RongApp.user = user;
    RongApp.selfId = user.getUid();
    RongApp.role = user.getUserType();
    RongApp.shippingAgentId = user.getShippingAgentId();
    RongApp.isLogin = true;
    return user;
  }

  /** Starts a screen and lets the requests it sends on opening be answered. */
  public static <T extends Activity> T launch(Class<T> type, Intent intent) {
    T activity = (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent))
        .setup().get();
    settle();
    return activity;
  }

  /** Starts the screen that the intent names, as the host would. */
  public static Activity launch(Intent intent) {
    try {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      return launch(type, intent);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Starts the screen that the app asked for last, as the host would. */
  public static Activity follow() {
    Intent next = next();
    return next == null ? null : launch(next);
  }

  /** Takes the next screen the app asked for off the host's list, without starting it. */
  public static Intent next() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Runs the main looper, letting posted and delayed work run, until the condition holds. */
  public static boolean waitFor(BooleanSupplier done, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (done.getAsBoolean()) return true;
      if (!pause(20)) return false;
    }
    return done.getAsBoolean();
  }

  /**
   * Lets the requests and image loads still under way finish and their replies run on the main looper, so that
   * none lands later than a test expects. Job tests also call it after each test.
   */
  public static void settle() {
    long end = System.currentTimeMillis() + 10000;
    long quietSince = System.currentTimeMillis();
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (busy()) {
        quietSince = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - quietSince >= 100) {
        return;
      }
      if (!pause(10)) return;
    }
  }

  private static boolean busy() {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      String name = t.getName();
      if ((name.equals("HttpUtils") || name.equals("BitmapUtils")) && t.getState() != Thread.State.WAITING) {
        return true;
      }
    }
    return false;
  }

  private static boolean pause(long millis) {
    try {
      Thread.sleep(millis);
      return true;
    } catch (InterruptedException e) {
      return false;
    }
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

  /** The text a text view of the screen shows. */
  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Types the text into an edit field of the screen. */
  public static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** Whether the latest toast says the text. */
  public static boolean toasted(String text) {
    return text.equals(ShadowToast.getTextOfLatestToast());
  }

  /** Makes the app's requests to one port of the backend (9001 or 8888) fail, as with that server down. */
  public static void down(int port) {
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        if (uri.getPort() == port) throw new IllegalStateException("server down");
        return DIRECT.select(uri);
      }

      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {}
    });
  }

  /** Ends down(): the whole backend answers again. */
  public static void up() {
    ProxySelector.setDefault(DIRECT);
  }

  /** The app's saved login: first run, chosen role, remembered number and password. */
  public static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
  }

  /** Measures and lays a view out at a fixed size, so that lists make and place their rows as on a screen. */
  public static void layOut(View view, int width, int height) {
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }

  public static void screenshot(Activity activity, File png) throws Exception {
    View root = activity.getWindow().getDecorView();
    int w = 480, h = 800;
    layOut(root, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
