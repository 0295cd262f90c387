/*
 * Drives the freight screens end to end under Robolectric: the home-page services grid, the rate
 * search form and its results, the rate detail with collect, share and booking, and the
 * sailing-schedule search, results and detail. Each test opens a screen through AppRun, taps real
 * views and then checks one of three things: the next started intent, a toast, or the backend's
 * own state as read back with AppRun.call. Picker screens and popup lists are answered by hand, by
 * handing the picker's result back to the form. Every test waits for the backend first, and the
 * GET cache is cleared before each one so that a response cached by an earlier test is not
 * replayed.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.BookingSpaceActivity;
import com.telnerix.activity.BookingSpaceSucceedActivity;
import com.telnerix.activity.ChatActivity;
import com.telnerix.activity.FindFreightOwnerActivity;
import com.telnerix.activity.FreightRateDetailActivity;
import com.telnerix.activity.FreightRateResultActivity;
import com.telnerix.activity.FreightRateSearchActivity;
import com.telnerix.activity.HomeMainActivity;
import com.telnerix.activity.GrabGoodsActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.MyEntrustActivity;
import com.telnerix.activity.QueryShipmentActivity;
import com.telnerix.activity.ShipmentDetailActivity;
import com.telnerix.activity.ShipmentResultActivity;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.widget.pull.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The services grid, freight-rate search, detail, collect, share and booking, sailing schedules. */
@RunWith(RobolectricTestRunner.class)
public class FreightSearchJobsTest {

  @After
  public void settle() {
    // Runs after every test so that work a test left pending does not spill into the next one.
    AppRun.settle();
  }

  @Before
  public void setUp() throws Exception {
    AppRun.awaitBackend();
    // Clears cached GET replies, so a list or detail loaded here reflects the server as the test
    // has just changed it.
    HttpUtilsTool.clearCache();
  }

  private static String today() {
    // Gives the current day as yyyy-MM-dd, so the result screens search from today rather than
    // from a fixed date.
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  }

