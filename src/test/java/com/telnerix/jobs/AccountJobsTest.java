/*
 * Exercises the account screens end to end under Robolectric against a local backend. Covered are
 * silent sign-in from a saved login at Splash, login, sign-up with an SMS code, profile and avatar
 * edits, password reset and change, the update offer, cache clearing, logout and feedback. Tests
 * set RongApp's static login fields and the loginInfo preferences directly, start screens through
 * AppRun and follow the intents they record. Outcomes are checked against toasts, the next started
 * intent and the backend's own query endpoints. Before each test the backend must be listening and
 * HttpUtilsTool's cache is emptied; after each, outstanding work is settled.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.prefs;
import static com.telnerix.AppRun.text;
import static com.telnerix.AppRun.toasted;
import static com.telnerix.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.AboutUsActivity;
import com.telnerix.activity.ChangePasswordActivity;
import com.telnerix.activity.FeedbackActivity;
import com.telnerix.activity.ForgetPasswordActivity;
import com.telnerix.activity.HomeMainActivity;
import com.telnerix.activity.IndustryDetailActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.RegisterActivity;
import com.telnerix.activity.SelectActionActivity;
import com.telnerix.activity.SetEmailLlActivity;
import com.telnerix.activity.SetGenderActivity;
import com.telnerix.activity.SettingActivity;
import com.telnerix.activity.SplashActivity;
import com.telnerix.activity.SupplementInfoActivity;
import com.telnerix.activity.UserInfoActivity;
import com.telnerix.activity.WaybillTrackActivity;
import com.telnerix.activity.WeixinRegActivity;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;
import com.telnerix.service.DownloadService;
import com.telnerix.utils.HttpUtilsTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start with a saved login, log in, sign up, profile, passwords, settings, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

  /**
   * Lets requests still running finish on the main looper, so a late reply cannot toast or start a
   * screen during the next test.
   */
  @After
  public void settle() {
    AppRun.settle();
  }

  @Before
  public void setUp() throws Exception {
    // Blocks for up to a minute until the backend port accepts a connection; it throws if it never
    // does.
    AppRun.awaitBackend();
    // Runs before every test, so each starts with HttpUtilsTool's cache emptied.
    HttpUtilsTool.clearCache();
  }

  /**
   * Clears only the in-memory login; role, goldCount and the saved preferences keep their values,
   * so tests that depend on those set them separately.
   */
  private static void signOut() {
    RongApp.isLogin = false;
    RongApp.user = null;
    RongApp.selfId = null;
  }

  /**
   * Prefix 138 plus the microsecond clock modulo 10^8, zero-padded to eight digits. For example,
   * nanoTime 5,000,123,456,789 gives 5,000,123,456 µs, modulo 10^8 = 123,456, so the result is
   * 13800123456. The 138 prefix keeps these apart from newUser's 139 numbers.
   */
  private static String freshMobile() {
    return String.format("138%08d", (System.nanoTime() / 1000) % 100000000);
  }

  /**
   * Peeks without taking, so a waitFor lambda can poll it repeatedly and the intent can still be
   * followed afterwards.
   */
  private static Intent nextStarted(Activity a) {
    return shadowOf(a).peekNextStartedActivity();
  }

  /** The app as Splash finds it with a saved login, optionally opened from a push with the given extra. */
  private static SplashActivity splashWithSavedLogin(String mobile, String password, String push) {
    // isFirst false and select true make Splash skip the guide and the role choice; username and
    // password are what it signs in with.
    prefs().edit().putBoolean("isFirst", false).putBoolean("select", true)
        .putString("username", mobile).putString("password", password).commit();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    // The push payload rides in the extra named "extra" as a JSON string with a type and a data
    // object.
    if (push != null) intent.putExtra("extra", push);
    // launch also settles the requests Splash fires on start.
    return AppRun.launch(SplashActivity.class, intent);
  }

  /** Taps a profile row, types the value into the field screen it opens and saves it back to the host. */
  private static void editField(Activity host, int rowId, int editId, String value) {
    // The row opens its field screen for a result, which Robolectric records on both started
    // lists.
    host.findViewById(rowId).performClick();
    ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
    // Also takes the same intent off the plain started list, so a later follow or peek is not
    // handed this field screen.
    shadowOf(host).getNextStartedActivity();
    // AppRun.launch resolves the screen class from the intent's component.
    Activity field = AppRun.launch(asked.intent);
    type(field, editId, value);
    // BaoCunTv is the field screen's save action; it must finish the screen with its result set.
    field.findViewById(R.id.BaoCunTv).performClick();
    assertTrue(field.isFinishing());
    // Robolectric does not carry results back on its own, so the field's result code and data are
    // fed into the host's onActivityResult here.
    shadowOf(host).receiveResult(asked.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
  }

  /** Taps the gender row and picks 大美女. */
  private static void pickFemale(Activity host) {
    host.findViewById(R.id.genderLl).performClick();
    ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
    shadowOf(host).getNextStartedActivity();
    Activity gender = AppRun.launch(SetGenderActivity.class, asked.intent);
    // Tapping female sets the result at once, with no save tap; the backend later stores it as
    // FEMALE.
    gender.findViewById(R.id.female).performClick();
    shadowOf(host).receiveResult(asked.intent, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
  }

  /** Asks for the SMS code on a code screen and types the code the phone received. */
  private static void typeSmsCode(Activity a, String mobile) {
    type(a, R.id.telephoneEt, mobile);
    // The code button must be enabled once a well-formed number is typed.
    assertTrue(a.findViewById(R.id.getVerificationCodeBtn).isEnabled());
    a.findViewById(R.id.getVerificationCodeBtn).performClick();
    // The success toast shows the send request came back; up to five seconds are allowed.
    assertTrue(AppRun.waitFor(() -> toasted("获取验证码成功!"), 5000));
    // The backend's admin endpoint returns the last code it sent to this number, which is typed as
    // the phone's owner would.
    type(a, R.id.verificationEt, AppRun.call("/admin/msg/last?mobile=" + mobile).get("data").getAsString());
  }

  private static String loginStatus(String mobile, String password) {
    // Asks the backend directly, outside the app, whether the password works; status "0" is what
    // these tests take as a successful login.
    return AppRun.call("/app/user/login?username=" + mobile + "&password=" + password).get("status").getAsString();
  }

  /** A saved login signs in silently, loads the friends into the DB and opens the home screen. */
  @Test
  public void splashSignsInSavedUserAndOpensHome() {
    User friend = AppRun.newUser("SHIPPER");
    User me = AppRun.newUser("SHIPPER");
    // Makes me follow friend on the server at port 8888, so the friends list fetched after sign-in
    // contains friend.
    AppRun.call("/ry/attention?fromuid=" + me.getUid() + "&touid=" + friend.getUid());
    // newUser signed the app in; clearing that leaves only the saved login to sign in with.
    signOut();

    SplashActivity splash = splashWithSavedLogin(me.getMobile(), "123456", null);
    // Splash starts home only after the silent login and the friends load, so the wait allows for
    // both.
    assertTrue(AppRun.waitFor(() -> nextStarted(splash) != null, 5000));
    assertTrue(AppRun.follow() instanceof HomeMainActivity);
    assertTrue(RongApp.isLogin);
    assertEquals(me.getUid(), RongApp.selfId);
    // The friends from the chat server are written to the local DB, read back through
    // UserController.
    assertTrue(UserController.queryAll().stream().anyMatch(u -> friend.getUid().equals(u.getUid())));
  }

  /** A saved password with URL signs such as & still signs in at the next start. */
  @Test
  public void splashSignsInSavedPasswordWithAmpersand() {
    String mobile = freshMobile();
    // Registered on the backend directly, bypassing the app, with a password containing '&';
    // Splash must send it inside a query and still log in.
    AppRun.post("/app/user/register", "username", mobile, "mobile", mobile, "password", "Sea&Sky9", "userType", "SHIPPER");
    signOut();
    SplashActivity splash = splashWithSavedLogin(mobile, "Sea&Sky9", null);
    assertTrue(AppRun.waitFor(() -> nextStarted(splash) != null, 5000));
    assertTrue(RongApp.isLogin);
    // RongApp.user is filled from the login reply, so its mobile shows the right account signed
    // in.
    assertEquals(mobile, RongApp.user.getMobile());
  }

  /** A saved password that no longer works says so and opens home signed out. */
  @Test
  public void splashWithStalePasswordOpensHomeSignedOut() {
    User me = AppRun.newUser("SHIPPER");
    signOut();
    // wrong1 is not this user's password, so the backend refuses the saved login.
    SplashActivity splash = splashWithSavedLogin(me.getMobile(), "wrong1", null);
    assertTrue(AppRun.waitFor(() -> nextStarted(splash) != null, 5000));
    // Home still opens, and the toast below is the backend's refusal text.
    assertEquals(HomeMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    assertFalse(RongApp.isLogin);
  }

  /** When the chat server can't give the friends list after the silent login, home still opens. */
  @Test
  public void splashOpensHomeWhenFriendsListFails() {
    User me = AppRun.newUser("SHIPPER");
    signOut();
    try {
      // Every app request to port 8888 now fails at proxy selection, while login on 9001 still
      // answers.
      AppRun.down(8888);
      SplashActivity splash = splashWithSavedLogin(me.getMobile(), "123456", null);
      assertTrue(AppRun.waitFor(() -> nextStarted(splash) != null, 5000));
      assertTrue(RongApp.isLogin);
      assertEquals(HomeMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    } finally {
      // Restores the default proxy selector even when an assertion fails, or later tests would
      // find the chat server down.
      AppRun.up();
    }
  }

  /** Leaving the splash early, during its pause or while it signs in, closes it and opens nothing. */
  @Test
  public void splashLeftEarlyOpensNothing() {
    signOut();
    // clear() drops any saved username, so this first Splash has no login to try and only waits
    // out its pause.
    prefs().edit().clear().putBoolean("isFirst", false).putBoolean("select", true).commit();
    // Destroyed right after setup, while its timed pause is still pending.
    SplashActivity paused = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
    User me = AppRun.newUser("SHIPPER");
    signOut();
    // A saved login now exists, so the second Splash is destroyed while its sign-in request is
    // still under way.
    prefs().edit().putString("username", me.getMobile()).putString("password", "123456").commit();
    SplashActivity signing = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
    // Runs the looper past the splash pause and lets the login reply arrive; neither destroyed
    // screen may start anything.
    AppRun.waitFor(() -> false, 2500);
    assertEquals(null, nextStarted(paused));
    assertEquals(null, nextStarted(signing));
  }

  /** Without a saved login, home opens after the splash pause with the chosen role. */
  @Test
  public void splashWithoutSavedLoginOpensHomeWithChosenRole() {
    signOut();
    // Blanked so the check below proves Splash restored the role from the preferences.
    RongApp.role = "";
    prefs().edit().clear().putBoolean("isFirst", false).putBoolean("select", true).putString("role", "SHIPPER").commit();
    SplashActivity splash = AppRun.launch(SplashActivity.class, null);
    // Right after launch nothing has started yet, because home waits for the splash pause.
    assertEquals(null, nextStarted(splash));
    assertTrue(AppRun.waitFor(() -> nextStarted(splash) != null, 5000));
    assertEquals(HomeMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    assertEquals("SHIPPER", RongApp.role);
  }

  /** A tapped push opens the news article or the waybill it names, after the silent login. */
  @Test
  public void splashRoutesTappedPush() {
    User me = AppRun.newUser("SHIPPER");
    signOut();
    SplashActivity news = splashWithSavedLogin(me.getMobile(), "123456",
        "{\"type\":\"NEWSPUSH\",\"data\":{\"newsId\":\"77\"}}");
    assertTrue(AppRun.waitFor(() -> nextStarted(news) != null, 5000));
    // Takes the article intent off the list, so the second Splash's wait below does not see it.
    Intent article = shadowOf(news).getNextStartedActivity();
    assertEquals(IndustryDetailActivity.class.getName(), article.getComponent().getClassName());
    assertEquals("77", article.getStringExtra("id"));

    // A second Splash in the same test; ORDERTRACE carries the waybill number in data.mbl, which
    // is passed on as extra "blno".
    SplashActivity track = splashWithSavedLogin(me.getMobile(), "123456",
        "{\"type\":\"ORDERTRACE\",\"data\":{\"mbl\":\"MBL42\"}}");
    assertTrue(AppRun.waitFor(() -> nextStarted(track) != null, 5000));
    Intent waybill = nextStarted(track);
    assertEquals(WaybillTrackActivity.class.getName(), waybill.getComponent().getClassName());
    assertEquals("MBL42", waybill.getStringExtra("blno"));
  }

  /** Phone and password log in, the remember box keeps the number, points are loaded. */
  @Test
  public void loginSignsInAndRemembersNumber() {
    User me = AppRun.newUser("SHIPPINGAGENT");
    // Changes this user's data on the backend before login; the gold count the app loads must
    // equal what getgold reports.
    AppRun.post("/app/sign/add", "uid", me.getUid());
    signOut();
    // Blanked so the comparison below proves login loaded the count.
    RongApp.goldCount = "";
    LoginActivity login = AppRun.launch(LoginActivity.class, null);
    type(login, R.id.usernameEt, me.getMobile());
    type(login, R.id.passwordEt, "123456");
    ((CheckBox) login.findViewById(R.id.saveUserLogin)).setChecked(true);
    login.findViewById(R.id.loginBtn).performClick();

    // Login finishes itself on success and sets RESULT_OK for its caller.
    assertTrue(AppRun.waitFor(login::isFinishing, 5000));
    assertTrue(RongApp.isLogin);
    assertEquals("SHIPPINGAGENT", RongApp.role);
    assertEquals(AppRun.call("/app/userdata/getgold?uid=" + me.getUid()).getAsJsonObject("data")
        .get("goldCount").getAsString(), RongApp.goldCount);
    assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    // A fresh login screen fills in the number because the remember box was ticked.
    assertEquals(me.getMobile(), text(AppRun.launch(LoginActivity.class, null), R.id.usernameEt));
  }

  /** A malformed number, an unknown number and a wrong password are refused with a toast. */
  @Test
  public void loginRefusesBadInput() {
    User me = AppRun.newUser("SHIPPER");
    signOut();
    LoginActivity login = AppRun.launch(LoginActivity.class, null);
    // Five digits fail the format check on the phone, so the toast is there at once with no
    // request.
    type(login, R.id.usernameEt, "12345");
    type(login, R.id.passwordEt, "123456");
    login.findViewById(R.id.loginBtn).performClick();
    assertEquals("手机号码格式不正确，请重新输入。", ShadowToast.getTextOfLatestToast());

    // A well-formed number never registered, so the refusal comes from the backend, hence the
    // wait.
    type(login, R.id.usernameEt, freshMobile());
    login.findViewById(R.id.loginBtn).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("用户不存在"), 5000));

    type(login, R.id.usernameEt, me.getMobile());
    type(login, R.id.passwordEt, "654321");
    login.findViewById(R.id.loginBtn).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("密码错误"), 5000));
    assertFalse(RongApp.isLogin);
  }

  /** The login's WeChat and QQ buttons open their screens, which close from the title bar. */
  @Test
  public void weixinAndQqScreensOpenAndClose() {
    LoginActivity login = AppRun.launch(LoginActivity.class, null);
    // Each of the two login buttons opens its own screen, which closes from the left title button;
    // the second screen is recognised by its title text.
    login.findViewById(R.id.weixinRegBtn).performClick();
    Activity weixin = AppRun.follow();
    assertTrue(weixin instanceof WeixinRegActivity);
    weixin.findViewById(R.id.mTitleLeftRL).performClick();
    assertTrue(weixin.isFinishing());
    login.findViewById(R.id.qqRegBtn).performClick();
    Activity qq = AppRun.follow();
    assertEquals("使用QQ账号登录", text(qq, R.id.titleTv));
    qq.findViewById(R.id.mTitleLeftRL).performClick();
    assertTrue(qq.isFinishing());
  }

  /** Sign up with the SMS code, then skip the profile and land on home signed in. */
  @Test
  public void registerWithSmsCodeThenSkipProfile() {
    signOut();
    String mobile = freshMobile();
    LoginActivity login = AppRun.launch(LoginActivity.class, null);
    login.findViewById(R.id.registerBtn).performClick();
    Activity register = AppRun.follow();
    assertTrue(register instanceof RegisterActivity);
    typeSmsCode(register, mobile);
    type(register, R.id.passwordEt, "abc123");
    type(register, R.id.passwordRepeatEt, "abc123");
    ((RadioButton) register.findViewById(R.id.ownerRb)).setChecked(true);
    // ownerRb picks SHIPPER, which must be the role after skipping the profile.
    register.findViewById(R.id.registerBtn).performClick();

    assertTrue(AppRun.waitFor(() -> nextStarted(register) != null, 5000));
    Activity supplement = AppRun.follow();
    assertTrue(supplement instanceof SupplementInfoActivity);
    // The new number is handed to the profile screen and shown there.
    assertEquals(mobile, text(supplement, R.id.mobileTv));
    // The account already logs in on the backend before any profile is filled.
    assertEquals("0", loginStatus(mobile, "abc123"));

    // laterBtn skips the profile yet still signs in and opens home.
    supplement.findViewById(R.id.laterBtn).performClick();
    assertTrue(AppRun.follow() instanceof HomeMainActivity);
    assertTrue(RongApp.isLogin);
    assertEquals("SHIPPER", RongApp.role);
  }

  /** A wrong SMS code and an already registered number are refused. */
  @Test
  public void registerRefusesWrongCodeAndTakenNumber() {
    User taken = AppRun.newUser("SHIPPER");
    RegisterActivity register = AppRun.launch(RegisterActivity.class, null);
    String mobile = freshMobile();
    typeSmsCode(register, mobile);
    // Overwrites the real code with one sure to differ: 000000, or 111111 if the real code
    // happened to be 000000.
    type(register, R.id.verificationEt, "000000".equals(text(register, R.id.verificationEt)) ? "111111" : "000000");
    type(register, R.id.passwordEt, "abc123");
    type(register, R.id.passwordRepeatEt, "abc123");
    ((RadioButton) register.findViewById(R.id.agentRb)).setChecked(true);
    register.findViewById(R.id.registerBtn).performClick();
    // Asserted with no wait, so the refusal comes before any reply to the register request is
    // handled.
    assertEquals("请输入正确的手机号跟验证码", ShadowToast.getTextOfLatestToast());

    RegisterActivity again = AppRun.launch(RegisterActivity.class, null);
    // newUser already registered this number, so the backend refuses and no screen opens.
    typeSmsCode(again, taken.getMobile());
    type(again, R.id.passwordEt, "abc123");
    type(again, R.id.passwordRepeatEt, "abc123");
    ((RadioButton) again.findViewById(R.id.agentRb)).setChecked(true);
    again.findViewById(R.id.registerBtn).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("该手机号已注册"), 5000));
    assertEquals(null, nextStarted(again));
  }

  /** After sign-up the profile is filled through the field screens and saved. */
  @Test
  public void supplementInfoSavesProfile() {
    User me = AppRun.newUser("SHIPPER");
    // Only isLogin is cleared; user and selfId stay from newUser, and completing the profile must
    // set isLogin again.
    RongApp.isLogin = false;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplementInfoActivity.class);
    // The screen reads the number to complete from extra "mobile".
    intent.putExtra("mobile", me.getMobile());
    SupplementInfoActivity info = AppRun.launch(SupplementInfoActivity.class, intent);
    editField(info, R.id.nameLl, R.id.infoNameEt, "王五");
    editField(info, R.id.companyLl, R.id.infoCompanyEt, "海运公司");
    editField(info, R.id.positionLl, R.id.infoPositionEt, "经理");
    editField(info, R.id.emailLl, R.id.infoEmailEt, "ww@example.com");
    // Gender comes from its own picker screen, not from a text field.
    pickFemale(info);
    info.findViewById(R.id.completeBtn).performClick();

    assertTrue(AppRun.waitFor(() -> nextStarted(info) != null, 5000));
    assertEquals(HomeMainActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    // Reads the stored profile straight from the backend and joins the five fields so one
    // assertion checks them all.
    JsonObject stored = AppRun.call("/app/user/getuser?uid=" + me.getUid()).getAsJsonObject("data");
    assertEquals("王五|海运公司|经理|ww@example.com|FEMALE", stored.get("name").getAsString() + "|"
        + stored.get("company").getAsString() + "|" + stored.get("position").getAsString() + "|"
        + stored.get("email").getAsString() + "|" + stored.get("gender").getAsString());
    assertTrue(RongApp.isLogin);
  }

  /** An incomplete profile is not sent; the e-mail screen refuses a malformed address. */
  @Test
  public void supplementInfoRefusesIncompleteProfile() {
    User me = AppRun.newUser("SHIPPER");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplementInfoActivity.class);
    intent.putExtra("mobile", me.getMobile());
    SupplementInfoActivity info = AppRun.launch(SupplementInfoActivity.class, intent);
    editField(info, R.id.nameLl, R.id.infoNameEt, "王五");
    // Only the name is filled, so completion is refused on the phone and no screen follows.
    info.findViewById(R.id.completeBtn).performClick();
    assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
    assertEquals(null, nextStarted(info));

    // The e-mail screen is started directly with an empty current value in extra "email".
    Intent ask = new Intent(RuntimeEnvironment.getApplication(), SetEmailLlActivity.class).putExtra("email", "");
    SetEmailLlActivity email = AppRun.launch(SetEmailLlActivity.class, ask);
    type(email, R.id.infoEmailEt, "not-an-address");
    email.findViewById(R.id.BaoCunTv).performClick();
    assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
    // The screen stays open so the address can be corrected.
    assertFalse(email.isFinishing());
  }

  /** An album photo is cropped, saved as the avatar and uploaded. */
  @Test
  public void avatarFromAlbumIsUploaded() {
    User me = AppRun.newUser("SHIPPER");
    // Removes any avatar file left by an earlier test, so the existence check below proves this
    // run wrote it.
    RuntimeEnvironment.getApplication().deleteFile("header.png");
    UserInfoActivity info = AppRun.launch(UserInfoActivity.class, null);
    info.findViewById(R.id.userHeaderIv).performClick();
    // The header tap shows a choice sheet; its album row asks the system picker for an image.
    Dialog sheet = ShadowDialog.getLatestDialog();
    sheet.findViewById(R.id.fromAlbumLl).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    // Answers the picker with a media URI, after which the app asks for a crop of it.
    shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/external/images/media/1")));

    ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
    assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
    // The crop reply carries a 150 by 150 bitmap in extra "data".
    Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
    shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

    assertTrue(AppRun.waitFor(() -> toasted("头像上传成功"), 5000));
    // header.png is written among the app's private files.
    assertTrue(info.getFileStreamPath("header.png").exists());
    ImageView shown = info.findViewById(R.id.userHeaderIv);
    // The bitmap shown in the header must not have been recycled by the save or the upload.
    assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    // The backend keeps the uploaded picture's address in pic.
    assertTrue(AppRun.call("/app/user/getuser?uid=" + me.getUid()).getAsJsonObject("data")
        .get("pic").getAsString().startsWith("http://"));
  }

  /** A forgotten password is reset with the SMS code. */
  @Test
  public void forgottenPasswordIsReset() {
    User me = AppRun.newUser("SHIPPER");
    signOut();
    LoginActivity login = AppRun.launch(LoginActivity.class, null);
    login.findViewById(R.id.forgetPasswordTv).performClick();
    Activity forget = AppRun.follow();
    assertTrue(forget instanceof ForgetPasswordActivity);
    typeSmsCode(forget, me.getMobile());
    type(forget, R.id.passwordEt, "newpw1");
    type(forget, R.id.passwordRepeatEt, "newpw1");
    // The reset screen's submit button carries the id registerBtn.
    forget.findViewById(R.id.registerBtn).performClick();

    assertTrue(AppRun.waitFor(() -> toasted("密码重置成功"), 5000));
    // The reset screen finishes itself on success.
    assertTrue(forget.isFinishing());
    assertEquals("0", loginStatus(me.getMobile(), "newpw1"));
  }

  /** Reset from the change-password screen logs out; logging in again opens home. */
  @Test
  public void resetFromChangePasswordThenLogInAgain() {
    User me = AppRun.newUser("SHIPPER");
    ChangePasswordActivity change = AppRun.launch(ChangePasswordActivity.class, null);
    // The change-password screen links to the reset screen.
    change.findViewById(R.id.tv_change_password8).performClick();
    Activity forget = AppRun.follow();
    typeSmsCode(forget, me.getMobile());
    type(forget, R.id.passwordEt, "again7");
    type(forget, R.id.passwordRepeatEt, "again7");
    forget.findViewById(R.id.registerBtn).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("密码重置成功"), 5000));
    // A reset started from here also signs the app out.
    assertFalse(RongApp.isLogin);

    // After the reset the app opens login, followed as the host would.
    Activity login = AppRun.follow();
    assertTrue(login instanceof LoginActivity);
    type(login, R.id.usernameEt, me.getMobile());
    type(login, R.id.passwordEt, "again7");
    login.findViewById(R.id.loginBtn).performClick();
    assertTrue(AppRun.waitFor(() -> nextStarted(login) != null, 5000));
    assertEquals(HomeMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    assertTrue(RongApp.isLogin);
  }

  /** A number that has no account is told so, and the screen is free to try again. */
  @Test
  public void resetRefusesUnknownNumber() {
    ForgetPasswordActivity forget = AppRun.launch(ForgetPasswordActivity.class, null);
    typeSmsCode(forget, freshMobile());
    type(forget, R.id.passwordEt, "newpw1");
    type(forget, R.id.passwordRepeatEt, "newpw1");
    forget.findViewById(R.id.registerBtn).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("用户不存在"), 5000));
    assertFalse(forget.isFinishing());
    // The latest dialog is no longer showing, so nothing blocks another attempt.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  /** From my profile, change the password: a wrong old one is refused, then it logs out to login. */
  @Test
  public void changePasswordThenLogInAgain() {
    User me = AppRun.newUser("SHIPPER");
    UserInfoActivity info = AppRun.launch(UserInfoActivity.class, null);
    info.findViewById(R.id.linear_change_password).performClick();
    Activity change = AppRun.follow();
    assertTrue(change instanceof ChangePasswordActivity);
    // et_change_password4 holds the old password, 5 and 6 the new one twice; nope12 is not the old
    // password.
    type(change, R.id.et_change_password4, "nope12");
    type(change, R.id.et_change_password5, "secret9");
    type(change, R.id.et_change_password6, "secret9");
    change.findViewById(R.id.btn_change_password7).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("原密码输入错误"), 5000));

    // Only the old password is corrected; the new ones stay as typed.
    type(change, R.id.et_change_password4, "123456");
    change.findViewById(R.id.btn_change_password7).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("修改成功,请重新登录。"), 5000));
    Intent next = nextStarted(change);
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    // Login is opened with extra action set to 1.
    assertEquals(1, next.getIntExtra("action", 0));
    assertFalse(RongApp.isLogin);
    assertEquals("0", loginStatus(me.getMobile(), "secret9"));
  }

  /** A short new password is refused on the phone; the hotline row dials its number. */
  @Test
  public void changePasswordChecksLengthAndDialsHotline() {
    AppRun.newUser("SHIPPER");
    ChangePasswordActivity change = AppRun.launch(ChangePasswordActivity.class, null);
    type(change, R.id.et_change_password4, "123456");
    // Three characters is under the six-character minimum; the refusal is asserted with no wait.
    type(change, R.id.et_change_password5, "abc");
    type(change, R.id.et_change_password6, "abc");
    change.findViewById(R.id.btn_change_password7).performClick();
    assertEquals("输入的新密码不能少于6位数。", ShadowToast.getTextOfLatestToast());

    // tv_change_password13 starts an ACTION_DIAL intent, which fills the dialer but places no
    // call.
    change.findViewById(R.id.tv_change_password13).performClick();
    Intent dial = nextStarted(change);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:4000000000", dial.getDataString());
  }

  /** My profile shows my data; edited fields are saved to the server. */
  @Test
  public void userInfoEditsProfile() {
    User me = AppRun.newUser("SHIPPER");
    UserInfoActivity info = AppRun.launch(UserInfoActivity.class, null);
    assertEquals(me.getMobile(), text(info, R.id.mobileTv));
    editField(info, R.id.nameLl, R.id.infoNameEt, "李四");
    editField(info, R.id.companyLl, R.id.infoCompanyEt, "陆运公司");
    editField(info, R.id.positionLl, R.id.infoPositionEt, "主管");
    editField(info, R.id.emailLl, R.id.infoEmailEt, "ls@example.com");
    // Gender is not picked here, so it is stored empty, as the check below shows.
    info.findViewById(R.id.completeBtn).performClick();

    assertTrue(AppRun.waitFor(() -> toasted("修改个人信息成功"), 5000));
    assertTrue(info.isFinishing());
    JsonObject stored = AppRun.call("/app/user/getuser?uid=" + me.getUid()).getAsJsonObject("data");
    assertEquals("李四/陆运公司/主管", stored.get("name").getAsString() + "/" + stored.get("company").getAsString()
        + "/" + stored.get("position").getAsString());
    assertEquals("", stored.get("gender").getAsString());
    // The in-memory user is updated as well as the backend.
    assertEquals("李四", RongApp.user.getName());
  }

  /** Binding QQ or WeChat only says it is coming. */
  @Test
  public void bindingQqOrWeixinIsNotYetThere() {
    AppRun.newUser("SHIPPER");
    UserInfoActivity info = AppRun.launch(UserInfoActivity.class, null);
    info.findViewById(R.id.rl_userinfo_bindqq).performClick();
    // Each row answers with a toast, checked right after its tap with no wait.
    assertEquals("QQ开发者账号申请中,敬请期待", ShadowToast.getTextOfLatestToast());
    info.findViewById(R.id.rl_userinfo_bindweixin).performClick();
    assertEquals("微信开发者账号申请中,敬请期待", ShadowToast.getTextOfLatestToast());
  }

  /** Home offers the newer version and 下载 starts the download service; settings tells of it too, also after a return. */
  @Test
  public void newerVersionIsOfferedForDownload() {
    signOut();
    Application app = RuntimeEnvironment.getApplication();
    // Creates the download service and makes binding to it return its real binder, since
    // Robolectric binds nothing by default.
    DownloadService downloader = Robolectric.buildService(DownloadService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
        downloader.onBind(null));
    // Home checks the version on start and offers the update in an alert dialog.
    AppRun.launch(HomeMainActivity.class, null);
    assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
    AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("检测到新版本", shadowOf(offer).getTitle().toString());
    // Confirming starts DownloadService, whose finished notification text is awaited next.
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertTrue(AppRun.waitFor(() -> shadowOf(notices).getAllNotifications().stream().anyMatch(
        n -> "下载完成".equals(n.extras.getString(Notification.EXTRA_TEXT))), 5000));
    assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

    SettingActivity setting = AppRun.launch(SettingActivity.class, null);
    // Settings fills its version row once the version check returns.
    assertTrue(AppRun.waitFor(() -> text(setting, R.id.tv_setting_version).length() > 0, 5000));
    assertEquals("有新的版本,请注意更新!", text(setting, R.id.tv_setting_version));

    // A second settings screen taken through pause, stop, restart and resume, so the check must
    // still work after a return.
    ActivityController<SettingActivity> back = Robolectric.buildActivity(SettingActivity.class).setup();
    back.pause().stop().restart().start().resume();
    // Forgets the services started so far, so the final check sees only the one started from this
    // offer.
    shadowOf(app).clearStartedServices();
    back.get().findViewById(R.id.rl_setting_checknew).performClick();
    // Waits for a new offer dialog, not the one home showed.
    assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
        && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppRun.settle();
    assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  /** Clearing the cache empties the saved friends and the invite code kept on the phone. */
  @Test
  public void clearCacheEmptiesLocalData() {
    User friend = AppRun.newUser("SHIPPER");
    // A row in the local DB and a stored invite code give the clear something to remove.
    UserController.addOrUpdate(friend);
    prefs().edit().putString("myInvitationCode", "YQ1").commit();
    SettingActivity setting = AppRun.launch(SettingActivity.class, null);
    setting.findViewById(R.id.tv_clear_cache).performClick();
    assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
    assertTrue(UserController.queryAll().isEmpty());
    assertFalse(prefs().contains("myInvitationCode"));
  }

  /** Logging out forgets the password, keeps a remembered number and goes to the role choice. */
  @Test
  public void logoutReturnsToRoleChoice() {
    User me = AppRun.newUser("SHIPPER");
    // save true marks the number as remembered; logout must keep it while dropping the password
    // and the role-choice flag.
    prefs().edit().putBoolean("save", true).putString("username", me.getMobile()).putString("password", "123456")
        .putBoolean("select", true).commit();
    SettingActivity setting = AppRun.launch(SettingActivity.class, null);
    // texts() lists the row's visible strings, so one entry prints as [退出登录].
    assertEquals("[退出登录]", AppRun.texts(setting.findViewById(R.id.logoutRl)).toString());
    setting.findViewById(R.id.logoutRl).performClick();
    assertEquals(SelectActionActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    assertFalse(RongApp.isLogin);
    assertEquals(me.getMobile(), prefs().getString("username", ""));
    // Neither the password key nor a true select flag may remain.
    assertFalse(prefs().contains("password") || prefs().getBoolean("select", false));
  }

  /** Feedback with a contact e-mail is sent and stored. */
  @Test
  public void feedbackIsSent() {
    User me = AppRun.newUser("SHIPPER");
    FeedbackActivity feedback = AppRun.launch(FeedbackActivity.class, null);
    type(feedback, R.id.feedbackEt, "运价更新太慢");
    // The counter shows the number of characters typed: 运价更新太慢 is six.
    assertEquals("6", text(feedback, R.id.textCountTv));
    type(feedback, R.id.contactInfoEt, "me@example.com");
    // The title bar's right action submits the feedback.
    feedback.findViewById(R.id.mTitleRightRL).performClick();

    assertTrue(AppRun.waitFor(() -> toasted("您的反馈提交成功!"), 5000));
    assertTrue(feedback.isFinishing());
    // Reads the first feedback entry stored for this user on the backend.
    JsonObject stored = AppRun.call("/admin/userfeedback/list?uid=" + me.getUid()).getAsJsonArray("data")
        .get(0).getAsJsonObject();
    assertEquals("运价更新太慢 me@example.com", stored.get("comment").getAsString() + " " + stored.get("email").getAsString());
  }

  /** Feedback needs a well-formed e-mail. */
  @Test
  public void feedbackRefusesBadEmail() {
    AppRun.newUser("SHIPPER");
    FeedbackActivity feedback = AppRun.launch(FeedbackActivity.class, null);
    type(feedback, R.id.feedbackEt, "好用");
    // No @ sign, so the phone refuses before sending and the screen stays open.
    type(feedback, R.id.contactInfoEt, "me-at-example");
    feedback.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals("您输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());
    assertFalse(feedback.isFinishing());
  }

  /** Settings open the about page with its pictures. */
  @Test
  public void aboutUsShowsPictures() {
    SettingActivity setting = AppRun.launch(SettingActivity.class, null);
    // The row shows exactly one visible text.
    assertEquals("[关于我们]", AppRun.texts(setting.findViewById(R.id.aboutUsRL)).toString());
    setting.findViewById(R.id.aboutUsRL).performClick();
    Activity about = AppRun.follow();
    assertTrue(about instanceof AboutUsActivity);
    assertEquals("关于我们", text(about, R.id.titleTv));
    // A drawable on the first picture shows the page's images were set.
    assertNotNull(((ImageView) about.findViewById(R.id.about01)).getDrawable());
  }
}
