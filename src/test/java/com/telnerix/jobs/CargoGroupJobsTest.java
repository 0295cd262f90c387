/*
 * Robolectric tests for the 二货团 tab and the screens it opens: earnings, upline and downline, group
 * offers, the 精准团 search, group booking, vouchers and the ranking. Each test sets up its data
 * through AppRun calls against the backend, such as new users, invite codes, bookings and
 * gold-to-voucher conversions. It then launches one activity and drives its views directly.
 * Results are checked in three places: visible text, the intents the screen starts (read with
 * next()), and the server state re-read through AppRun.call. Cross-screen flows such as port
 * picking and voucher picking are joined by hand: the picker is launched with the intent the first
 * screen started, and its result is handed back with receiveResult.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.next;
import static com.telnerix.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.BookingSpaceSucceedActivity;
import com.telnerix.activity.DistributionDetailActivity;
import com.telnerix.activity.HomeMainActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.MyEarningsActivity;
import com.telnerix.activity.MyVoucherActivity;
import com.telnerix.activity.PortListActivity;
import com.telnerix.activity.PrecisionBallActivity;
import com.telnerix.activity.PrecisionBallDateilActivity;
import com.telnerix.activity.PrecisionBallResultActivity;
import com.telnerix.activity.PreferentialTariffActivity;
import com.telnerix.activity.TBookingSpaceActivity;
import com.telnerix.activity.TwoCargoRankingActivity;
import com.telnerix.activity.TwoCargoRankingStateActivity;
import com.telnerix.activity.UserIncomeActivity;
import com.telnerix.entities.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The 二货团 tab: earnings, upline/downline, group offers, 精准团 search, group booking, ranking. */
@RunWith(RobolectricTestRunner.class)
public class CargoGroupJobsTest {

  /**
   * Runs after every test; the AppRun.settle step is shared by all tests.
   */
  @After
  public void settle() {
    AppRun.settle();
  }

  /**
   * Runs before every test, so no test starts its backend calls before AppRun.awaitBackend
   * returns.
   */
  @Before
  public void backend() throws Exception {
    AppRun.awaitBackend();
  }

