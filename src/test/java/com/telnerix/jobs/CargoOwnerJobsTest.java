/*
 * Drives the cargo owner's screens under Robolectric against a backend that each test waits for
 * before it starts. Each test makes a fresh shipper with AppRun.newUser and seeds server data
 * through AppRun.post: shipments, quotes in the name of the SA001 employee, and bookings. It then
 * launches one activity, clicks its views and checks the next started intent, a toast, the texts
 * on screen or the server's own record read back with AppRun.call. The helpers at the bottom carry
 * the shared steps. rowsOf and textsWhen wait for loaded content and lay it out so row views
 * exist. pickPort plays the port-list round trip by hand, including handing the result back.
 */
package com.telnerix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.DeliverGoodsActivity;
import com.telnerix.activity.EntrustDetailActivity;
import com.telnerix.activity.EntrustHistoryActivity;
import com.telnerix.activity.FindFreightAgentActivity;
import com.telnerix.activity.FreightAgentDetailActivity;
import com.telnerix.activity.GoodsDescriptionActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.MyEntrustActivity;
import com.telnerix.activity.MyEntrustDetailActivity;
import com.telnerix.activity.PortListActivity;
import com.telnerix.activity.QuoteListActivity;
import com.telnerix.activity.SeeQuoteActivity;
import com.telnerix.activity.WaitingOrdersActivity;
import com.telnerix.entities.User;
import com.telnerix.utils.PhoneUtil;
import com.telnerix.widget.ItemClear;
import com.telnerix.widget.pull.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cargo owner publishes a shipment, weighs the agents' quotes, finds agents and reads bookings. */
@RunWith(RobolectricTestRunner.class)
public class CargoOwnerJobsTest {

  @After
  public void settle() {
    AppRun.settle();
  }

  /**
   * Read only by quote(), which sends it as the quoting uid next to agentCode SA001, so quotes
   * come from that company.
   */
  private static final String AGENT_UID = "10002"; // seeded agent employee of SA001

  /**
   * Every test talks to the server, so each one first blocks until AppRun reports the backend
   * ready.
   */
  @Before
  public void backend() throws Exception {
    AppRun.awaitBackend();
  }

  /** Sender, contact, ports picked from the port list and the date go on to the cargo description. */
  @Test
  public void deliverGoodsPassesTheFormToTheCargoStep() {
    // newUser signs in a fresh shipper, so the contact phone the form fills in is this user's
    // mobile.
    User me = AppRun.newUser("SHIPPER");
    Intent next = shadowOf(submitDeliverForm()).getNextStartedActivity();
    assertEquals(GoodsDescriptionActivity.class.getName(), next.getComponent().getClassName());
    // The expected chain joins start port, end port, sender, phone and date with dashes. pickPort
    // turns the searches SHANGHAI and HAMBURG into the codes CNSHA and DEHAM. The date is
    // PhoneUtil.getDay(1), the one the form offers, because submitDeliverForm never sets a date.
    assertEquals("CNSHA-DEHAM-Acme Trading-" + me.getMobile() + "-" + PhoneUtil.getDay(1),
        next.getStringExtra("startPort") + "-" + next.getStringExtra("endPort") + "-" + next.getStringExtra("consigner")
            + "-" + next.getStringExtra("contactTel") + "-" + next.getStringExtra("date"));
  }

  /** A missing field or a past date is refused with a toast and the form stays. */
  @Test
  public void deliverGoodsRefusesMissingFieldsAndPastDates() {
    AppRun.newUser("SHIPPER");
    DeliverGoodsActivity deliver = AppRun.launch(DeliverGoodsActivity.class, null);
    // With every field empty, the click must stop at the completeness check.
    deliver.findViewById(R.id.deliverGoodsNextBtn).performClick();
    assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

    ((EditText) deliver.findViewById(R.id.goodsSenderEt)).setText("Acme");
    ((EditText) deliver.findViewById(R.id.contactEt)).setText("Wang");
    ((ItemClear) deliver.findViewById(R.id.departureTv)).setText("CNSHA");
    ((ItemClear) deliver.findViewById(R.id.destinationTv)).setText("DEHAM");
    ((ItemClear) deliver.findViewById(R.id.setDateTv)).setText("2020-01-01");
    // The ports and a past date are written straight into the ItemClear fields, bypassing the
    // pickers. This leaves the date rule as the only check that can fail.
    deliver.findViewById(R.id.deliverGoodsNextBtn).performClick();
    assertEquals("发货日期必须大于当前时间", ShadowToast.getTextOfLatestToast());
    // No activity was started, which shows the form stayed on screen.
    assertNull(shadowOf(deliver).getNextStartedActivity());
  }

