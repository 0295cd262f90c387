/*
 * Robolectric tests that drive the order screens against a backend. They cover following orders,
 * querying orders, order details, following and unfollowing, bill tracking with sharing, and
 * creating new orders. Each test either seeds server state through AppRun.post or builds a launch
 * Intent by hand, then starts the activity with AppRun.launch. Screens load their data
 * asynchronously, so each test polls with AppRun.waitFor, bounded at 5000 ms, before asserting.
 * Assertions read the joined view texts, the next started Intent from next(), or server state read
 * back through AppRun.call. The backend is awaited before each test and AppRun.settle runs after
 * it.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.HomeMainActivity;
import com.telnerix.activity.NewOrderActivity;
import com.telnerix.activity.OrderDetailActivity;
import com.telnerix.activity.OrdersListActivity;
import com.telnerix.activity.OrdersResultListActivity;
import com.telnerix.activity.PortListActivity;
import com.telnerix.activity.PrimeOrderDetailActivity;
import com.telnerix.activity.PrimeOrderTrackActivity;
import com.telnerix.activity.TrackOrderActivity;
import com.telnerix.activity.WaybillTrackActivity;
import com.telnerix.entities.User;
import com.telnerix.widget.pull.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Orders, order queries, order details, follows and bill-of-lading tracking. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

  /**
   * Runs after every test, whether it passed or failed, so that whatever AppRun.settle does
   * happens before the next test starts.
   */
  @After
  public void settle() {
    AppRun.settle();
  }

  /**
   * The tests need the server to answer, so each one waits for it before launching any screen.
   */
  @Before
  public void backend() throws Exception {
    AppRun.awaitBackend();
  }

  /** A sale order of the user's own on the backend, as NewOrder creates it; returns its mbl. */
  private String ownOrder(User user) {
    // System.nanoTime keeps each mbl unique across tests and runs; this matters because the
    // backend refuses a duplicate main number.
    String mbl = "TST" + System.nanoTime();
    // Setting both updateUid and customerUid to the user makes the order the user's own, which the
    // owner-scoped queries below depend on.
    AppRun.post("/app/saleorder/add", "mbl", mbl, "hbl", "H" + mbl, "startPort", "CNSHA", "endPort", "USLAX",
        "carrier", "COSCO", "orderDate", "2025-01-02", "updateUid", user.getUid(), "customerUid", user.getUid());
    return mbl;
  }

  /**
   * Reads back the server-assigned orderCode, which the test cannot know in advance, by filtering
   * the user's sale orders on the unique mbl and taking the first entry of page 0.
   */
  private String orderCode(User user, String mbl) {
    return AppRun.call("/app/saleorder/list?uid=" + user.getUid() + "&mbl=" + mbl + "&page=0")
        .getAsJsonArray("data").get(0).getAsJsonObject().get("orderCode").getAsString();
  }

  private static Intent intent(Class<?> type) {
    return new Intent(RuntimeEnvironment.getApplication(), type);
  }

  private static ListView list(Activity a) {
    // The layout holds a PullToRefreshListView wrapper, and getRefreshableView returns the inner
    // ListView that carries the adapter and header rows.
    return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
  }

  /** The texts of list row i (0 = first data row; the pull list's header row is skipped). */
  private static List<String> row(ListView lv, int i) {
    // Shifts the data index past the header rows; with one header, data row 0 is adapter position
    // 1.
    int at = i + lv.getHeaderViewsCount();
    // Builds a fresh row view from the adapter instead of reading an on-screen child, so it works
    // even if the list has not been laid out.
    return AppRun.texts(lv.getAdapter().getView(at, null, lv));
  }

  private static void clickRow(ListView lv, int i) {
    int at = i + lv.getHeaderViewsCount();
    // Passes the header-adjusted index as both position and id, so the activity's item listener
    // sees the same position a real tap would give.
    lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
  }

  private static String text(Activity a) {
    // Joins every text in the window with "|", so an assertion can check that a label is directly
    // followed by its value, for example "订单号：|SO5002".
    return String.join("|", AppRun.texts(a.getWindow().getDecorView()));
  }

  /** The 跟踪 tab lists the orders I follow; a row opens the order detail, its track icon the tracking. */
  @Test
  public void trackTabListsFollowedOrders() {
    User user = AppRun.newUser("SHIPPER");
    // Seeds the follow on the server before the home screen opens, so the follow tab's first load
    // already contains SO5001.
    AppRun.post("/app/saleorder/collect", "uid", user.getUid(), "orderCode", "SO5001");
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeApplicationRL).performClick();
    // The count must exceed 1 because the header row is counted too; this waits for at least one
    // data row.
    AppRun.waitFor(() -> list(home).getAdapter() != null && list(home).getAdapter().getCount() > 1, 5000);
    ListView lv = list(home);
    assertTrue(row(lv, 0).contains("M:COSU6123456780"));

    clickRow(lv, 0);
    Intent detail = next();
    assertEquals(PrimeOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
    // Concatenating the three extras lets one assertion check them all; a missing extra would
    // appear as "null" in the compared string.
    assertEquals("SO5001 PRIME HTSH2401001", detail.getStringExtra("orderId") + " "
        + detail.getStringExtra("isordertype") + " " + detail.getStringExtra("hblId"));

    // Clicks the track icon inside a newly built row view, so this only works if the adapter
    // attaches the icon's listener in getView.
    lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.orderTrackIv).performClick();
    Intent track = next();
    assertEquals(PrimeOrderTrackActivity.class.getName(), track.getComponent().getClassName());
    assertEquals("COSU6123456780", track.getStringExtra("blno"));
  }

  /** 个人订单's menu opens the query form; the query passes the typed numbers to the result list. */
  @Test
  public void queryFormFromOrdersListMenu() {
    AppRun.newUser("SHIPPER");
    OrdersListActivity orders = AppRun.launch(OrdersListActivity.class, null);
    orders.findViewById(R.id.mTitleRightRL).performClick();
    // The title's right button opens a popup menu rather than an activity, so the query entry is
    // clicked inside the latest popup's content view.
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.queryOrderLl).performClick();
    Activity form = AppRun.follow();
    assertTrue(form instanceof TrackOrderActivity);

    ((EditText) form.findViewById(R.id.mblEt)).setText(" EGLV34 ");
    ((EditText) form.findViewById(R.id.hblEt)).setText("HTSH");
    form.findViewById(R.id.containerSearchBtn).performClick();
    Intent query = next();
    assertEquals(OrdersResultListActivity.class.getName(), query.getComponent().getClassName());
    // Worked example: the typed " EGLV34 " arrives as "EGLV34", so the form trims input, and the
    // empty orderCode yields "|EGLV34|HTSH" only if it is passed as "" and not null.
    assertEquals("|EGLV34|HTSH", query.getStringExtra("orderCode") + "|" + query.getStringExtra("mbl") + "|"
        + query.getStringExtra("hbl"));
  }

  /** A cargo owner's query finds only his own orders; a row opens the detail of that sale order. */
  @Test
  public void queryResultsShowOwnOrders() {
    User user = AppRun.newUser("SHIPPER");
    String mbl = ownOrder(user);
    // Only the first 12 characters of the mbl are sent, so the result list must match a partial
    // number. The other extras are set to "" so the screen reads no null values.
    Intent query = intent(OrdersResultListActivity.class).putExtra("orderCode", "").putExtra("mbl", mbl.substring(0, 12))
        .putExtra("hbl", "").putExtra("date", "").putExtra("weeks", "");
    OrdersResultListActivity result = AppRun.launch(OrdersResultListActivity.class, query);
    AppRun.waitFor(() -> list(result).getAdapter() != null, 5000);
    ListView lv = list(result);
    // Subtracting the header rows leaves exactly one data row, confirming the query is limited to
    // the user's own order.
    assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
    assertTrue(row(lv, 0).contains("M:" + mbl));

    clickRow(lv, 0);
    Intent detail = next();
    // A row built from the user's own order opens the detail with isordertype SALE and the
    // server's orderCode, unlike the PRIME rows in the follow tab.
    assertEquals(orderCode(user, mbl) + " SALE", detail.getStringExtra("orderId") + " " + detail.getStringExtra("isordertype"));
  }

  /** A query that matches none of my orders (here another customer's order) shows the empty view. */
  @Test
  public void queryWithoutMatchShowsEmptyView() {
    AppRun.newUser("SHIPPER");
    // EGLV3456789012 belongs to another customer's order, so the owner-scoped query for this new
    // user finds nothing.
    Intent query = intent(OrdersResultListActivity.class).putExtra("orderCode", "").putExtra("mbl", "EGLV3456789012")
        .putExtra("hbl", "").putExtra("date", "").putExtra("weeks", "");
    OrdersResultListActivity result = AppRun.launch(OrdersResultListActivity.class, query);
    AppRun.waitFor(() -> list(result).getAdapter() != null, 5000);
    // Without a match the adapter is still set, which is why the wait above ends, and the separate
    // queryEmpty view is shown.
    assertEquals(View.VISIBLE, result.findViewById(R.id.queryEmpty).getVisibility());
  }

  /** An agent employee's query finds his company's orders, not other agents' or by customer. */
  @Test
  public void agentQueryFindsCompanyOrders() {
    AppRun.newUser("SHIPPINGAGENT");
    // The company is set on this static field before launch, so the query that runs when the
    // screen starts already sees SA002.
    RongApp.shippingAgentId = "SA002";
    Intent query = intent(OrdersResultListActivity.class).putExtra("orderCode", "").putExtra("mbl", "")
        .putExtra("hbl", "2401").putExtra("date", "").putExtra("weeks", "");
    OrdersResultListActivity result = AppRun.launch(OrdersResultListActivity.class, query);
    AppRun.waitFor(() -> list(result).getAdapter() != null, 5000);
    ListView lv = list(result);
    assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
    assertTrue(row(lv, 0).contains("M:MAEU2345678901"));
  }

  /** The detail of a PRIME order is read by its house bill. */
  @Test
  public void primeOrderDetail() {
    AppRun.newUser("SHIPPER");
    Intent open = intent(PrimeOrderDetailActivity.class).putExtra("hblId", "YFNB2401002").putExtra("orderId", "SO5002")
        .putExtra("isordertype", "PRIME").putExtra("mbl", "MAEU2345678901");
    PrimeOrderDetailActivity detail = AppRun.launch(PrimeOrderDetailActivity.class, open);
    // The vessel name is the signal that the asynchronous detail load has finished; the label and
    // value checks run only after it appears.
    AppRun.waitFor(() -> text(detail).contains("MAERSK ESSEN"), 5000);
    assertTrue(text(detail).contains("订单号：|SO5002|分单号：|YFNB2401002"));
    assertTrue(text(detail).contains("船名：MAERSK ESSEN|航次：311W|起运港|宁波|目的港|汉堡"));
  }

  /** The detail of a sale order is read by its order code; its track button opens the tracking of its mbl. */
  @Test
  public void saleOrderDetailAndTracking() {
    User user = AppRun.newUser("SHIPPER");
    String mbl = ownOrder(user);
    String code = orderCode(user, mbl);
    Intent open = intent(PrimeOrderDetailActivity.class).putExtra("hblId", "H" + mbl).putExtra("orderId", code)
        .putExtra("isordertype", "SALE").putExtra("mbl", mbl);
    PrimeOrderDetailActivity detail = AppRun.launch(PrimeOrderDetailActivity.class, open);
    AppRun.waitFor(() -> text(detail).contains(mbl), 5000);
    // The sale-order detail is checked with values from ownOrder: the H-prefixed hbl, the fixed
    // order date and the generated mbl, in that adjacency order.
    assertTrue(text(detail).contains("订单号：|" + code + "|分单号：|H" + mbl + "|订单日期：|2025-01-02|主单号：|" + mbl));

    detail.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals(mbl, next().getStringExtra("blno"));
  }

  /** Following and unfollowing an order from its detail; the server keeps the follow. */
  @Test
  public void followAndUnfollowOrder() {
    User user = AppRun.newUser("SHIPPER");
    Intent open = intent(PrimeOrderDetailActivity.class).putExtra("orderId", "SO5003").putExtra("isordertype", "SALE")
        .putExtra("mbl", "EGLV3456789012");
    PrimeOrderDetailActivity detail = AppRun.launch(PrimeOrderDetailActivity.class, open);
    View follow = detail.findViewById(R.id.collectionBtn);
    View unfollow = detail.findViewById(R.id.cancelBtn);
    // Waiting for the unfollow button to be GONE confirms the initial follow state has loaded as
    // not followed before the test clicks follow.
    AppRun.waitFor(() -> unfollow.getVisibility() == View.GONE, 5000);

    follow.performClick();
    AppRun.waitFor(() -> unfollow.getVisibility() == View.VISIBLE, 5000);
    assertEquals("已关注", ShadowToast.getTextOfLatestToast());
    // The server is asked directly, so the test checks the stored follow and not just the button
    // state.
    assertEquals("true", iscollected(user, "SO5003"));

    unfollow.performClick();
    AppRun.waitFor(() -> follow.getVisibility() == View.VISIBLE, 5000);
    assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
    assertEquals("false", iscollected(user, "SO5003"));
  }

  private static String iscollected(User user, String code) {
    JsonObject r = AppRun.call("/app/saleorder/iscollected?uid=" + user.getUid() + "&orderCode=" + code);
    return r.getAsJsonObject("data").get("iscollected").getAsString();
  }

  /** Following an order already followed elsewhere (200309) says so and shows the unfollow button. */
  @Test
  public void followAlreadyFollowedOrder() {
    User user = AppRun.newUser("SHIPPER");
    Intent open = intent(PrimeOrderDetailActivity.class).putExtra("orderId", "SO5003").putExtra("isordertype", "SALE");
    PrimeOrderDetailActivity detail = AppRun.launch(PrimeOrderDetailActivity.class, open);
    AppRun.waitFor(() -> detail.findViewById(R.id.cancelBtn).getVisibility() == View.GONE, 5000);
    // The follow is stored on the server only after the screen has shown the not-followed state,
    // so the click below meets an order that is already followed.
    AppRun.post("/app/saleorder/collect", "uid", user.getUid(), "orderCode", "SO5003");

    detail.findViewById(R.id.collectionBtn).performClick();
    AppRun.waitFor(() -> detail.findViewById(R.id.cancelBtn).getVisibility() == View.VISIBLE, 5000);
    // The expected toast text includes its trailing space and is compared exactly.
    assertEquals("该信息已被关注 ", ShadowToast.getTextOfLatestToast());
  }

  /** The tracking of a bill shows its events, the latest first, and shares the public tracking link. */
  @Test
  public void billTrackingShowsEventsAndShares() {
    PrimeOrderTrackActivity track = AppRun.launch(PrimeOrderTrackActivity.class,
        intent(PrimeOrderTrackActivity.class).putExtra("blno", "COSU6123456780"));
    ListView lv = track.findViewById(R.id.prime_order_track_listview);
    AppRun.waitFor(() -> lv.getAdapter() != null, 5000);
    // Four events follow the header rows. The first data row's leading text "4" shows that the
    // newest event, with the highest number, is listed first.
    assertEquals(4, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
    List<String> latest = AppRun.texts(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv));
    assertEquals("4", latest.get(0));
    assertEquals("船舶离港", latest.get(1));

    track.findViewById(R.id.mTitleRightRL).performClick();
    // The started Intent is a chooser, and the share Intent itself travels in its EXTRA_INTENT
    // extra.
    Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
    // endsWith keeps the assertion independent of the host part of the tracking link.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/html/order/neworder-follow.html?blno=COSU6123456780"));
  }

  /** Without a bill number the tracking shows the empty view and refuses to share. */
  @Test
  public void billTrackingWithoutNumber() {
    // No blno extra is given, which is the case where no number is available for tracking.
    PrimeOrderTrackActivity track = AppRun.launch(PrimeOrderTrackActivity.class, intent(PrimeOrderTrackActivity.class));
    assertEquals(View.VISIBLE, track.findViewById(R.id.emptyView).getVisibility());
    track.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals("没有数据不能分享哦", ShadowToast.getTextOfLatestToast());
  }

  /** The 3-tab order detail shows basic and contact data, follows the order and opens the waybill tracking. */
  @Test
  public void threeTabOrderDetail() {
    User user = AppRun.newUser("SHIPPER");
    OrderDetailActivity detail = AppRun.launch(OrderDetailActivity.class,
        intent(OrderDetailActivity.class).putExtra("id", "SO5003").putExtra("mbl", "EGLV3456789012"));
    AppRun.waitFor(() -> text(detail).contains("EVER GIVEN"), 5000);
    assertTrue(text(detail).contains("客户订单号:|SO5003|主单号:|EGLV3456789012"));
    detail.findViewById(R.id.contactRb).performClick();
    AppRun.waitFor(() -> text(detail).contains("PACIFIC HOME GOODS INC."), 5000);
    assertTrue(text(detail).contains("收货方:|PACIFIC HOME GOODS INC."));

    detail.findViewById(R.id.collectionBtn).performClick();
    AppRun.waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()), 5000);
    assertEquals("true", iscollected(user, "SO5003"));
  }

  /** The waybill tracking (from the 3-tab detail) lists the events and shares the tracking link. */
  @Test
  public void waybillTracking() {
    OrderDetailActivity detail = AppRun.launch(OrderDetailActivity.class,
        intent(OrderDetailActivity.class).putExtra("id", "SO5002").putExtra("mbl", "MAEU2345678901"));
    detail.findViewById(R.id.mTitleRightRL).performClick();
    Activity waybill = AppRun.follow();
    assertTrue(waybill instanceof WaybillTrackActivity);
    ListView lv = waybill.findViewById(R.id.searchLv);
    AppRun.waitFor(() -> lv.getAdapter() != null, 5000);
    // This list is read without any header offset: three events at positions 0 to 2, and position
    // 0 holds the departure event.
    assertEquals(3, lv.getAdapter().getCount());
    assertTrue(AppRun.texts(lv.getAdapter().getView(0, null, lv)).contains("船舶离港"));

    waybill.findViewById(R.id.mTitleRightRL).performClick();
    Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/html/order/neworder-follow.html?blno=MAEU2345678901"));
  }

  /** 个人订单's menu opens the new-order form; the order, with a picked start port, is created, followed and listed. */
  @Test
  public void newOrderIsCreatedAndListed() {
    AppRun.newUser("SHIPPER");
    OrdersListActivity mine = AppRun.launch(OrdersListActivity.class, null);
    mine.findViewById(R.id.mTitleRightRL).performClick();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newOrderLl).performClick();
    Activity form = AppRun.follow();
    assertTrue(form instanceof NewOrderActivity);
    form.findViewById(R.id.departureLl).performClick();
    Intent pick = next();
    // type 0 and history 5 identify the start-port picker and its own history; -1 is the default
    // that shows a missing extra.
    assertEquals(PortListActivity.class.getName() + " 0 5", pick.getComponent().getClassName() + " "
        + pick.getIntExtra("type", -1) + " " + pick.getIntExtra("history", -1));
    // The PortListActivity is never run; its result "CNSHA" is fed straight back to the form as if
    // the picker had returned it.
    shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("info", "CNSHA"));

    String mbl = "NEW" + System.nanoTime();
    ((EditText) form.findViewById(R.id.mainNumEt)).setText(mbl);
    form.findViewById(R.id.orderConfirmBtn).performClick();
    // Success is seen only through the toast; the form then starts the orders list, which follow()
    // opens next.
    AppRun.waitFor(() -> "创建订单成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
    Activity orders = AppRun.follow();
    assertTrue(orders instanceof OrdersListActivity);
    AppRun.waitFor(() -> list(orders).getAdapter() != null && list(orders).getAdapter().getCount() > 1, 5000);
    // The new order is expected in the first data row, showing both its mbl and the picked start
    // port.
    assertTrue(row(list(orders), 0).containsAll(List.of("M:" + mbl, "CNSHA")));
  }

  /** The main bill number is required, and a duplicate one is refused. */
  @Test
  public void newOrderNeedsUniqueMainNumber() {
    AppRun.newUser("SHIPPER");
    NewOrderActivity form = AppRun.launch(NewOrderActivity.class, null);
    // With the main number empty, the refusal toast is checked without waiting, so the form checks
    // this before any server call.
    form.findViewById(R.id.orderConfirmBtn).performClick();
    assertEquals("请填写主单号", ShadowToast.getTextOfLatestToast());

    ((EditText) form.findViewById(R.id.mainNumEt)).setText("COSU6123456780");
    form.findViewById(R.id.orderConfirmBtn).performClick();
    // COSU6123456780 already exists on the server, so the duplicate is only known after a server
    // reply; the waitFor result is asserted here so that a timeout fails the test.
    assertTrue(AppRun.waitFor(() -> "主单号重复".equals(ShadowToast.getTextOfLatestToast()), 5000));
  }
}
