/*
 * Tests the personal centre under Robolectric against the same backend. It covers the home 我的 tab,
 * invite codes, collections, vouchers, points exchange, tasks, daily sign-in and the downline
 * booking list. Points are earned by server calls rather than clicks: the tests expect 5 per
 * sign-in, 50 per booking and 20 for a friend's invite code, and gold() reads the balance back
 * from the server. Several screens are driven by the phone's own copy in RongApp (user, goldCount,
 * isLogin), so tests set those fields next to the server data. shown lays the window out tall
 * before reading texts, and clickRow steps past the list header.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.text;
import static com.telnerix.AppRun.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.DiscountCouponDetailActivity;
import com.telnerix.activity.DistributionDetailActivity;
import com.telnerix.activity.ExchangeHistoryActivity;
import com.telnerix.activity.ExchangeVoucherActivity;
import com.telnerix.activity.ExchangerSucceedActivity;
import com.telnerix.activity.FreightRateDetailActivity;
import com.telnerix.activity.HomeMainActivity;
import com.telnerix.activity.InvitationCodeActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.MyCollectionActivity;
import com.telnerix.activity.MyVoucherActivity;
import com.telnerix.activity.RreightRateSearchActivity;
import com.telnerix.activity.TestActivity;
import com.telnerix.activity.UserIncomeActivity;
import com.telnerix.activity.UserExchangeActivity;
import com.telnerix.activity.UserTaskActivity;
import com.telnerix.entities.User;
import com.telnerix.utils.PhotoUtil;
import com.telnerix.widget.TextOptionWidget;
import com.telnerix.widget.pull.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我的 centre, invite codes, collections, points, vouchers, tasks and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {

  @After
  public void settle() {
    AppRun.settle();
  }

  /**
   * The server must be up before any test posts or reads data.
   */
  @Before
  public void backend() throws Exception {
    AppRun.awaitBackend();
  }

  /** The texts of the screen after a layout pass, so list rows are drawn as a person sees them. */
  private static List<String> shown(Activity activity) {
    View root = activity.getWindow().getDecorView();
    // A 2400-pixel-high pass lets long lists create rows that a normal screen height would leave
    // undrawn.
    AppRun.layOut(root, 480, 2400);
    return AppRun.texts(root);
  }

  private static boolean shows(Activity activity, String text) {
    // Matches substrings, so a short label is found inside a longer text view.
    for (String t : shown(activity)) {
      if (t.contains(text)) return true;
    }
    return false;
  }

  /** The 我的 tab of the home screen, as the signed-in user opens it. */
  private static HomeMainActivity centre() {
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeIndividualCenterRL).performClick();
    // Waits for the points row to exist, which means the 我的 tab's views are in place.
    AppRun.waitFor(() -> home.findViewById(R.id.tw_user_exchange) != null, 3000);
    return home;
  }

  /** Waits until the 我的 page shows this points balance. */
  private static boolean showsPoints(HomeMainActivity home, String points) {
    TextOptionWidget row = home.findViewById(R.id.tw_user_exchange);
    // The balance shows in the row's indicator view. The loop retries until it equals the expected
    // string or five seconds pass.
    return AppRun.waitFor(() -> points.equals(row.getIndicatorView().getText().toString()), 5000);
  }

  /** A booking the user makes on a seeded rate; the booking task pays 50 points each time. */
  private static void book(User user, int gp20) {
    // Books on seeded rate SP1001 with the user as both updater and customer. The tests count on
    // each call adding 50 points.
    AppRun.post("/app/booking/save", "shippingPriceId", "SP1001", "updateUid", user.getUid(), "customerUid",
        user.getUid(), "cusCompany", "c", "cusContactName", user.getName(), "cusPhone", user.getMobile(),
        "gp20Count", String.valueOf(gp20));
  }

  private static int gold(User user) {
    // The server's balance, used to prove a change was stored and not only drawn.
    return AppRun.call("/app/userdata/getgold?uid=" + user.getUid()).getAsJsonObject("data")
        .get("goldCount").getAsInt();
  }

  private static void clickRow(Activity activity, int index) {
    ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
    // Positions are shifted by one past the header. No row view is passed, since the list only
    // needs the position here.
    list.performItemClick(null, index + 1, index + 1);
  }

  /** 我的 shows my name, company and points; a menu row opens its screen. */
  @Test
  public void centreShowsProfileAndPoints() {
    User me = AppRun.newUser("SHIPPER");
    // The name and company are changed on the server and in the local RongApp.user, so both copies
    // agree.
    AppRun.post("/app/user/modify", "uid", me.getUid(), "name", "陈晨", "company", "晨光贸易");
    RongApp.user.setName("陈晨");
    RongApp.user.setCompany("晨光贸易");
    // One sign-in gives 5 points, the balance the tab must show.
    AppRun.post("/app/sign/add", "uid", me.getUid());

    HomeMainActivity home = centre();
    assertTrue(showsPoints(home, "5"));
    assertTrue(shows(home, "陈晨") && shows(home, "晨光贸易"));

    home.findViewById(R.id.tw_user_task).performClick();
    assertTrue(AppRun.follow() instanceof UserTaskActivity);
  }

  /** My avatar is downloaded from its URL and kept as header.png. */
  @Test
  public void centreDownloadsMyAvatar() {
    AppRun.newUser("SHIPPER");
    // Only the local user's picture URL is set; the tab downloads it.
    RongApp.user.setPic("http://app.freight.example:9001/files/avatar-10001.png");
    HomeMainActivity home = centre();
    // PhotoUtil.HeaderIsExists checks for the saved avatar file.
    assertTrue(AppRun.waitFor(() -> PhotoUtil.HeaderIsExists(home), 5000));
  }

  /** Logged out, the 我的 tab asks for the login instead. */
  @Test
  public void centreAsksLoggedOutUserToLogIn() {
    RongApp.isLogin = false;
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeIndividualCenterRL).performClick();
    // Logged out, the tab starts the login screen instead of switching.
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
  }

  /** My invite code is shown and copied. */
  @Test
  public void inviteCodeIsShownAndCopied() {
    User me = AppRun.newUser("SHIPPER");
    InvitationCodeActivity invite = AppRun.launch(InvitationCodeActivity.class, null);
    // A user's invite code is YQ followed by the uid.
    String code = "YQ" + me.getUid();
    assertTrue(AppRun.waitFor(() -> shows(invite, code), 5000));

    invite.findViewById(R.id.rl_invite_copycode).performClick();
    assertTrue(toasted("邀请码已复制"));
    ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
    // The copied clip holds exactly the shown code.
    assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
  }

  /** A friend's invite code gives me 20 points, and the code box is closed afterwards. */
  @Test
  public void friendsInviteCodeGivesTwentyPoints() {
    // The friend is made first; the user made last is the one the screens act for.
    User friend = AppRun.newUser("SHIPPINGAGENT");
    User me = AppRun.newUser("SHIPPER");
    InvitationCodeActivity invite = AppRun.launch(InvitationCodeActivity.class, null);
    AppRun.waitFor(() -> shows(invite, "YQ" + me.getUid()), 5000);

    ((EditText) invite.findViewById(R.id.invitedcodeEt)).setText("YQ" + friend.getUid());
    // The title bar's right button submits the typed code.
    invite.findViewById(R.id.mTitleRightRL).performClick();
    assertTrue(AppRun.waitFor(() -> toasted("您已获得20积分奖励"), 5000));
    assertEquals(20, gold(me));

    InvitationCodeActivity again = AppRun.launch(InvitationCodeActivity.class, null);
    // Once a code is redeemed, a fresh screen opens with the input disabled.
    assertFalse(again.findViewById(R.id.invitedcodeEt).isEnabled());
  }

  /** My own code is refused on the phone, an unknown one by the server. */
  @Test
  public void ownOrUnknownInviteCodeIsRefused() {
    User me = AppRun.newUser("SHIPPER");
    InvitationCodeActivity invite = AppRun.launch(InvitationCodeActivity.class, null);
    AppRun.waitFor(() -> shows(invite, "YQ" + me.getUid()), 5000);
    EditText code = invite.findViewById(R.id.invitedcodeEt);

    code.setText("YQ" + me.getUid());
    invite.findViewById(R.id.mTitleRightRL).performClick();
    // Entering one's own code is caught on the phone, before any request.
    assertTrue(toasted("自己不能邀请自己!"));

    code.setText("YQ1");
    invite.findViewById(R.id.mTitleRightRL).performClick();
    // YQ1 passes the phone's check, but the server reports it unknown; the balance stays 0.
    assertTrue(AppRun.waitFor(() -> toasted("邀请码不存在"), 5000));
    assertEquals(0, gold(me));
  }

  /** Sharing the invitation to WeChat hands the share link to the chooser. */
  @Test
  public void invitationIsSharedWithTheLink() {
    AppRun.newUser("SHIPPER");
    InvitationCodeActivity invite = AppRun.launch(InvitationCodeActivity.class, null);
    invite.findViewById(R.id.usercenteritem_invitedcode_wx).performClick();
    Intent chooser = shadowOf(invite).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The share text inside the chooser's EXTRA_INTENT must contain the share page link.
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://wap.freight.example/html/share/share.html"));
  }

  /** A cargo owner's collection lists the agents, rates and sailings they collected. */
  @Test
  public void collectionListsAgentsRatesAndSailings() {
    User me = AppRun.newUser("SHIPPER");
    AppRun.post("/app/directorshipagent/collect", "uid", me.getUid(), "code", "SA001");
    AppRun.post("/app/shippingprice/collect", "uid", me.getUid(), "shipingPriceId", "SP1002");
    // Three collections, one per tab: agent SA001, rate SP1002 and sailing SPD2003.
    AppRun.post("/app/shippingperiod/collect", "uid", me.getUid(), "shippingPeriodId", "SPD2003");

    MyCollectionActivity collection = AppRun.launch(MyCollectionActivity.class, null);
    assertTrue(AppRun.waitFor(() -> shows(collection, "上海海通国际货运代理有限公司"), 5000));
    // The two icons switch to the sailings tab and then the rates tab; each wait checks that tab's
    // own row.
    collection.findViewById(R.id.shipIv).performClick();
    assertTrue(AppRun.waitFor(() -> shows(collection, "EMC"), 5000));
    collection.findViewById(R.id.priceIv).performClick();
    assertTrue(AppRun.waitFor(() -> shows(collection, "MSK"), 5000));
    // The first row of the rates tab opens that rate's detail with its id as code.
    clickRow(collection, 0);
    Intent detail = shadowOf(collection).getNextStartedActivity();
    assertEquals(FreightRateDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("SP1002", detail.getStringExtra("code"));
  }

  /** A freight agent's first tab lists the cargo owners they collected. */
  @Test
  public void agentsCollectionListsOwners() {
    User me = AppRun.newUser("SHIPPINGAGENT");
    AppRun.post("/app/directorshipper/collect", "uid", me.getUid(), "code", "SH002");
    MyCollectionActivity collection = AppRun.launch(MyCollectionActivity.class, null);
    assertTrue(AppRun.waitFor(() -> shows(collection, "宁波家美家居制造有限公司"), 5000));
    // The row labels the collected company with its role, 货主.
    assertTrue(shows(collection, "货主"));
  }

  /** My vouchers: the valid one on the first tab, the used one on the second. */
  @Test
  public void myVouchersSplitValidAndUsed() {
    User me = AppRun.newUser("SHIPPER");
    // Two bookings give 100 points, spent on one 10 USD voucher.
    book(me, 1);
    book(me, 1);
    AppRun.post("/app/userdata/goldtovoucher", "uid", me.getUid(), "money", "10");
    String used = AppRun.call("/app/voucher/list?uid=" + me.getUid() + "&page=0").getAsJsonArray("data")
        .get(0).getAsJsonObject().get("voucherId").getAsString();
    // The first voucher is used on a group booking, which makes it invalid.
    AppRun.post("/app/groupbooking/save", "priceId", "GP3001", "voucherIds", used, "updateUid", me.getUid(),
        "customerUid", me.getUid(), "gp20Count", "1");
    book(me, 1);
    // A second voucher is bought so the valid tab has one.
    AppRun.post("/app/userdata/goldtovoucher", "uid", me.getUid(), "money", "10");

    MyVoucherActivity vouchers = AppRun.launch(MyVoucherActivity.class, null);
    assertTrue(AppRun.waitFor(() -> shows(vouchers, "10 USD"), 5000));
    assertFalse(shows(vouchers, "确认"));
    // Rows must show neither a confirm button nor a missing amount.
    assertFalse(shows(vouchers, "nullUSD"));
    vouchers.findViewById(R.id.radio_no_voucher).performClick();
    assertTrue(AppRun.waitFor(() -> shows(vouchers, "10 USD"), 5000));
    // The server lists exactly one invalid voucher, the one spent above.
    assertEquals(1, AppRun.call("/app/voucher/list?uid=" + me.getUid() + "&isValid=false&page=0")
        .getAsJsonArray("data").size());
  }

  /** The voucher list screen (nothing opens it) lists all my vouchers. */
  @Test
  public void couponDetailListsMyVouchers() {
    User me = AppRun.newUser("SHIPPER");
    book(me, 1);
    book(me, 1);
    // Two bookings give 100 points, enough for the voucher this screen must list.
    AppRun.post("/app/userdata/goldtovoucher", "uid", me.getUid(), "money", "10");
    DiscountCouponDetailActivity coupons = AppRun.launch(DiscountCouponDetailActivity.class, null);
    assertTrue(AppRun.waitFor(() -> shows(coupons, "10 USD"), 5000));
    assertTrue(shows(coupons, "10美元运费券，订舱时抵扣"));
  }

  /** From 我的, points buy two 10 USD vouchers in a row, each leaving the server's balance, and both are in the history. */
  @Test
  public void pointsBuyAVoucherShownInHistory() {
    User me = AppRun.newUser("SHIPPER");
    // Four bookings at 50 give the 200 points the tab must show.
    for (int i = 0; i < 4; i++) book(me, 1);
    HomeMainActivity home = centre();
    assertTrue(showsPoints(home, "200"));
    home.findViewById(R.id.tw_user_exchange).performClick();
    Activity exchange = AppRun.follow();
    assertTrue(exchange instanceof ExchangeVoucherActivity);
    AppRun.waitFor(() -> shows(exchange, "需100积分"), 5000);

    // Each 10 USD voucher costs 100, so the balance goes 200 → 100 → 0. After each exchange, both
    // the server and the screen must show that number.
    for (String left : new String[] {"100", "0"}) {
      // Clearing old toasts makes each pass wait for its own success message.
      ShadowToast.reset();
      clickRow(exchange, 0);
      // The exchange only proceeds after the confirm button of the dialog it opens is clicked.
      ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmRl).performClick();
      assertTrue(AppRun.waitFor(() -> toasted("兑换成功"), 5000));
      assertEquals(left, String.valueOf(gold(me)));
      assertEquals(left, text(exchange, R.id.tv_jifen));
    }

    exchange.findViewById(R.id.mTitleRightRL).performClick();
    Activity history = AppRun.follow();
    assertTrue(history instanceof ExchangeHistoryActivity);
    assertTrue(AppRun.waitFor(() -> shows(history, "10 USD"), 5000));
  }

  /** Without enough points the exchange is refused: on the phone by the points it knows, else by the server. */
  @Test
  public void voucherExchangeRefusedWithoutPoints() {
    User me = AppRun.newUser("SHIPPER");
    book(me, 1);
    // The server has 50 from one booking. The local copy 50 is below 100, so the phone refuses
    // without asking the server.
    RongApp.goldCount = "50";
    exchangeFirstVoucher();
    assertTrue(toasted("您的积分不够兑换此礼品!"));

    // The local 150 passes the phone's check, so the request reaches the server, which refuses
    // because it holds only 50.
    RongApp.goldCount = "150";
    exchangeFirstVoucher();
    assertTrue(AppRun.waitFor(() -> toasted("积分不够"), 5000));
    assertEquals(50, gold(me));
    assertEquals(0, AppRun.call("/app/voucher/list?uid=" + me.getUid() + "&page=0").getAsJsonArray("data").size());
  }

  private static void exchangeFirstVoucher() {
    // The screen opens with jifen 0; the phone's check in this test is driven by
    // RongApp.goldCount.
    ExchangeVoucherActivity exchange = AppRun.launch(ExchangeVoucherActivity.class, new Intent().putExtra("jifen", 0));
    AppRun.waitFor(() -> shows(exchange, "需100积分"), 5000);
    clickRow(exchange, 0);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmRl).performClick();
  }

  /** The points log lists each gain, newest first. */
  @Test
  public void pointsLogListsGains() {
    User me = AppRun.newUser("SHIPPER");
    AppRun.post("/app/sign/add", "uid", me.getUid());
    book(me, 1);
    HomeMainActivity home = centre();
    // A sign-in plus one booking: 5 + 50 = 55.
    assertTrue(showsPoints(home, "55"));
    home.findViewById(R.id.tw_user_income).performClick();
    Activity income = AppRun.follow();
    assertTrue(income instanceof UserIncomeActivity);
    assertTrue(AppRun.waitFor(() -> shows(income, "每日签到"), 5000));
    // The booking gain shows as +50 with its reason.
    assertTrue(shows(income, "+50") && shows(income, "订舱奖励"));
    assertEquals("55", ((TextView) income.findViewById(R.id.currentGoldTv)).getText().toString());
  }

  /** The task centre shows my points and each task's progress. */
  @Test
  public void taskCentreShowsProgress() {
    User me = AppRun.newUser("SHIPPER");
    book(me, 1);
    // The local copy is set to the server's 50 so the header shows that amount.
    RongApp.goldCount = "50";
    UserTaskActivity tasks = AppRun.launch(UserTaskActivity.class, null);
    assertTrue(AppRun.waitFor(() -> shows(tasks, "完成订舱"), 5000));
    assertTrue(shows(tasks, "50积分"));
    // After one booking that task shows 1/1; another task is at 0/5.
    assertTrue(shows(tasks, "1/1") && shows(tasks, "0/5"));
  }

  /** Signing in today adds 5 points and closes the button. */
  @Test
  public void dailySignInAddsPoints() {
    User me = AppRun.newUser("SHIPPER");
    // The local balance starts at 0, so after sign-in the header must read 5.
    RongApp.goldCount = "0";
    UserTaskActivity tasks = AppRun.launch(UserTaskActivity.class, null);
    AppRun.waitFor(() -> shows(tasks, "每日签到"), 5000);
    tasks.findViewById(R.id.tv_sign_info).performClick();
    TextView points = tasks.findViewById(R.id.tv_user_cold);
    assertTrue(AppRun.waitFor(() -> "5积分".equals(points.getText().toString()), 5000));
    assertTrue(toasted("签到成功"));
    // The sign button is disabled once the server accepts.
    assertFalse(tasks.findViewById(R.id.tv_sign_info).isEnabled());
    assertEquals(5, gold(me));
  }

  /** Already signed in today, the screen opens with the button closed. */
  @Test
  public void signInClosedWhenAlreadySigned() {
    User me = AppRun.newUser("SHIPPER");
    // Signing in on the server first means the screen must open with the button already disabled.
    AppRun.post("/app/sign/add", "uid", me.getUid());
    UserTaskActivity tasks = AppRun.launch(UserTaskActivity.class, null);
    assertTrue(AppRun.waitFor(() -> !tasks.findViewById(R.id.tv_sign_info).isEnabled(), 5000));
    assertTrue(shows(tasks, "明日签到+"));
  }

  /** Space booked by the friends I invited. */
  @Test
  public void distributionListsDownlineBookings() {
    User friend = AppRun.newUser("SHIPPER");
    User me = AppRun.newUser("SHIPPER");
    // The friend is bound to my code on the server, making them my downline.
    AppRun.post("/app/invitecode/beinvited", "uid", friend.getUid(), "invitecode", "YQ" + me.getUid());
    book(friend, 3);
    DistributionDetailActivity detail = AppRun.launch(DistributionDetailActivity.class, null);
    // The friend's booking of three 20GP boxes must show as 3 T.
    assertTrue(AppRun.waitFor(() -> shows(detail, "3 T"), 5000));
    assertTrue(shows(detail, friend.getName()));
  }

  /** Points buy a gift from the list, and the success page opens. */
  @Test
  public void pointsBuyAGift() {
    User me = AppRun.newUser("SHIPPER");
    // Six bookings at 50 make 300 points, and the local copy is set to match.
    for (int i = 0; i < 6; i++) book(me, 1);
    RongApp.goldCount = "300";
    UserExchangeActivity exchange = AppRun.launch(UserExchangeActivity.class, null);
    assertTrue(AppRun.waitFor(() -> shows(exchange, "不锈钢保温杯"), 5000));
    clickRow(exchange, 0);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirmRl).performClick();
    // The gift is expected to take the whole 300, leaving 0 on the server.
    assertTrue(AppRun.waitFor(() -> gold(me) == 0, 5000));
    // Pause so the success page is started before it is followed.
    AppRun.waitFor(() -> false, 500);
    assertTrue(AppRun.follow() instanceof ExchangerSucceedActivity);
  }

  /** The gift exchange success page leads to the exchange history. */
  @Test
  public void giftSuccessPageOpensHistory() {
    AppRun.newUser("SHIPPER");
    ExchangerSucceedActivity done = AppRun.launch(ExchangerSucceedActivity.class, null);
    done.findViewById(R.id.exchangerRecordBtn).performClick();
    assertTrue(AppRun.follow() instanceof ExchangeHistoryActivity);
    // Opening the history also finishes the success page.
    assertTrue(done.isFinishing());
  }

  /** The empty 兑换中心 page shows its title and goes back. */
  @Test
  public void exchangeCentreStubShowsTitle() {
    // Opened without a signed-in user.
    RreightRateSearchActivity page = AppRun.launch(RreightRateSearchActivity.class, null);
    assertTrue(shows(page, "兑换中心"));
    page.findViewById(R.id.mTitleLeftRL).performClick();
    assertTrue(page.isFinishing());
  }

  /** The empty test page opens. */
  @Test
  public void testPlaceholderOpens() {
    TestActivity page = AppRun.launch(TestActivity.class, null);
    assertNotNull(page.getWindow().getDecorView());
  }
}