  /** Drags a slide tile to the right by most of its width, as a finger would. */
  private static void swipe(View tile) {
    // The gesture needs a laid-out tile, because the x positions scale with its width; with width
    // 0 the move and lift would land at x 0, left of the x 5 touch-down.
    float y = tile.getHeight() / 2f, w = tile.getWidth();
    // All three events share the same down time t, and their event times step by 50 ms, so they
    // form one gesture. For a 200-pixel tile the touch goes down at x 5, moves to x 100 and lifts
    // at x 160.
    long t = SystemClock.uptimeMillis();
    tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
    tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
    tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.8f, y, 0));
  }

  private static String className(Intent i) {
    // Gives null when no intent was started, so the assertEquals comparisons fail on a mismatch
    // rather than on a null dereference.
    return i == null ? null : i.getComponent().getClassName();
  }

  /** A booking on a group price, as TBookingSpace sends it. */
  private static void book(User u, String priceId, int gp20, int gp40, int hq40) {
    // Fields the booking does not need are sent as empty strings, and the box counts are sent as
    // decimal strings. Per these tests' expectations, each 20GP counts as one unit of booked space
    // and each 40GP or 40HQ as two.
    AppRun.post("/app/groupbooking/save", "priceId", priceId, "voucherIds", "", "updateUid", u.getUid(),
        "cusAgentCode", "", "customerUid", u.getUid(), "cusCompany", "C", "cusContactName", "N", "cusPhone",
        u.getMobile(), "packingNum", "", "grossWeight", "", "volume", "", "gp20Count", "" + gp20, "gp40Count",
        "" + gp40, "hq40Count", "" + hq40, "remarks", "");
  }

  private static boolean shows(Activity a, String s) {
    // Matches on a substring of any text under the decor view, so "DEHAM" is found inside a longer
    // label too.
    return AppRun.texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(s));
  }

  /** The 二货团 tab's slide tiles open earnings (login first), offers, 精准团 and the ranking. */
  @Test
  public void slideTilesOpenTheirScreens() {
    // The user is logged out first, so the first swipe on the earnings tile must lead to the login
    // screen.
    RongApp.isLogin = false;
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeHuohuoRL).performClick();
    // Waits until the tile exists and has a width, because swipe computes its x positions from
    // that width.
    AppRun.waitFor(() -> home.findViewById(R.id.iv_2cargo_t06) != null
        && home.findViewById(R.id.iv_2cargo_t06).getWidth() > 0, 3000);
    // Drains next() until it returns null, so the next read sees only the intent the swipe starts.
    while (next() != null) { }
    swipe(home.findViewById(R.id.iv_2cargo_t06));
    assertEquals(LoginActivity.class.getName(), className(next()));
    // After a user is created, the same tile on the same home activity opens earnings instead of
    // login, with no relaunch.
    AppRun.newUser("SHIPPER");
    swipe(home.findViewById(R.id.iv_2cargo_t06));
    assertEquals(MyEarningsActivity.class.getName(), className(next()));
    swipe(home.findViewById(R.id.iv_2cargo_t07));
    assertEquals(PreferentialTariffActivity.class.getName(), className(next()));
    swipe(home.findViewById(R.id.iv_2cargo_t08));
    assertEquals(PrecisionBallActivity.class.getName(), className(next()));
    swipe(home.findViewById(R.id.iv_2cargo_t09));
    assertEquals(TwoCargoRankingActivity.class.getName(), className(next()));
  }

  /** My earnings show the points, the space my downline booked and the vouchers; rows open their lists. */
  @Test
  public void earningsShowPointsSpaceAndOpenDetails() {
    // The downline user redeems the agent's invite code and then books one 20GP and one 40GP on
    // GP3002. That is 1 + 2 = 3 units of space, which the earnings screen shows as "已分销舱位：3".
    User down = AppRun.newUser("SHIPPER");
    User me = AppRun.newUser("SHIPPINGAGENT");
    String code = AppRun.call("/app/invitecode/get?uid=" + me.getUid()).getAsJsonObject("data").get("inviteCode").getAsString();
    AppRun.post("/app/invitecode/beinvited", "uid", down.getUid(), "invitecode", code);
    book(down, "GP3002", 1, 1, 0);

    // Launched with no intent; the screen is expected to show the figures for the most recently
    // created user.
    MyEarningsActivity a = AppRun.launch(MyEarningsActivity.class, null);
    // The text is loaded after launch, so the test waits for it before reading the exact label
    // values.
    assertTrue(AppRun.waitFor(() -> shows(a, "已分销舱位：3"), 5000));
    assertEquals("已获得积分：20", text(a, R.id.tv_yhdjf));
    assertEquals("已获得电子运费券：0", text(a, R.id.tv_yhddzyf));
    a.findViewById(R.id.linear_yfxcw).performClick();
    assertEquals(DistributionDetailActivity.class.getName(), className(next()));
    a.findViewById(R.id.linear_yhdjf).performClick();
    assertEquals(UserIncomeActivity.class.getName(), className(next()));
    a.findViewById(R.id.linear_yhddzyf).performClick();
    assertEquals(MyVoucherActivity.class.getName(), className(next()));
  }

  /** The 下线 tab lists who used my invite code; the 上线 tab lists who invited me. */
  @Test
  public void uplineAndDownlineTabs() {
    User down = AppRun.newUser("SHIPPER");
    User me = AppRun.newUser("SHIPPER");
    String code = AppRun.call("/app/invitecode/get?uid=" + me.getUid()).getAsJsonObject("data").get("inviteCode").getAsString();
    AppRun.post("/app/invitecode/beinvited", "uid", down.getUid(), "invitecode", code);

    MyEarningsActivity a = AppRun.launch(MyEarningsActivity.class, null);
    // priceIv selects the downline list, where the invited user's name must appear.
    a.findViewById(R.id.priceIv).performClick();
    assertTrue(AppRun.waitFor(() -> shows(a, down.getName()), 5000));
    // Signing in as the downline user and launching a fresh screen checks the reverse link: shipIv
    // must list the inviter.
    AppRun.signIn(down.getMobile());
    MyEarningsActivity b = AppRun.launch(MyEarningsActivity.class, null);
    b.findViewById(R.id.shipIv).performClick();
    assertTrue(AppRun.waitFor(() -> shows(b, me.getName()), 5000));
  }

  /** Offers by line: the middle line's offers show first; tapping another line shows its offers; dial. */
  @Test
  public void offersByLineAndDial() {
    RongApp.isLogin = false;
    PreferentialTariffActivity a = AppRun.launch(PreferentialTariffActivity.class, null);
    ViewPager pager = a.findViewById(R.id.preferential_viewpage);
    // Offers load after launch, so the test waits for both the adapter and the DEHAM text before
    // counting pages.
    assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null && shows(a, "DEHAM"), 5000));
    assertEquals(1, pager.getAdapter().getCount());

    Gallery gallery = a.findViewById(R.id.gallery);
    // Choosing gallery item 0 switches the line. The wait requires two pages, USLAX present and
    // DEHAM gone, so the old line's offers must be replaced, not appended.
    gallery.performItemClick(gallery.getChildAt(0), 0, 0);
    assertTrue(AppRun.waitFor(() -> pager.getAdapter().getCount() == 2 && shows(a, "USLAX") && !shows(a, "DEHAM"), 5000));
    // Pending intents are drained, so the dial intent read next is the one started by the consult
    // button.
    while (next() != null) { }
    pager.getChildAt(0).findViewById(R.id.iv_th_quickConsulationIv).performClick();
    Intent dial = next();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:021-58880001", dial.getDataString());

    // 订舱 is reached on the phone-sized screen by scrolling the page, and then shown there.
    View book = pager.getChildAt(0).findViewById(R.id.ll_dingcang);
    // Requests an immediate scroll to show the whole button. A visible rectangle as tall as the
    // view means it ended up fully on screen, not clipped.
    book.requestRectangleOnScreen(new Rect(0, 0, book.getWidth(), book.getHeight()), true);
    Rect shown = new Rect();
    assertTrue(book.getGlobalVisibleRect(shown));
    assertEquals(book.getHeight(), shown.height());
  }

  /** Collect and follow an offer on its detail; the server keeps both flags; tapping again un-collects. */
  @Test
  public void collectAndFollowOffer() {
    User me = AppRun.newUser("SHIPPER");
    PrecisionBallDateilActivity a = AppRun.launch(PrecisionBallDateilActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PrecisionBallDateilActivity.class).putExtra("PriceId", "GP3004"));
    // The detail loads the offer for the PriceId extra; SGSIN appearing shows the load is done
    // before any button is tapped.
    assertTrue(AppRun.waitFor(() -> shows(a, "SGSIN"), 5000));
    a.findViewById(R.id.ll_shoucang).performClick();
    assertTrue(AppRun.waitFor(() -> "已成功收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
    a.findViewById(R.id.ll_guanzhu).performClick();
    assertTrue(AppRun.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // Both flags are re-read from the server, so the check covers what was saved, not just the
    // toasts; the values are compared as the strings "true".
    JsonObject flags = AppRun.call("/app/groupprice/iscollected?uid=" + me.getUid() + "&priceId=GP3004").getAsJsonObject("data");
    assertEquals("true", flags.get("iscollected").getAsString());
    assertEquals("true", flags.get("isconcerned").getAsString());
    // The second tap on the same button toggles collection off, which the toast confirms.
    a.findViewById(R.id.ll_shoucang).performClick();
    assertTrue(AppRun.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
  }

  /** On an offer page, collecting while logged out opens the login screen. */
  @Test
  public void collectLoggedOutOpensLogin() {
    RongApp.isLogin = false;
    PreferentialTariffActivity a = AppRun.launch(PreferentialTariffActivity.class, null);
    ViewPager pager = a.findViewById(R.id.preferential_viewpage);
    // Waits for at least one page view as well, since the collect button is looked up inside pager
    // child 0.
    assertTrue(AppRun.waitFor(() -> pager.getChildCount() > 0 && shows(a, "DEHAM"), 5000));
    while (next() != null) { }
    // With isLogin false, the tap must start LoginActivity instead of collecting.
    pager.getChildAt(0).findViewById(R.id.ll_shoucang).performClick();
    assertEquals(LoginActivity.class.getName(), className(next()));
  }

  /** On a line with two offers, sharing the first hands its link, with my mobile, to the share chooser. */
  @Test
  public void shareOfferLink() {
    User me = AppRun.newUser("SHIPPER");
    PreferentialTariffActivity a = AppRun.launch(PreferentialTariffActivity.class, null);
    ViewPager pager = a.findViewById(R.id.preferential_viewpage);
    assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null && shows(a, "DEHAM"), 5000));
    Gallery gallery = a.findViewById(R.id.gallery);
    gallery.performItemClick(gallery.getChildAt(0), 0, 0);
    // Requires two adapter pages and two attached child views, so both offers of the second line
    // are loaded.
    assertTrue(AppRun.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2, 5000));
    // The extra settle lets the pager finish before checking that page 0, the first offer, is
    // current.
    AppRun.settle();
    assertEquals(0, pager.getCurrentItem());
    while (next() != null) { }
    a.findViewById(R.id.mTitleRightRL).performClick();
    Intent chooser = next();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real send intent in EXTRA_INTENT. Its text must end with the first
    // offer's id, GP3001, and the signed-in user's mobile as the m parameter.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("quodetailNew.html?priceId=GP3001&m=" + me.getMobile()));
  }

  /** The 精准团 form: a start port picked in the port list, the date and weeks go to the result screen. */
  @Test
  public void searchFormSendsPickedPort() {
    PrecisionBallActivity form = AppRun.launch(PrecisionBallActivity.class, null);
    while (next() != null) { }
    form.findViewById(R.id.linear_pre_qyg).performClick();
    Intent pick = next();
    // The port picker is expected to be opened with the history extra set to 9.
    assertEquals(9, pick.getIntExtra("history", 0));
    // The picker is launched with the very intent the form started, so its result can be matched
    // back to that request.
    PortListActivity ports = AppRun.launch(PortListActivity.class, pick);
    EditText keyword = ports.findViewById(R.id.clearEt);
    keyword.setText("CNSHA");
    // The search is triggered through the keyboard search action, not a button.
    keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    ListView list = ((com.telnerix.widget.pull.PullToRefreshListView) ports.findViewById(R.id.portLv)).getRefreshableView();
    // Position 1 is clicked below, so the wait needs more than one adapter entry.
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
    list.performItemClick(null, 1, 0);
    // The picker's result intent is delivered back to the form as if the picker had finished with
    // RESULT_OK.
    shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(ports).getResultIntent());

    // The weeks value of "2" asserted below is checked after this checkbox tap. The sort order is
    // not touched by the form, so BOOKINGTEU-DESC is what it sends.
    form.findViewById(R.id.cb_pre_yzhq).performClick();
    form.findViewById(R.id.pre_queryBtn).performClick();
    Intent query = next();
    assertEquals(PrecisionBallResultActivity.class.getName(), className(query));
    assertEquals("CNSHA", query.getStringExtra("startPort"));
    assertEquals("2", query.getStringExtra("weeks"));
    assertEquals("BOOKINGTEU-DESC", query.getStringExtra("orderBy"));
  }

  /** The results list the matching offers, most booked first; a row opens its detail. */
  @Test
  public void resultsListAndOpenDetail() {
    // The query uses today's date and a 4-week span, with empty carrier and airline, so only the
    // ports limit the results.
    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    Intent query = new Intent(RuntimeEnvironment.getApplication(), PrecisionBallResultActivity.class)
        .putExtra("carrier", "").putExtra("startPort", "CNSHA").putExtra("endPort", "USLAX")
        .putExtra("date", today).putExtra("weeks", "4").putExtra("airline", "").putExtra("orderBy", "BOOKINGTEU-DESC");
    PrecisionBallResultActivity a = AppRun.launch(PrecisionBallResultActivity.class, query);
    ListView list = ((com.telnerix.widget.pull.PullToRefreshListView) a.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
    // Exactly three offers match CNSHA to USLAX in this span.
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
    assertTrue(shows(a, "EMC"));
    while (next() != null) { }
    // Position 1 in the list is expected to carry GP3003, the most-booked match, which the row
    // passes on as the PriceId extra.
    list.performItemClick(null, 1, 0);
    Intent detail = next();
    assertEquals(PrecisionBallDateilActivity.class.getName(), className(detail));
    assertEquals("GP3003", detail.getStringExtra("PriceId"));
  }

  /** An offer's detail shows total/booked space, ports and prices; the phone button dials the agent. */
  @Test
  public void offerDetailAndDial() {
    // The detail is opened logged out, so the shown price and the dial button work without a user.
    RongApp.isLogin = false;
    PrecisionBallDateilActivity a = AppRun.launch(PrecisionBallDateilActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PrecisionBallDateilActivity.class).putExtra("PriceId", "GP3001"));
    // Waits on the 20GP price, the last value needed, before the other labels are read.
    assertTrue(AppRun.waitFor(() -> "1500".equals(text(a, R.id.tv_th_20gp_price)), 5000));
    assertEquals("CNSHA", text(a, R.id.tv_th_qiyungang));
    assertTrue(text(a, R.id.tv_th_xbl).contains("50"));
    while (next() != null) { }
    a.findViewById(R.id.iv_th_quickConsulationIv).performClick();
    assertEquals("tel:021-58880001", next().getDataString());
  }

  /** Booking a group offer: box counts make the total, the booking is saved and the success screen opens. */
  @Test
  public void bookGroupOffer() {
    User me = AppRun.newUser("SHIPPER");
    TBookingSpaceActivity a = AppRun.launch(TBookingSpaceActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TBookingSpaceActivity.class).putExtra("code", "GP3004"));
    // Waits until the offer data is shown (300 in the 20GP space label) before any button is used.
    assertTrue(AppRun.waitFor(() -> "300".equals(text(a, R.id.tv_space_20gp)), 5000));
    // Confirming with no box counts is refused with a toast; the screen stays open.
    a.findViewById(R.id.btn_affirm_booking_space2).performClick();
    assertEquals("请填写数量", ShadowToast.getTextOfLatestToast());
    // Two taps on the 20GP counter and one on the 40GP counter give counts of 2 and 1. The screen
    // shows a total of $ 1150 for them, and the saved booking keeps gp20Count 2.
    a.findViewById(R.id.gd_20gp).findViewById(R.id.increase).performClick();
    a.findViewById(R.id.gd_20gp).findViewById(R.id.increase).performClick();
    a.findViewById(R.id.gd_40gp).findViewById(R.id.increase).performClick();
    assertEquals("$ 1150", text(a, R.id.tv_zongyunjia));
    ((EditText) a.findViewById(R.id.et_booking_space_company)).setText("远航贸易");
    a.findViewById(R.id.btn_affirm_booking_space2).performClick();
    // The screen finishes after saving, and then the success screen must be the next intent.
    assertTrue(AppRun.waitFor(() -> a.isFinishing(), 5000));
    assertEquals(BookingSpaceSucceedActivity.class.getName(), className(next()));
    JsonArray mine = AppRun.call("/app/booking/list?uid=" + me.getUid() + "&selectType=SEND&page=0").getAsJsonArray("data");
    assertEquals(1, mine.size());
    assertEquals("2", mine.get(0).getAsJsonObject().get("gp20Count").getAsString());
  }

  /** A voucher picked in MyVoucher (up to 10% of the total) lowers the price and is used by the booking. */
  @Test
  public void applyVoucherToBooking() {
    User me = AppRun.newUser("SHIPPER");
    // Two small bookings come before the gold-to-voucher call that yields the single voucher
    // picked below.
    book(me, "GP3002", 1, 0, 0);
    book(me, "GP3002", 1, 0, 0);
    AppRun.post("/app/userdata/goldtovoucher", "uid", me.getUid(), "money", "10");
    TBookingSpaceActivity a = AppRun.launch(TBookingSpaceActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TBookingSpaceActivity.class).putExtra("code", "GP3001"));
    // Waits for the 40GP price of 1900 and a count starting with 1, so the page data is loaded.
    assertTrue(AppRun.waitFor(() -> "1900".equals(text(a, R.id.tv_space_40gp)) && text(a, R.id.tv_count).startsWith("1"), 5000));
    while (next() != null) { }
    a.findViewById(R.id.linear_dyq).performClick();
    // Opening vouchers before any box is chosen is refused with a toast.
    assertEquals("请选择箱型箱量", ShadowToast.getTextOfLatestToast());
    a.findViewById(R.id.gd_40gp).findViewById(R.id.increase).performClick();
    a.findViewById(R.id.linear_dyq).performClick();
    Intent pick = next();
    // One 40GP at 1900 makes the total 1900. The voucher cap passed to MyVoucher is 10% of that:
    // 1900 × 0.1 = 190.
    assertEquals("190", pick.getStringExtra("count"));

    MyVoucherActivity vouchers = AppRun.launch(MyVoucherActivity.class, pick);
    ListView list = vouchers.findViewById(R.id.me_entruts_list);
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
    list.performItemClick(list.getChildAt(0), 0, 0);
    vouchers.findViewById(R.id.btn_queren).performClick();
    // The voucher screen's result is handed back to the booking screen. The payable amount becomes
    // 1900 − 10 = 1890.
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(vouchers).getResultIntent());
    assertEquals("1890", text(a, R.id.tv_shifukuan));

    ((EditText) a.findViewById(R.id.et_booking_space_company)).setText("远航贸易");
    a.findViewById(R.id.btn_affirm_booking_space2).performClick();
    assertTrue(AppRun.waitFor(() -> a.isFinishing(), 5000));
    // Re-reads the vouchers with isValid=false; the first one must be marked HASUSE after the
    // booking.
    JsonArray used = AppRun.call("/app/voucher/list?uid=" + me.getUid() + "&isValid=false&page=0").getAsJsonArray("data");
    assertEquals("HASUSE", used.get(0).getAsJsonObject().get("status").getAsString());
  }

  /** A voucher worth more than 10% of the total is refused and left unticked. */
  @Test
  public void voucherOverTenPercentIsRefused() {
    User me = AppRun.newUser("SHIPPER");
    for (int i = 0; i < 9; i++) {
      book(me, "GP3002", 1, 0, 0);
    }
    AppRun.post("/app/userdata/goldtovoucher", "uid", me.getUid(), "money", "50");
    // The voucher screen is launched directly with a cap of "30" in the count extra, standing for
    // a total of 300.
    Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyVoucherActivity.class)
        .putExtra("voucher", 0).putExtra("count", "30");
    MyVoucherActivity vouchers = AppRun.launch(MyVoucherActivity.class, pick);
    ListView list = vouchers.findViewById(R.id.me_entruts_list);
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
    // Ticking the only voucher, worth 50, exceeds the cap of 30. That brings the toast, and no row
    // stays checked.
    list.performItemClick(list.getChildAt(0), 0, 0);
    assertEquals("您最多可以使用30USD运费卷", ShadowToast.getTextOfLatestToast());
    assertEquals(0, list.getCheckedItemCount());
  }

  /** The ranking lists bookers by booked space; the top one gets the first row; title-right opens the rules. */
  @Test
  public void rankingListAndRules() {
    User top = AppRun.newUser("SHIPPER");
    // 500 40HQ boxes make 500 × 2 = 1000 units, shown as 1000T. That puts this user in the first
    // row.
    book(top, "GP3002", 0, 0, 500);
    // The user is logged out and cleared before launch, so the ranking loads with no user set.
    RongApp.isLogin = false;
    RongApp.user = null;
    TwoCargoRankingActivity a = AppRun.launch(TwoCargoRankingActivity.class, null);
    assertTrue(AppRun.waitFor(() -> top.getName().equals(text(a, R.id.tv_ranking_name)), 5000));
    assertEquals("1000T", text(a, R.id.tv_ranking_zongfenxiao));
    while (next() != null) { }
    a.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals(TwoCargoRankingStateActivity.class.getName(), className(next()));
  }

  /** The ranking rules page states how the ranking is made and goes back. */
  @Test
  public void rankingRules() {
    TwoCargoRankingStateActivity a = AppRun.launch(TwoCargoRankingStateActivity.class, null);
    assertEquals("二货排名说明", text(a, R.id.titleTv));
    // The rules text must mention both TEU and 金牌.
    assertTrue(shows(a, "TEU") && shows(a, "金牌"));
    // The left title button finishes the rules screen.
    a.findViewById(R.id.mTitleLeftRL).performClick();
    assertTrue(a.isFinishing());
  }
}