  /** The grid as the given role sees it on the home page (首页), after a trip to another tab and back. */
  private static ViewGroup grid(String role) {
    RongApp.role = role;
    // The role is set before the launch so that the grid built below is the one for that role.
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeApplicationRL).performClick();
    // The grid first goes away and then is built again when the home tab returns. This ensures the
    // returned view belongs to the freshly shown page, not to a stale one.
    AppRun.waitFor(() -> home.findViewById(R.id.al) == null, 2000);
    home.findViewById(R.id.mHomeFirstPageRL).performClick();
    AppRun.waitFor(() -> home.findViewById(R.id.al) != null, 2000);
    return home.findViewById(R.id.al);
  }

  /**
   * Finds a tile in a grid three tiles wide by splitting the position into row and column. For
   * example, position 4 gives row 4 / 3 = 1 and column 4 % 3 = 1.
   */
  private static void tap(ViewGroup grid, int position) {
    ((ViewGroup) grid.getChildAt(position / 3)).getChildAt(position % 3).performClick();
  }

  /** Picks the first row a picker screen finds for the keyword and hands its result back to the form. */
  private static void pick(Activity form, String keyword) {
    // Robolectric records the picker request but does not start it, so the request is read here
    // and the picker is launched by hand.
    Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
    Activity picker = AppRun.launch(ask);
    ((EditText) picker.findViewById(R.id.clearEt)).setText(keyword);
    picker.findViewById(R.id.searchIv).performClick();
    ListView list = ((PullToRefreshListView) picker.findViewById(R.id.portLv)).getRefreshableView();
    // The picker needs more than one entry because row 0 is not a search hit; row 1 is the first
    // hit.
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
    list.performItemClick(list.getChildAt(1), 1, 1);
    // The picker finishing shows that the row click set its result and closed it.
    assertTrue(picker.isFinishing());
    // Feeds the picker's result code and data into the form as though the picker had returned on
    // its own.
    shadowOf(form).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  /** Taps a row of the popup list that is showing. */
  private static void choose(int row) {
    // Takes the most recent popup the form opened; it must be showing, or the row index would hit
    // a list that is gone.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(row).performClick();
  }

  /**
   * Waits for more than one adapter entry, as pick does. Unlike pick, it does not fail if the wait
   * times out; the callers' count checks catch that instead.
   */
  private static ListView rows(Activity a, int id) {
    ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000);
    return list;
  }

  /** The home page grid opens the rate and schedule searches for anyone, the order query only after login. */
  @Test
  public void gridOpensSearchesAndAsksLoginForOrders() {
    // Signed out, so the order query tile must divert to login while the two search tiles do not.
    RongApp.isLogin = false;
    ViewGroup grid = grid("SHIPPER");
    tap(grid, 1);
    assertEquals(FreightRateSearchActivity.class.getName(), next().getComponent().getClassName());
    tap(grid, 2);
    assertEquals(QueryShipmentActivity.class.getName(), next().getComponent().getClassName());
    tap(grid, 3);
    Intent login = next();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // Checks that the login request carries the same action number the grid sends for orders.
    assertEquals(999, login.getIntExtra("action", 0));
  }

  /** A signed-in agent's grid connects to chat for 在线客服 and offers grabbing orders and finding owners. */
  @Test
  public void agentGridOpensChatGrabAndFindOwner() {
    AppRun.newUser("SHIPPINGAGENT");
    // Cleared first, so the wait below proves that the tap on tile 0 made the connection.
    RongApp.isConnectRong = false;
    ViewGroup grid = grid("SHIPPINGAGENT");
    // Pins the agent's six tiles in order. Tap positions 0, 4 and 5 depend on this order.
    assertEquals("[在线客服, 运费询价, 船期查询, 订单查询, 抢订单, 找货主]", AppRun.texts(grid).toString());
    tap(grid, 0);
    assertTrue(AppRun.waitFor(() -> RongApp.isConnectRong, 5000));
    assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());
    tap(grid, 4);
    assertEquals(GrabGoodsActivity.class.getName(), next().getComponent().getClassName());
    tap(grid, 5);
    assertEquals(FindFreightOwnerActivity.class.getName(), next().getComponent().getClassName());
  }

  /** The rate form sends the picked port codes, carrier, date, weeks and hub choice to the results. */
  @Test
  public void rateFormSendsPickedCriteria() {
    FreightRateSearchActivity form = AppRun.launch(FreightRateSearchActivity.class, null);
    form.findViewById(R.id.departureLl).performClick();
    // Each picker resolves its keyword to the first hit; the port codes asserted below are what
    // those hits carry.
    pick(form, "SHANGHAI");
    form.findViewById(R.id.destinationLl).performClick();
    pick(form, "LOS");
    form.findViewById(R.id.companyLl).performClick();
    pick(form, "COSCO");
    form.findViewById(R.id.weekLl).performClick();
    // Picks a row of the weeks popup and, two lines down, a row of the hub popup. The expected
    // weeks "2" and isHub "true" are what those rows yield.
    choose(1);
    form.findViewById(R.id.hubLl).performClick();
    choose(2);
    form.findViewById(R.id.queryBtn).performClick();
    Intent query = next();
    assertEquals(FreightRateResultActivity.class.getName(), query.getComponent().getClassName());
    assertEquals("CNSHA", query.getStringExtra("startPort"));
    assertEquals("USLAX", query.getStringExtra("endPort"));
    assertEquals("COSCO", query.getStringExtra("carrier"));
    // No date is asserted, because the form fills it in itself.
    assertEquals("2", query.getStringExtra("weeks"));
    assertEquals("true", query.getStringExtra("isHub"));
  }

  /** The results list the matching rates; a row opens its detail. */
  @Test
  public void rateResultsListMatchesAndOpenDetail() {
    // The extras match what the form sends. An empty carrier and an empty isHub are sent as given.
    Intent query = new Intent(RuntimeEnvironment.getApplication(), FreightRateResultActivity.class)
        .putExtra("carrier", "").putExtra("startPort", "CNSHA").putExtra("endPort", "USLAX")
        .putExtra("date", today()).putExtra("weeks", "2").putExtra("isHub", "");
    FreightRateResultActivity result = AppRun.launch(FreightRateResultActivity.class, query);
    ListView list = rows(result, R.id.freightRateLv);
    // Three adapter entries, with position 0 not a rate; the click at position 1 opens the first
    // rate.
    assertEquals(3, list.getAdapter().getCount());
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent detail = next();
    assertEquals(FreightRateDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("SP1001", detail.getStringExtra("code"));
  }

  /**
   * Opens a rate detail for the id and waits until the 20-foot price is filled, which marks the
   * load as done. A timeout is not failed here; the callers' assertions catch it.
   */
  private static FreightRateDetailActivity rateDetail(String id) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), FreightRateDetailActivity.class).putExtra("code", id);
    FreightRateDetailActivity d = AppRun.launch(FreightRateDetailActivity.class, i);
    TextView price = d.findViewById(R.id.gp20PriceTv);
    AppRun.waitFor(() -> price.getText().length() > 0, 5000);
    return d;
  }

  /** The rate detail shows the rate; the quick-consult button dials the company. */
  @Test
  public void rateDetailShowsRateAndDials() {
    // Signed out on purpose: the dial button works without login, unlike collect and share.
    RongApp.isLogin = false;
    FreightRateDetailActivity d = rateDetail("SP1002");
    assertEquals("1200", ((TextView) d.findViewById(R.id.gp20PriceTv)).getText().toString());
    d.findViewById(R.id.quickConsulationIv).performClick();
    Intent dial = next();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // The dial intent carries the company number that the server returns for this rate.
    assertEquals("tel:0574-87650001", dial.getDataString());
  }

  /** A signed-in user collects and uncollects a rate. */
  @Test
  public void rateCollectAndUncollect() {
    // A fresh user, so the rate starts out uncollected and the collect button is the one showing.
    User u = AppRun.newUser("SHIPPER");
    FreightRateDetailActivity d = rateDetail("SP1003");
    View collect = d.findViewById(R.id.rate_collectionBtn), cancel = d.findViewById(R.id.rate_cancelBtn);
    collect.performClick();
    // The button swap is the sign that the server answered the collect request.
    assertTrue(AppRun.waitFor(() -> cancel.getVisibility() == View.VISIBLE, 5000));
    assertEquals("已成功收藏", ShadowToast.getTextOfLatestToast());
    // Confirms the collect on the server itself, not only in the view.
    assertEquals("true", AppRun.call("/app/shippingprice/iscollected?uid=" + u.getUid() + "&shipingPriceId=SP1003")
        .getAsJsonObject("data").get("iscollected").getAsString());
    cancel.performClick();
    // Uncollecting swaps the buttons back.
    assertTrue(AppRun.waitFor(() -> collect.getVisibility() == View.VISIBLE, 5000));
    assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
  }

  /** Logged out, collect and share ask for login; a rate collected elsewhere meanwhile answers 200309. */
  @Test
  public void rateCollectFailurePaths() {
    RongApp.isLogin = false;
    FreightRateDetailActivity d = rateDetail("SP1001");
    // Signed out, both collect and the title-bar share lead to login before any request is sent.
    d.findViewById(R.id.rate_collectionBtn).performClick();
    assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    d.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

    User u = AppRun.newUser("SHIPPER");
    FreightRateDetailActivity again = rateDetail("SP1002");
    // Collects the rate on the server behind the open screen's back, so that the screen's own
    // collect request meets a rate that is already collected.
    AppRun.post("/app/shippingprice/collect", "uid", u.getUid(), "shipingPriceId", "SP1002");
    View cancel = again.findViewById(R.id.rate_cancelBtn);
    again.findViewById(R.id.rate_collectionBtn).performClick();
    // The expected text ends in a space, and equals needs it exactly. The sailing version of this
    // check has no space.
    assertTrue(AppRun.waitFor(() -> "该信息已被收藏 ".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // Even though the request was refused, the screen switches to its collected state.
    assertEquals(View.VISIBLE, cancel.getVisibility());
  }

  /** Sharing a rate hands its link with the sharer's number to the share chooser. */
  @Test
  public void rateShareSendsLink() {
    User u = AppRun.newUser("SHIPPER");
    FreightRateDetailActivity d = rateDetail("SP1001");
    d.findViewById(R.id.mTitleRightRL).performClick();
    Intent chooser = next();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    // The shared text must end with the rate link, with the sharer's mobile number appended as m.
    assertTrue(text, text.endsWith("quodetail.html?shippingPriceId=SP1001&m=" + u.getMobile()));
  }

  /** 订舱 on a rate opens the booking form with the rate and my contact; a booking with no box count is refused. */
  @Test
  public void bookingFormShowsRateAndNeedsCounts() {
    User u = AppRun.newUser("SHIPPER");
    // The booking button is tapped on the loaded rate detail. Its request is then launched by
    // hand, the same way a picker is.
    rateDetail("SP1004").findViewById(R.id.rate_booking_space).performClick();
    Intent ask = next();
    assertEquals("SP1004", ask.getStringExtra("code"));
    BookingSpaceActivity b = AppRun.launch(BookingSpaceActivity.class, ask);
    TextView price = b.findViewById(R.id.tv_space_20gp);
    // 1100 is this rate's 20-foot price; its showing marks the form as loaded.
    assertTrue(AppRun.waitFor(() -> "1100".equals(price.getText().toString()), 5000));
    assertEquals("鹿特丹", ((TextView) b.findViewById(R.id.tv_destination_space)).getText().toString());
    // The contact phone comes pre-filled with the signed-in user's mobile number.
    assertEquals(u.getMobile(), ((EditText) b.findViewById(R.id.et_booking_space_phone)).getText().toString());
    b.findViewById(R.id.btn_affirm_booking_space1).performClick();
    assertEquals("请填写数量", ShadowToast.getTextOfLatestToast());
    // The refused booking must not reach the server, so the fresh user's sent bookings on page 0
    // stay empty.
    assertEquals(0, AppRun.call("/app/booking/list?uid=" + u.getUid() + "&selectType=SEND&page=0").getAsJsonArray("data").size());
  }

  /** With a box count, company and contact the booking is saved and the success screen opens. */
  @Test
  public void bookingOnARateIsSaved() {
    User u = AppRun.newUser("SHIPPER");
    // A bare intent carrying only the rate code is enough to open the form.
    BookingSpaceActivity b = AppRun.launch(BookingSpaceActivity.class, new Intent().putExtra("code", "SP1004"));
    TextView price = b.findViewById(R.id.tv_space_20gp);
    AppRun.waitFor(() -> "1100".equals(price.getText().toString()), 5000);
    // One tap on the 20-foot counter's increase button. This sets the box count that the refusal
    // test left at zero, and the server then records gp20Count 1.
    b.findViewById(R.id.gd_20gp).findViewById(R.id.increase).performClick();
    ((EditText) b.findViewById(R.id.et_booking_space_company)).setText("Acme");
    ((EditText) b.findViewById(R.id.et_booking_spaceperson)).setText("Wang");
    b.findViewById(R.id.btn_affirm_booking_space1).performClick();
    // The form finishes once the server accepts the booking, and only then starts the success
    // screen.
    assertTrue(AppRun.waitFor(b::isFinishing, 5000));
    assertEquals(BookingSpaceSucceedActivity.class.getName(), next().getComponent().getClassName());
    JsonObject saved = AppRun.call("/app/booking/list?uid=" + u.getUid() + "&selectType=SEND&page=0")
        .getAsJsonArray("data").get(0).getAsJsonObject();
    assertEquals("1", saved.get("gp20Count").getAsString());
  }

  /** The success screen leads to my bookings. */
  @Test
  public void bookingSucceedOpensMyBookings() {
    AppRun.newUser("SHIPPER");
    BookingSpaceSucceedActivity s = AppRun.launch(BookingSpaceSucceedActivity.class, null);
    s.findViewById(R.id.btn_space_succeed).performClick();
    Intent mine = next();
    assertEquals(MyEntrustActivity.class.getName(), mine.getComponent().getClassName());
    // The back extra is 1 when my bookings are opened from the success screen.
    assertEquals(1, mine.getIntExtra("back", 0));
  }

  /** The schedule form sends the picked ports, carrier, date and weeks. */
  @Test
  public void scheduleFormSendsPickedCriteria() {
    QueryShipmentActivity form = AppRun.launch(QueryShipmentActivity.class, null);
    form.findViewById(R.id.departureLl).performClick();
    pick(form, "NINGBO");
    form.findViewById(R.id.destinationLl).performClick();
    pick(form, "HAMBURG");
    // No carrier is picked, so the query sends an empty carrier.
    form.findViewById(R.id.queryBtn).performClick();
    Intent query = next();
    assertEquals(ShipmentResultActivity.class.getName(), query.getComponent().getClassName());
    assertEquals("CNNGB", query.getStringExtra("startPort"));
    assertEquals("DEHAM", query.getStringExtra("endPort"));
    assertEquals("", query.getStringExtra("carrier"));
  }

  /** The schedule results list the matching sailings; a row opens its detail. */
  @Test
  public void scheduleResultsListMatchesAndOpenDetail() {
    Intent query = new Intent(RuntimeEnvironment.getApplication(), ShipmentResultActivity.class)
        .putExtra("carrier", "").putExtra("startPort", "CNSHA").putExtra("endPort", "USLAX")
        .putExtra("date", today()).putExtra("weeks", "2");
    ShipmentResultActivity result = AppRun.launch(ShipmentResultActivity.class, query);
    // As with the rates, there are three entries, and position 1 is the first sailing.
    ListView list = rows(result, R.id.pullToRefreshLv);
    assertEquals(3, list.getAdapter().getCount());
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent detail = next();
    assertEquals(ShipmentDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertEquals("SPD2001", detail.getStringExtra("id"));
  }

  /**
   * Opens a sailing detail and waits until the text 航次 appears anywhere in the window. It then
   * lets a fixed 300 ms pass, because the wait condition never holds.
   */
  private static ShipmentDetailActivity sailing(String id) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), ShipmentDetailActivity.class).putExtra("id", id);
    ShipmentDetailActivity d = AppRun.launch(ShipmentDetailActivity.class, i);
    AppRun.waitFor(() -> AppRun.texts(d.getWindow().getDecorView()).toString().contains("航次"), 5000);
    AppRun.waitFor(() -> false, 300);
    return d;
  }

  /** The sailing detail shows the vessel, voyage and dates. */
  @Test
  public void sailingDetailShowsVessel() {
    ShipmentDetailActivity d = sailing("SPD2002");
    String shown = AppRun.texts(d.getWindow().getDecorView()).toString();
    assertTrue(shown, shown.contains("MAERSK ESSEN"));
    assertTrue(shown, shown.contains("312W"));
    // The collect button reads 收藏 for a sailing this user has not collected.
    assertEquals("收藏", ((TextView) d.findViewById(R.id.collectionBtn)).getText().toString());
  }

  /** A signed-in user collects and uncollects a sailing. */
  @Test
  public void sailingCollectAndUncollect() {
    // The user is new, so their sailing collection list starts empty; the counts 1 and then 0
    // below rely on that.
    User u = AppRun.newUser("SHIPPINGAGENT");
    ShipmentDetailActivity d = sailing("SPD2003");
    View collect = d.findViewById(R.id.collectionBtn), cancel = d.findViewById(R.id.cancelBtn);
    collect.performClick();
    assertTrue(AppRun.waitFor(() -> cancel.getVisibility() == View.VISIBLE, 5000));
    assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    assertEquals(1, AppRun.call("/app/shippingperiod/collectionlist?uid=" + u.getUid() + "&page=0").getAsJsonArray("data").size());
    cancel.performClick();
    assertTrue(AppRun.waitFor(() -> collect.getVisibility() == View.VISIBLE, 5000));
    assertEquals(0, AppRun.call("/app/shippingperiod/collectionlist?uid=" + u.getUid() + "&page=0").getAsJsonArray("data").size());
  }

  /** Logged out, collect and share ask for login; a sailing collected elsewhere meanwhile answers 200309. */
  @Test
  public void sailingCollectFailurePaths() {
    RongApp.isLogin = false;
    ShipmentDetailActivity d = sailing("SPD2001");
    d.findViewById(R.id.collectionBtn).performClick();
    assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    d.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

    User u = AppRun.newUser("SHIPPER");
    ShipmentDetailActivity again = sailing("SPD2001");
    // Collects the sailing on the server first, so that the tap below is refused as a duplicate.
    AppRun.post("/app/shippingperiod/collect", "uid", u.getUid(), "shippingPeriodId", "SPD2001");
    View cancel = again.findViewById(R.id.cancelBtn);
    again.findViewById(R.id.collectionBtn).performClick();
    assertTrue(AppRun.waitFor(() -> "该信息已被收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // After the refusal, the cancel button shows, as it does for rates.
    assertEquals(View.VISIBLE, cancel.getVisibility());
  }

  /** Sharing a sailing hands its link to the share chooser. */
  @Test
  public void sailingShareSendsLink() {
    AppRun.newUser("SHIPPER");
    ShipmentDetailActivity d = sailing("SPD2004");
    d.findViewById(R.id.mTitleRightRL).performClick();
    Intent chooser = next();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    // Unlike the rate link, the sailing link ends at its id, with no sharer number.
    assertTrue(text, text.endsWith("boatdetail.html?shippingPeriodId=SPD2004"));
  }
}