  /** The cargo step loads the cargo types and will not publish without a box count. */
  @Test
  public void goodsDescriptionLoadsCargoTypesAndWantsABoxCount() {
    AppRun.newUser("SHIPPER");
    // The intent carries every field the form step would pass, so the cargo step starts as if it
    // had been reached from the form.
    Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GoodsDescriptionActivity.class)
        .putExtra("consigner", "Acme").putExtra("startPort", "CNSHA").putExtra("endPort", "DEHAM")
        .putExtra("contactName", "Wang").putExtra("contactTel", "139").putExtra("date", PhoneUtil.getDay(1));
    GoodsDescriptionActivity goods = AppRun.launch(GoodsDescriptionActivity.class, in);
    TextView type = goods.findViewById(R.id.goodsTypeTv);
    // Cargo types come from the server. The test waits until the type field shows the
    // general-cargo entry, which proves the list loaded.
    assertTrue(AppRun.waitFor(() -> "普通货物".equals(type.getText().toString()), 5000));

    // No box count was entered, so publishing must be refused and no next screen may start.
    goods.findViewById(R.id.nextStepBtn).performClick();
    assertEquals("请填写货物数量", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(goods).getNextStartedActivity());
  }

  /** With a box count the shipment is published and the waiting page opens. */
  @Test
  public void goodsDescriptionPublishesTheShipment() {
    User me = AppRun.newUser("SHIPPER");
    submitDeliverForm();
    // follow() opens the activity the form started, so the cargo step receives the form's real
    // extras.
    GoodsDescriptionActivity goods = (GoodsDescriptionActivity) AppRun.follow();
    // Waits for the cargo type to load before touching the counters, so publishing is not racing
    // the type request.
    AppRun.waitFor(() -> ((TextView) goods.findViewById(R.id.goodsTypeTv)).length() > 0, 5000);

    // One tap on the 40GP counter's increase button raises that count from 0 to 1. The server row
    // later shows this as gp40Count 1.
    goods.findViewById(R.id.gp40).findViewById(R.id.increase).performClick();
    goods.findViewById(R.id.nextStepBtn).performClick();
    // Publishing finishes the cargo step once the server accepts; only then is the waiting page
    // started.
    assertTrue(AppRun.waitFor(() -> goods.isFinishing(), 5000));
    assertTrue(AppRun.follow() instanceof WaitingOrdersActivity);
    // A fresh user has no other shipments, so the first OFFERED row on page 0 is the one just
    // published.
    JsonObject row = AppRun.call("/app/shipment/list?uid=" + me.getUid() + "&status=OFFERED&page=0")
        .getAsJsonArray("data").get(0).getAsJsonObject();
    assertEquals("Acme Trading CNSHA DEHAM 1", row.get("consigner").getAsString() + " "
        + row.get("startPort").getAsString() + " " + row.get("endPort").getAsString() + " " + row.get("gp40Count").getAsString());
  }

  /** The waiting page leads to the shipment history. */
  @Test
  public void waitingPageOpensTheHistory() {
    AppRun.newUser("SHIPPER");
    WaitingOrdersActivity waiting = AppRun.launch(WaitingOrdersActivity.class, null);
    // The waiting page is checked by its visible text, read from the whole window.
    assertTrue(AppRun.texts(waiting.getWindow().getDecorView()).contains("等待接单"));
    waiting.findViewById(R.id.seeEntrustBtn).performClick();
    assertTrue(AppRun.follow() instanceof EntrustHistoryActivity);
  }

  /** A shipment without quotes sits in the first tab; its row opens the detail without the quote button. */
  @Test
  public void unquotedShipmentIsInTheFirstTab() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    EntrustHistoryActivity history = AppRun.launch(EntrustHistoryActivity.class, null);
    // Passing 1 waits for more than one adapter entry: the header plus at least one shipment.
    ListView rows = rowsOf(history, R.id.pullToRefreshLv, 1);
    assertTrue(AppRun.texts(rows).contains("已报价货代数量:0"));

    // Position 1 is the first shipment, because position 0 is the pull-to-refresh header.
    rows.performItemClick(rows.getChildAt(1), 1, 1);
    Intent detail = shadowOf(history).getNextStartedActivity();
    assertEquals(id, detail.getStringExtra("code"));
    // An unquoted shipment passes not=1 to the detail, which hides the quote button there. The 0
    // is only the fallback used if the extra is missing.
    assertEquals(1, detail.getIntExtra("not", 0));
  }

  /** Once quoted it moves to the 已委托 tab, whose quote icon opens the quote list. */
  @Test
  public void quotedShipmentMovesToTheSecondTab() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    quote(id);
    EntrustHistoryActivity history = AppRun.launch(EntrustHistoryActivity.class, null);
    // A condition that never holds turns waitFor into a plain pause. It lets the first tab's load
    // settle before the tab is switched.
    AppRun.waitFor(() -> false, 500);
    // This icon switches the list to the 已委托 tab, where quoted shipments are listed.
    history.findViewById(R.id.progressingIv).performClick();
    AppRun.waitFor(() -> false, 300);
    ListView rows = rowsOf(history, R.id.pullToRefreshLv, 1);
    assertTrue(AppRun.texts(rows).contains("已报价货代数量:1"));

    // The quote icon sits inside the first data row, so it is found from that row's view rather
    // than the window.
    rows.getChildAt(1).findViewById(R.id.statusIv).performClick();
    Intent list = shadowOf(history).getNextStartedActivity();
    assertEquals(QuoteListActivity.class.getName(), list.getComponent().getClassName());
    assertEquals(id, list.getStringExtra("code"));
  }

  /** The detail shows the shipment and its 查看报价 button opens the quote list with the box counts. */
  @Test
  public void shipmentDetailShowsTheCargoAndOpensQuotes() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    EntrustDetailActivity detail = AppRun.launch(EntrustDetailActivity.class,
        new Intent().putExtra("code", id));
    // textsWhen waits until the seeded cargo description appears, which means the detail request
    // has been drawn.
    List<String> texts = textsWhen(detail, "toys");
    assertTrue(texts.containsAll(List.of("CNSHA", "DEHAM", "Acme", "普通货物", "2030-01-01")));

    detail.findViewById(R.id.seeQuoteBtn).performClick();
    Intent list = shadowOf(detail).getNextStartedActivity();
    // The seeded shipment has 2×20GP and 1×40HQ, so the list is opened with the counts "2" and "1"
    // as string extras.
    assertEquals(id + " 2 1", list.getStringExtra("code") + " " + list.getStringExtra("20gp") + " " + list.getStringExtra("40hq"));
  }

  /** The quote list shows each agent's prices; a row opens that quote. */
  @Test
  public void quoteListShowsQuotesAndOpensOne() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    String quoteId = quote(id);
    // quoteListIntent supplies the same box counts the detail screen would pass.
    QuoteListActivity list = AppRun.launch(QuoteListActivity.class, quoteListIntent(id));
    ListView rows = rowsOf(list, R.id.portLv, 1);
    // The prices 100 and 300 and the company name come from the quote() seed.
    assertTrue(AppRun.texts(rows).containsAll(List.of("Haitong Forwarding", "20GP运费单价：100", "40HQ运费单价：300")));

    rows.performItemClick(rows.getChildAt(1), 1, 1);
    Intent see = shadowOf(list).getNextStartedActivity();
    assertEquals(SeeQuoteActivity.class.getName(), see.getComponent().getClassName());
    // The row hands on both the chosen quote's id and its shipment's id.
    assertEquals(quoteId + " " + id, see.getStringExtra("grabQuotedId") + " " + see.getStringExtra("shipmentId"));
  }

  /** The quote shows box prices times counts, the extra costs and the total, to the cent. */
  @Test
  public void quoteDetailShowsPricesCostsAndTotal() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    SeeQuoteActivity see = AppRun.launch(SeeQuoteActivity.class, seeQuoteIntent(id, quote(id)));
    // The test waits for the total first. 2×100 for the 20GPs plus 1×300 for the 40HQ gives
    // 500.0USD.
    List<String> texts = textsWhen(see, "500.0USD");
    assertTrue(texts.containsAll(List.of("20GPx2:", "100USD", "40HQx1:", "300USD", "码头操作费")));

    // A second owner gets a shipment quoted at 99.99 per 20GP. 2×99.99 + 300 = 499.98, and
    // textsWhen fails unless that exact text appears.
    String cents = seedShipment(AppRun.newUser("SHIPPER").getUid());
    textsWhen(AppRun.launch(SeeQuoteActivity.class, seeQuoteIntent(cents, quote(cents, "99.99"))), "499.98USD");
  }

  /** 确认委托 accepts the quote; the server closes the shipment and it shows under 已成交. */
  @Test
  public void acceptingAQuoteClosesTheShipment() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    String quoteId = quote(id);
    AppRun.launch(QuoteListActivity.class, quoteListIntent(id));
    SeeQuoteActivity see = AppRun.launch(SeeQuoteActivity.class, seeQuoteIntent(id, quoteId));
    see.findViewById(R.id.confirmBtn).performClick();
    // Acceptance finishes the quote screen only after the server replies, so the toast and the
    // status are checked after this wait.
    AppRun.waitFor(() -> see.isFinishing(), 5000);
    assertEquals("确认委托成功!", ShadowToast.getTextOfLatestToast());
    JsonObject shipment = AppRun.call("/app/shipment/detail?shipmentId=" + id).getAsJsonObject("data");
    // The server marks the shipment COMPLETED and the accepted quote CHOOSED.
    assertEquals("COMPLETED CHOOSED", shipment.get("status").getAsString() + " " + shipment.get("grabQuotedStatus").getAsString());

    EntrustHistoryActivity history = AppRun.launch(EntrustHistoryActivity.class, null);
    // Pause so the history's first load ends before switching to the 已成交 tab with the done icon.
    AppRun.waitFor(() -> false, 500);
    history.findViewById(R.id.doneIv).performClick();
    AppRun.waitFor(() -> false, 300);
    // A closed shipment's row shows its route as start and end port joined by a dash.
    assertTrue(AppRun.texts(rowsOf(history, R.id.pullToRefreshLv, 1)).contains("CNSHA—DEHAM"));
  }

  /** A second acceptance on a closed shipment is refused. */
  @Test
  public void acceptingOnAClosedShipmentFails() {
    User me = AppRun.newUser("SHIPPER");
    String id = seedShipment(me.getUid());
    String quoteId = quote(id);
    // The quote is accepted directly on the server first, so the shipment is already closed when
    // the screen tries again.
    AppRun.post("/app/shipment/grabquoted/select", "shipmentId", id, "grabQuotedId", quoteId);
    SeeQuoteActivity see = AppRun.launch(SeeQuoteActivity.class, seeQuoteIntent(id, quoteId));
    see.findViewById(R.id.confirmBtn).performClick();
    assertTrue(AppRun.waitFor(() -> "确认委托失败,请重试!".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // On failure the screen stays open for another try.
    assertFalse(see.isFinishing());
  }

  /** The agent search filters by name; a row opens that agent, its phone icon dials it. */
  @Test
  public void findFreightAgentSearchesAndOpensAnAgent() {
    AppRun.newUser("SHIPPER");
    FindFreightAgentActivity find = AppRun.launch(FindFreightAgentActivity.class, null);
    // Waits for the unfiltered list (header plus at least two agents) before searching. This way
    // the later count reflects the search, not the first load.
    rowsOf(find, R.id.freightAgentLv, 2);
    ((EditText) find.findViewById(R.id.clearEt)).setText("宁波");
    find.findViewById(R.id.searchIv).performClick();
    ListView rows = find.<PullToRefreshListView>findViewById(R.id.freightAgentLv).getRefreshableView();
    // A count of 2 is the header plus the one agent matching the search word.
    assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 2, 5000));
    assertTrue(AppRun.texts(rows).contains("宁波远帆物流有限公司"));

    // The row's phone icon starts a dial intent whose data is the agent's number as a tel: URI.
    rows.getChildAt(1).findViewById(R.id.quickConsulationIv).performClick();
    assertEquals("tel:0574-87650001", shadowOf(find).getNextStartedActivity().getDataString());
    rows.performItemClick(rows.getChildAt(1), 1, 1);
    // Tapping the row passes the agent's code, here SA002, to its detail page.
    assertEquals("SA002", shadowOf(find).getNextStartedActivity().getStringExtra("code"));
  }

  /** The agent's page shows its company profile. */
  @Test
  public void freightAgentDetailShowsTheProfile() {
    AppRun.newUser("SHIPPER");
    FreightAgentDetailActivity detail = AppRun.launch(FreightAgentDetailActivity.class, new Intent().putExtra("code", "SA002"));
    // The company name is awaited as the sign that the profile request has been drawn.
    List<String> texts = textsWhen(detail, "宁波远帆物流有限公司");
    assertTrue(texts.containsAll(List.of("张伟", "0574-87650001", "欧洲线、地中海线", "订舱、报关、内装")));
  }

  /** Collect then uncollect an agent; the server keeps the flag and the buttons swap. */
  @Test
  public void collectAndUncollectAnAgent() {
    User me = AppRun.newUser("SHIPPER");
    FreightAgentDetailActivity detail = AppRun.launch(FreightAgentDetailActivity.class, new Intent().putExtra("code", "SA001"));
    View collect = detail.findViewById(R.id.collectionBtn);
    View cancel = detail.findViewById(R.id.cancelBtn);
    collect.performClick();
    // The cancel button becomes visible only after the server confirms the collect. The two
    // buttons swap visibility rather than changing their text.
    assertTrue(AppRun.waitFor(() -> cancel.getVisibility() == View.VISIBLE, 5000));
    assertEquals("已成功收藏", ShadowToast.getTextOfLatestToast());
    // collected() reads the flag back from the server, so the test checks the stored state, not
    // just the buttons.
    assertEquals("true", collected(me));

    cancel.performClick();
    assertTrue(AppRun.waitFor(() -> collect.getVisibility() == View.VISIBLE, 5000));
    assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    assertEquals("false", collected(me));
  }

  /** Logged out, collecting and sharing ask for the login first. */
  @Test
  public void loggedOutCollectAndShareOpenLogin() {
    // RongApp.isLogin is shared static state the screens read; setting it false makes this run as
    // a logged-out visitor.
    RongApp.isLogin = false;
    FreightAgentDetailActivity detail = AppRun.launch(FreightAgentDetailActivity.class, new Intent().putExtra("code", "SA001"));
    detail.findViewById(R.id.collectionBtn).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    // The title bar's right button is the share action, and it also redirects to login.
    detail.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
  }

  /** Sharing hands the app's link to the share chooser. */
  @Test
  public void shareAgentHandsTheLinkToTheChooser() {
    AppRun.newUser("SHIPPER");
    FreightAgentDetailActivity detail = AppRun.launch(FreightAgentDetailActivity.class, new Intent().putExtra("code", "SA001"));
    detail.findViewById(R.id.mTitleRightRL).performClick();
    Intent chooser = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual send intent in EXTRA_INTENT, which carries the share text.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://wap.freightapp.example/html/share/share.html"));
  }

  /** The owner's bookings are listed once; a row opens the booking. */
  @Test
  public void myBookingsListsTheOwnersBookingOnce() {
    User me = AppRun.newUser("SHIPPER");
    // Books one of the seeded rates, SP1002, with this user as both customer and updater.
    book(me.getUid(), "SP1002", "Owner Co");
    MyEntrustActivity mine = AppRun.launch(MyEntrustActivity.class, null);
    ListView rows = rowsOf(mine, R.id.me_entruts_list, 1);
    // Pause after the first rows appear, so a duplicate that arrives later would also be drawn.
    AppRun.waitFor(() -> false, 500);
    List<String> texts = AppRun.texts(mine.getWindow().getDecorView());
    // The company appears exactly once in the whole window; a second row for the same booking
    // would make this 2.
    assertEquals(1, texts.stream().filter("宁波远帆物流有限公司"::equals).count());

    rows.performItemClick(rows.getChildAt(1), 1, 1);
    Intent detail = shadowOf(mine).getNextStartedActivity();
    assertEquals(MyEntrustDetailActivity.class.getName(), detail.getComponent().getClassName());
    // Booking codes are expected to start with BK.
    assertTrue(detail.getStringExtra("BookingCode").startsWith("BK"));
  }

  /** An agent employee's 委托我的 tab lists the bookings made on its company's rates. */
  @Test
  public void agentSeesBookingsAddressedToItsCompany() {
    User owner = AppRun.newUser("SHIPPER");
    // The booking is made on rate SP1001, which this test relies on being a rate of the seeded
    // agent's company. The customer name carries the owner's uid so it cannot be confused with
    // earlier bookings.
    book(owner.getUid(), "SP1001", "Receive Co " + owner.getUid());
    // Switches the session to the seeded agent employee by that user's mobile.
    AppRun.signIn("13800000002");
    MyEntrustActivity mine = AppRun.launch(MyEntrustActivity.class, null);
    mine.findViewById(R.id.radio_entrust_i).performClick();
    AppRun.waitFor(() -> false, 300);
    // The 委托我的 list lives inside FrameEntrust, so the View overload of rowsOf searches from that
    // container.
    ListView rows = rowsOf(mine.findViewById(R.id.FrameEntrust), R.id.pullToRefreshLv, 1);
    rows.performItemClick(rows.getChildAt(1), 1, 1);
    MyEntrustDetailActivity detail = (MyEntrustDetailActivity) AppRun.follow();
    // The owner's unique company name marks the booking as loaded; the detail must also show the
    // port 上海.
    assertTrue(textsWhen(detail, "Receive Co " + owner.getUid()).contains("上海"));
  }

  /** The booking detail shows the booking's ports, customer and boxes. */
  @Test
  public void bookingDetailShowsTheBooking() {
    User me = AppRun.newUser("SHIPPER");
    book(me.getUid(), "SP1002", "Detail Co");
    // With an empty agentCode and selectType SEND, the list holds the bookings this user sent. The
    // fresh user has just one, so row 0 is it.
    String code = AppRun.call("/app/booking/list?uid=" + me.getUid() + "&agentCode=&selectType=SEND&page=0")
        .getAsJsonArray("data").get(0).getAsJsonObject().get("bookingCode").getAsString();
    MyEntrustDetailActivity detail = AppRun.launch(MyEntrustDetailActivity.class, new Intent().putExtra("BookingCode", code));
    List<String> texts = textsWhen(detail, code);
    // The port comes from rate SP1002; the contact Li and the packing count 7 come from book().
    assertTrue(texts.containsAll(List.of("宁波", "Detail Co", "Li", "7")));
  }

  // helpers

  /** Fills the shipment form (Acme Trading, Wang, SHANGHAI to HAMBURG, the date it offers) and sends it on. */
  private DeliverGoodsActivity submitDeliverForm() {
    DeliverGoodsActivity deliver = AppRun.launch(DeliverGoodsActivity.class, null);
    ((EditText) deliver.findViewById(R.id.goodsSenderEt)).setText("Acme Trading");
    ((EditText) deliver.findViewById(R.id.contactEt)).setText("Wang");
    // Each pickPort call fills one port through the real port list, so the form receives the codes
    // the list returns.
    pickPort(deliver, R.id.departureLl, "SHANGHAI");
    pickPort(deliver, R.id.destinationLl, "HAMBURG");
    // Returns without waiting; callers read the started intent or follow it.
    deliver.findViewById(R.id.deliverGoodsNextBtn).performClick();
    return deliver;
  }

  /** Taps the port row, searches the port list for the word and hands its first row back to the caller. */
  private void pickPort(Activity caller, int row, String word) {
    caller.findViewById(row).performClick();
    // The row click starts the port list for a result; that intent is reused below both to launch
    // the list and to route the result back.
    Intent asked = shadowOf(caller).getNextStartedActivity();
    PortListActivity ports = AppRun.launch(PortListActivity.class, asked);
    ((EditText) ports.findViewById(R.id.clearEt)).setText(word);
    ports.findViewById(R.id.searchIv).performClick();
    ListView rows = rowsOf(ports, R.id.portLv, 1);
    // Position 1 is the first search hit past the header.
    rows.performItemClick(rows.getChildAt(1), 1, 1);
    // Robolectric does not deliver results between activities on its own. Passing the port list's
    // result code and intent back makes the caller's onActivityResult fill the field.
    shadowOf(caller).receiveResult(asked, shadowOf(ports).getResultCode(), shadowOf(ports).getResultIntent());
  }

  /** The list inside a pull-to-refresh view, once it shows at least that many rows below its header. */
  private ListView rowsOf(Activity screen, int id, int rows) {
    return rowsOf(screen.getWindow().getDecorView(), id, rows);
  }

  private ListView rowsOf(View root, int id, int rows) {
    // The ListView inside the pull-to-refresh wrapper is the one holding the adapter and the
    // header.
    ListView list = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    // The count must exceed rows because the header takes one adapter position. For example,
    // rows=1 waits for a header plus at least one data row.
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > rows, 5000));
    // Without a layout pass the list creates no child views, so getChildAt would return null.
    AppRun.layOut(list, 480, 800);
    return list;
  }

  /**
   * Waits until the given text shows anywhere in the window, lays it out, then returns every text
   * for containment checks.
   */
  private List<String> textsWhen(Activity screen, String shown) {
    View root = screen.getWindow().getDecorView();
    assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains(shown), 5000));
    AppRun.layOut(root, 480, 800);
    return AppRun.texts(root);
  }

  /** A shipment as the cargo step publishes it: 2×20GP, 1×40HQ, general cargo. */
  private String seedShipment(String uid) {
    // Posts the fields the cargo step publishes: 2×20GP, no 40GP (empty string) and 1×40HQ.
    // quoteListIntent and the total checks depend on these counts.
    AppRun.post("/app/shipment/save", "uid", uid, "consigner", "Acme", "startPort", "CNSHA", "endPort", "DEHAM",
        "contactName", "Wang", "contactTel", "139", "date", "2030-01-01", "validDates", "2", "cargoType", "GC",
        "cargoDesc", "toys", "count", "5", "grossWeight", "100", "volume", "3", "gp20Count", "2", "gp40Count", "",
        "hq40Count", "1");
    // The user is fresh, so the first OFFERED row is this shipment, and its id is returned.
    return AppRun.call("/app/shipment/list?uid=" + uid + "&status=OFFERED&page=0").getAsJsonArray("data").get(0)
        .getAsJsonObject().get("shipmentId").getAsString();
  }

  /** The seeded agent quotes 100 a 20GP, 300 a 40HQ and a flat THC of 50. */
  private String quote(String shipmentId) {
    return quote(shipmentId, "100");
  }

  private String quote(String shipmentId, String gp20Price) {
    // The quote's extra costs are a JSON array holding one THC item priced by BILL: 50 USD × 1 =
    // 50.
    AppRun.post("/app/grabquoted/save", "uid", AGENT_UID, "shipmentId", shipmentId, "agentCode", "SA001",
        "companyName", "Haitong Forwarding", "email", "ht@example.com", "phone", "021-58880001", "currency", "USD",
        "gp20Price", gp20Price, "hq40Price", "300", "expenseItemString",
        "[{\"expenseItemType\":\"THC\",\"computeMethod\":\"BILL\",\"currency\":\"USD\",\"price\":\"50\",\"count\":\"1\",\"totalMoney\":\"50\"}]");
    // Each shipment gets a single quote in these tests, so row 0 of its quote list is the one just
    // saved.
    return AppRun.call("/app/shipment/grabquoted/list?shipmentId=" + shipmentId + "&page=0").getAsJsonArray("data")
        .get(0).getAsJsonObject().get("grabQuotedId").getAsString();
  }

  private Intent quoteListIntent(String id) {
    // The box counts travel as strings under the keys 20gp, 40gp and 40hq, matching the seeded 2,
    // none and 1.
    return new Intent().putExtra("code", id).putExtra("20gp", "2").putExtra("40gp", "").putExtra("40hq", "1");
  }

  private Intent seeQuoteIntent(String id, String quoteId) {
    // Builds on the list intent, adding the quote and shipment ids and the OFFERED status the
    // quote screen expects.
    return quoteListIntent(id).putExtra("grabQuotedId", quoteId).putExtra("shipmentId", id).putExtra("status", "OFFERED");
  }

  private void book(String uid, String rate, String company) {
    // The same uid is both updater and customer, and the customer fields are fixed, so the detail
    // test can look for Li and 7.
    AppRun.post("/app/booking/save", "shippingPriceId", rate, "updateUid", uid, "cusAgentCode", "", "customerUid", uid,
        "cusCompany", company, "cusContactName", "Li", "cusPhone", "139", "packingNum", "7", "grossWeight", "10",
        "volume", "2", "gp20Count", "1", "gp40Count", "", "hq40Count", "", "remarks", "");
  }

  private String collected(User me) {
    // Returns the server's flag as the string true or false, for the owner and agent SA001.
    return AppRun.call("/app/directorshipagent/iscollected?uid=" + me.getUid() + "&code=SA001")
        .getAsJsonObject("data").get("iscollected").getAsString();
  }
}
