/*
 * Robolectric tests that drive a freight agent's screens against a backend reached through AppRun:
 * test data is set up with direct server calls, screens are launched with hand-built intents, and
 * each result is checked in the views and again by querying the server. The helpers chain
 * together: publish creates a shipment for a fresh owner, employee creates an agent that joins a
 * company and signs the app in as it, and detail, quoteForm and owner open a screen and wait until
 * its data has loaded. Activities are launched one at a time, so where one screen starts another
 * the test takes the intent with next, and passes results back itself with receiveResult. Sign-in
 * state sits in static RongApp fields and the screens act for the user most recently created or
 * signed in, so the order of calls within a test decides who is acting.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.text;
import static com.telnerix.AppRun.toasted;
import static com.telnerix.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.CompanyQueryActivity;
import com.telnerix.activity.CostTypeListActivity;
import com.telnerix.activity.EmployeeEnterActivity;
import com.telnerix.activity.FillMyCompanyInfoActivity;
import com.telnerix.activity.FindFreightOwnerActivity;
import com.telnerix.activity.FreightOwnerDetailActivity;
import com.telnerix.activity.GrabGoodsActivity;
import com.telnerix.activity.GrabGoodsDetailActivity;
import com.telnerix.activity.IncidentalsActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.SeeQuoteActivity;
import com.telnerix.entities.User;
import com.telnerix.widget.pull.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A freight agent grabs shipments and quotes on them, finds cargo owners and joins a company. */
@RunWith(RobolectricTestRunner.class)
public class FreightAgentJobsTest {

  /**
   * Called after every test, pass or fail, so whatever AppRun.settle finishes off does not spill
   * into the next test.
   */
  @After
  public void settle() {
    AppRun.settle();
  }

  /**
   * Every test posts to or reads from the server, so each one first waits on AppRun.awaitBackend.
   */
  @Before
  public void backend() throws Exception {
    AppRun.awaitBackend();
  }

  /** A fresh cargo owner publishes a shipment (2×20GP, 1×40HQ); returns its id. */
  private String publish(String desc) {
    // A new owner per call means the owner's list holds only this shipment, which is why the
    // lookup below can take element 0.
    User owner = AppRun.newUser("SHIPPER");
    // The box fields give 2 twenty-foot and 1 high-cube container with the forty-foot count left
    // empty; quoteForm, the count assertions and the hidden forty-foot row elsewhere depend on
    // these values.
    AppRun.post("/app/shipment/save", "uid", owner.getUid(), "consigner", "货主" + desc, "startPort", "SHANGHAI",
        "endPort", "LOS ANGELES", "contactName", "王芳", "contactTel", "13800000001", "date", "2030-01-10",
        "validDates", "2", "cargoType", "GC", "cargoDesc", desc, "count", "5", "grossWeight", "1200",
        "volume", "30", "gp20Count", "2", "gp40Count", "", "hq40Count", "1");
    // The reply of the save call is not used; the new id is read back from the owner's OFFERED
    // list, page 0.
    JsonObject list = AppRun.call("/app/shipment/list?uid=" + owner.getUid() + "&status=OFFERED&page=0");
    return list.getAsJsonArray("data").get(0).getAsJsonObject().get("shipmentId").getAsString();
  }

  /** A fresh agent that joined company SA001 with its invite code; the app is signed in as it. */
  private User employee() {
    // Joining by invite code makes the agent an employee at once, so callers can quote without an
    // approval step.
    User u = AppRun.newUser("SHIPPINGAGENT");
    AppRun.post("/app/employeeapply/becomeemployee", "mobile", u.getMobile(), "inviteCode", "HT8888");
    return AppRun.signIn(u.getMobile());
  }

  /**
   * Unwraps the "data" array of a server reply, the key under which the list endpoints used here
   * return their rows.
   */
  private JsonArray data(String pathAndQuery) {
    return AppRun.call(pathAndQuery).getAsJsonArray("data");
  }

  private ListView list(Activity a, int id) {
    // The layout holds the pull-to-refresh wrapper, so the inner ListView has to be taken out
    // before rows can be read or clicked.
    return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
  }

  private boolean rowsLoaded(ListView lv) {
    // The count must exceed 1 because the header at position 0 is counted too, so this needs at
    // least one data row; a non-zero child count also requires that rows have been laid out, since
    // row and tap read child views.
    return lv.getAdapter() != null && lv.getAdapter().getCount() > 1 && lv.getChildCount() > 0;
  }

  /** The row view at a list position (position 0 is the pull header, so data row i is at i + 1). */
  private View row(ListView lv, int position) {
    // ListView keeps child views only for visible rows, so the adapter position is shifted by the
    // first visible position; with the list scrolled to the top, data row 1 is child 1.
    return lv.getChildAt(position - lv.getFirstVisiblePosition());
  }

  private void tap(ListView lv, int position) {
    // The row view, its position and the position again as the id are passed as a real tap would
    // deliver them to the item click listener.
    lv.performItemClick(row(lv, position), position, position);
  }

  private Intent next(Activity a) {
    // Robolectric hands out each started intent once, so a second call returns the next intent
    // started after it, not the same one again.
    return shadowOf(a).getNextStartedActivity();
  }

  /** The goods detail as a 未抢 row opens it (grab mode), once the shipment has loaded. */
  private GrabGoodsDetailActivity detail(String id) {
    // The intent is built as a 未抢 row builds it: the shipment id under "code" and "not" set to 1.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrabGoodsDetailActivity.class);
    intent.putExtra("code", id);
    intent.putExtra("not", 1);
    GrabGoodsDetailActivity d = AppRun.launch(GrabGoodsDetailActivity.class, intent);
    // The description view fills only after the shipment is fetched, so non-empty text marks the
    // screen as ready for clicks and reads.
    AppRun.waitFor(() -> text(d, R.id.goodsDescriptionTv).length() > 0, 5000);
    return d;
  }

  /** 抢订单 lists the open shipment under 未抢 and the quoted one under 抢单中; a row opens its detail. */
  @Test
  public void grabTabsListShipmentsByState() {
    // The open shipment is published first and is expected as the first 未抢 row below.
    String open = publish("J66 家具");
    String quoted = publish("J66 灯具");
    User agent = employee();
    // Quoting on the second shipment is what puts it under 抢单中, while the first stays unquoted
    // under 未抢.
    AppRun.post("/app/grabquoted/save", "uid", agent.getUid(), "shipmentId", quoted, "agentCode", "SA001",
        "companyName", "海通", "email", "a@b.cn", "phone", "021", "currency", "USD", "gp20Price", "100", "hq40Price", "200");
    GrabGoodsActivity grab = AppRun.launch(GrabGoodsActivity.class, null);
    ListView lv = list(grab, R.id.pullToRefreshLv);
    // Rows come from the server, so the test waits for data rows before tapping position 1, the
    // first data row.
    AppRun.waitFor(() -> rowsLoaded(lv), 5000);
    tap(lv, 1);
    Intent row = next(grab);
    assertEquals(GrabGoodsDetailActivity.class.getName(), row.getComponent().getClassName());
    assertEquals(open, row.getStringExtra("code"));

    // After the tab switch the list view is looked up again rather than reusing lv, both in the
    // wait and for the tap.
    grab.findViewById(R.id.ingIv).performClick();
    AppRun.waitFor(() -> rowsLoaded(list(grab, R.id.pullToRefreshLv)), 5000);
    ListView ing = list(grab, R.id.pullToRefreshLv);
    tap(ing, 1);
    // This call returns the second tap's intent because the first one was already taken.
    assertEquals(quoted, next(grab).getStringExtra("code"));
  }

  /** Once the owner picks the agent's quote, the shipment shows under 已成交 with the 已中标 mark. */
  @Test
  public void wonQuoteMovesToDoneTab() {
    String id = publish("J66 茶叶");
    User agent = employee();
    AppRun.post("/app/grabquoted/save", "uid", agent.getUid(), "shipmentId", id, "agentCode", "SA001",
        "companyName", "海通", "email", "a@b.cn", "phone", "021", "currency", "USD", "gp20Price", "100", "hq40Price", "200");
    // The quote id is read from the agent's OFFERED quotes, and the fresh agent has this one quote
    // only.
    String qid = data("/app/grabquoted/list?uid=" + agent.getUid() + "&status=OFFERED&page=0")
        .get(0).getAsJsonObject().get("grabQuotedId").getAsString();
    // Acting as the owner, selecting this quote makes it the won quote that the 已成交 tab shows.
    AppRun.post("/app/shipment/grabquoted/select", "shipmentId", id, "grabQuotedId", qid);
    GrabGoodsActivity grab = AppRun.launch(GrabGoodsActivity.class, null);
    grab.findViewById(R.id.doneIv).performClick();
    AppRun.waitFor(() -> rowsLoaded(list(grab, R.id.pullToRefreshLv)), 5000);
    View row = row(list(grab, R.id.pullToRefreshLv), 1);
    ImageView mark = row.findViewById(R.id.statusIv);
    // The status icon is compared by the drawable resource it was created from, which
    // Robolectric's shadow records.
    assertEquals(R.drawable.iv_yizhongbiao_00, shadowOf(mark.getDrawable()).getCreatedFromResId());
    // One agent quoted on this shipment, so the row's quote count reads 1.
    assertTrue(AppRun.texts(row).contains("已报价货代数量:1"));
  }

  /** The goods detail shows the shipment's ports, counts, sender and description. */
  @Test
  public void goodsDetailShowsShipment() {
    String id = publish("J67 陶瓷");
    // A fresh agent with no company is enough to open and read the detail.
    AppRun.newUser("SHIPPINGAGENT");
    GrabGoodsDetailActivity d = detail(id);
    List<String> texts = AppRun.texts(d.getWindow().getDecorView());
    // Port and sender are looked for among all texts on the screen, the sender being "货主" plus the
    // description as publish sets it.
    assertTrue(texts.contains("LOS ANGELES"));
    assertTrue(texts.contains("货主J67 陶瓷"));
    assertEquals("J67 陶瓷", text(d, R.id.goodsDescriptionTv));
  }

  /** 抢单 opens the quote form with the shipment's counts; an agent without a company is sent to 员工入驻. */
  @Test
  public void grabOpensQuoteFormOrEmployeeEnter() {
    String id = publish("J68 玩具");
    // The returned user is not needed; the call matters because it signs the app in as an
    // employee.
    employee();
    GrabGoodsDetailActivity d = detail(id);
    d.findViewById(R.id.doGrabBtn).performClick();
    Intent form = next(d);
    assertEquals(FillMyCompanyInfoActivity.class.getName(), form.getComponent().getClassName());
    // The counts are carried over from the shipment publish creates, 2 twenty-foot boxes and 1
    // high-cube box.
    assertEquals("2", form.getStringExtra("gp20"));
    assertEquals("1", form.getStringExtra("hq40"));

    // A second fresh agent, joined to no company, takes over before the same shipment's detail is
    // opened again.
    AppRun.newUser("SHIPPINGAGENT");
    GrabGoodsDetailActivity d2 = detail(id);
    d2.findViewById(R.id.doGrabBtn).performClick();
    assertEquals(EmployeeEnterActivity.class.getName(), next(d2).getComponent().getClassName());
  }

  /** From 抢单中, the detail's 查看报价 and the row's quote icon both open my quote. */
  @Test
  public void quotedShipmentOpensMyQuote() {
    String id = publish("J68 鞋子");
    User agent = employee();
    AppRun.post("/app/grabquoted/save", "uid", agent.getUid(), "shipmentId", id, "agentCode", "SA001",
        "companyName", "海通J68", "email", "a@b.cn", "phone", "021", "currency", "USD", "gp20Price", "100", "hq40Price", "200");
    GrabGoodsActivity grab = AppRun.launch(GrabGoodsActivity.class, null);
    grab.findViewById(R.id.ingIv).performClick();
    AppRun.waitFor(() -> rowsLoaded(list(grab, R.id.pullToRefreshLv)), 5000);
    ListView ing = list(grab, R.id.pullToRefreshLv);
    // The status icon in a 抢单中 row is clickable by itself and starts the quote screen without
    // opening the detail.
    row(ing, 1).findViewById(R.id.statusIv).performClick();
    Intent icon = next(grab);
    assertEquals(SeeQuoteActivity.class.getName(), icon.getComponent().getClassName());
    tap(ing, 1);
    // The tap's intent is launched through AppRun.follow, and the text wait makes sure the
    // shipment has loaded before the button label is read.
    GrabGoodsDetailActivity d = (GrabGoodsDetailActivity) AppRun.follow();
    AppRun.waitFor(() -> text(d, R.id.goodsDescriptionTv).length() > 0, 5000);
    // For a shipment the agent has already quoted, the grab button carries 查看报价 instead of
    // starting a new quote.
    assertEquals("查看报价", text(d, R.id.doGrabBtn));
    d.findViewById(R.id.doGrabBtn).performClick();
    Intent see = next(d);
    // Both routes must point at the same quote, and the detail also passes the shipment's
    // twenty-foot count, 2.
    assertEquals(icon.getStringExtra("grabQuotedId"), see.getStringExtra("grabQuotedId"));
    assertEquals("2", see.getStringExtra("20gp"));
    SeeQuoteActivity quote = AppRun.launch(SeeQuoteActivity.class, see);
    AppRun.waitFor(() -> "海通J68".equals(text(quote, R.id.companyNameTv)), 5000);
    // The total comes from the saved prices: 2 × 100 for the twenty-foot boxes plus 1 × 200 for
    // the high-cube box gives 400.0 in USD.
    assertEquals("400.0USD", text(quote, R.id.countPriceTv));
  }

  /**
   * Opens the quote form with extras shaped like those the grab button sends for a shipment made
   * by publish; the forty-foot extra is empty.
   */
  private FillMyCompanyInfoActivity quoteForm(String id) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillMyCompanyInfoActivity.class);
    intent.putExtra("code", id);
    intent.putExtra("gp20", "2");
    intent.putExtra("gp40", "");
    intent.putExtra("hq40", "1");
    intent.putExtra("count", "5");
    intent.putExtra("grossWeight", "1200");
    intent.putExtra("volume", "30");
    FillMyCompanyInfoActivity f = AppRun.launch(FillMyCompanyInfoActivity.class, intent);
    Spinner currency = f.findViewById(R.id.spi_currency);
    // The currency spinner gets its adapter only after launch, so a non-null adapter marks the
    // form as ready to fill.
    AppRun.waitFor(() -> currency.getAdapter() != null, 5000);
    return f;
  }

  /** The quote form totals the box prices and submits the quote, which the server stores. */
  @Test
  public void quoteFormCalculatesAndSubmits() {
    String id = publish("J69 服装");
    User agent = employee();
    FillMyCompanyInfoActivity f = quoteForm(id);
    type(f, R.id.companyNameEt, "海通国际");
    type(f, R.id.companyEmailEt, "quote@haitong.cn");
    type(f, R.id.gp20PriceEt, "100");
    type(f, R.id.hq40PriceEt, "300");
    // Calculating multiplies count by price per box type: 2 × 100 + 1 × 300 = 500, shown in USD as
    // the currency spinner starts.
    f.findViewById(R.id.calculateCostIv).performClick();
    assertEquals("运费合计: 500USD", text(f, R.id.freightCostTv));
    // No forty-foot count was passed, so the form hides that price row.
    assertFalse(f.findViewById(R.id.gp40Ll).isShown());
    f.findViewById(R.id.confirmBtn).performClick();
    // The form finishes once the submit has gone through, so the wait ends there before the toast
    // and the server are checked.
    AppRun.waitFor(() -> f.isFinishing(), 5000);
    assertEquals("恭喜您,抢单成功", ShadowToast.getTextOfLatestToast());
    JsonArray mine = data("/app/grabquoted/list?uid=" + agent.getUid() + "&status=OFFERED&page=0");
    assertEquals(id, mine.get(0).getAsJsonObject().get("shipmentId").getAsString());
    // The stored quote is fetched by its id to confirm that the company name typed into the form
    // was saved.
    JsonObject quote = AppRun.call("/app/grabquoted/detail?grabQuotedId="
        + mine.get(0).getAsJsonObject().get("grabQuotedId").getAsString()).getAsJsonObject("data");
    assertEquals("海通国际", quote.get("grabCompanyName").getAsString());
  }

  /** A quote sent after the owner closed the shipment is refused with 您下手晚了. */
  @Test
  public void lateQuoteIsRefused() {
    String id = publish("J69 纸品");
    // A rival employee quotes first so that the owner has a quote to select.
    User rival = employee();
    AppRun.post("/app/grabquoted/save", "uid", rival.getUid(), "shipmentId", id, "agentCode", "SA001",
        "companyName", "对手", "email", "a@b.cn", "phone", "021", "currency", "USD", "gp20Price", "90", "hq40Price", "190");
    String qid = data("/app/grabquoted/list?uid=" + rival.getUid() + "&status=OFFERED&page=0")
        .get(0).getAsJsonObject().get("grabQuotedId").getAsString();
    // A second employee is signed in; its quote is the late one.
    employee();
    // The form is opened while the shipment is still open, and only then does the owner close it
    // by selecting the rival's quote, so the refusal has to come from the server on submit.
    FillMyCompanyInfoActivity f = quoteForm(id);
    AppRun.post("/app/shipment/grabquoted/select", "shipmentId", id, "grabQuotedId", qid);
    type(f, R.id.companyNameEt, "海通国际");
    type(f, R.id.companyEmailEt, "quote@haitong.cn");
    type(f, R.id.gp20PriceEt, "100");
    type(f, R.id.hq40PriceEt, "300");
    f.findViewById(R.id.confirmBtn).performClick();
    AppRun.waitFor(() -> f.isFinishing(), 5000);
    assertEquals("您下手晚了,该单已被人抢走啦", ShadowToast.getTextOfLatestToast());
    // The shipment still has exactly one quote, the rival's, so the late quote was not stored.
    assertEquals(1, AppRun.call("/app/shipment/grabquoted/list?shipmentId=" + id + "&page=0").getAsJsonArray("data").size());
  }

  /** A wrong e-mail or a missing box price stops the quote before it is sent. */
  @Test
  public void quoteFormChecksInput() {
    String id = publish("J69 五金");
    employee();
    FillMyCompanyInfoActivity f = quoteForm(id);
    type(f, R.id.companyNameEt, "海通国际");
    // The e-mail is checked before the prices: with a bad address and no prices at all, the toast
    // names the e-mail.
    type(f, R.id.companyEmailEt, "not-an-email");
    f.findViewById(R.id.confirmBtn).performClick();
    assertEquals("请填写正确的邮箱", ShadowToast.getTextOfLatestToast());
    type(f, R.id.companyEmailEt, "quote@haitong.cn");
    type(f, R.id.gp20PriceEt, "100");
    // Now the e-mail is valid but the high-cube price is empty although the shipment has one such
    // box, so the price check stops the submit.
    f.findViewById(R.id.confirmBtn).performClick();
    assertEquals("请填写单价", ShadowToast.getTextOfLatestToast());
    // The condition never holds, so this only lets 300 ms pass in case a request had been sent.
    AppRun.waitFor(() -> false, 300);
    assertFalse(f.isFinishing());
    // No quote reached the server for this shipment.
    assertEquals(0, AppRun.call("/app/shipment/grabquoted/list?shipmentId=" + id + "&page=0").getAsJsonArray("data").size());
  }

  /** An extra charge priced per box is picked, returned to the quote form and sent with the quote. */
  @Test
  public void extraChargeIsAddedToQuote() {
    String id = publish("J70 机械");
    User agent = employee();
    FillMyCompanyInfoActivity f = quoteForm(id);
    // The add-charge icon starts the charge screen; its intent is launched by hand and is also the
    // request later used to return the result to the form.
    f.findViewById(R.id.costIncreaseIv).performClick();
    Intent toIncidentals = next(f);
    IncidentalsActivity inc = AppRun.launch(IncidentalsActivity.class, toIncidentals);
    Spinner unit = inc.findViewById(R.id.spi_unit);
    AppRun.waitFor(() -> unit.getAdapter() != null
        && ((Spinner) inc.findViewById(R.id.spi_currency)).getAdapter() != null, 5000);
    AppRun.waitFor(() -> false, 200); // the unit spinner reports its first item, 按箱

    // Choosing the charge type goes through a separate list screen, launched from the intent the
    // charge screen started.
    inc.findViewById(R.id.Linear_Cost).performClick();
    CostTypeListActivity picker = AppRun.launch(CostTypeListActivity.class, next(inc));
    // Tapping search loads the charge types before the first data row is tapped.
    picker.findViewById(R.id.searchIv).performClick();
    ListView types = list(picker, R.id.portLv);
    AppRun.waitFor(() -> rowsLoaded(types), 5000);
    tap(types, 1);
    // The screens run one by one, so the picker's result code and intent are handed back to the
    // charge screen by hand.
    shadowOf(inc).receiveResult(new Intent(inc, CostTypeListActivity.class), shadowOf(picker).getResultCode(),
        shadowOf(picker).getResultIntent());
    // The picked type shows its display name here, while the stored quote records it as THC.
    assertEquals("码头操作费", text(inc, R.id.tv_cost));

    type(inc, R.id.et_price_20gp, "50");
    type(inc, R.id.et_price_40hq, "80");
    // Per-box totals multiply the shipment's counts: 50 × 2 = 100.0 for twenty-foot, and 80 × 1
    // for the one high-cube box.
    assertEquals("100.0", text(inc, R.id.tv_money_20gp));
    assertEquals("40HQx1", text(inc, R.id.tv_box_40hq));
    inc.findViewById(R.id.confirmBtn).performClick();
    // A per-box charge is returned with result code 3, which is passed on unchanged to the form.
    assertEquals(3, shadowOf(inc).getResultCode());
    shadowOf(f).receiveResult(toIncidentals, 3, shadowOf(inc).getResultIntent());

    type(f, R.id.companyNameEt, "海通国际");
    type(f, R.id.companyEmailEt, "quote@haitong.cn");
    type(f, R.id.gp20PriceEt, "100");
    type(f, R.id.hq40PriceEt, "300");
    f.findViewById(R.id.confirmBtn).performClick();
    AppRun.waitFor(() -> f.isFinishing(), 5000);
    String qid = data("/app/grabquoted/list?uid=" + agent.getUid() + "&status=OFFERED&page=0")
        .get(0).getAsJsonObject().get("grabQuotedId").getAsString();
    JsonObject cost = AppRun.call("/app/grabquoted/detail?grabQuotedId=" + qid).getAsJsonObject("data")
        .getAsJsonArray("expenseItems").get(0).getAsJsonObject();
    assertEquals("THC", cost.get("expenseItemType").getAsString());
    // The charge total adds both box types, 100 + 80 = 180, compared with a 0.01 tolerance because
    // it is read as a float.
    assertEquals(180f, cost.get("totalMoney").getAsFloat(), 0.01);
  }

  /** A charge priced per bill shows only the one price field and is totalled by currency in the form. */
  @Test
  public void perBillChargeIsTotalled() {
    String id = publish("J70 电器");
    employee();
    FillMyCompanyInfoActivity f = quoteForm(id);
    f.findViewById(R.id.costIncreaseIv).performClick();
    Intent toIncidentals = next(f);
    IncidentalsActivity inc = AppRun.launch(IncidentalsActivity.class, toIncidentals);
    Spinner unit = inc.findViewById(R.id.spi_unit);
    AppRun.waitFor(() -> unit.getAdapter() != null
        && ((Spinner) inc.findViewById(R.id.spi_currency)).getAdapter() != null, 5000);
    // Index 1 of the unit spinner switches the charge from per box to per bill, which swaps the
    // box price fields for a single price field.
    unit.setSelection(1);
    AppRun.waitFor(() -> inc.findViewById(R.id.et_number_price).isShown(), 2000);
    assertFalse(inc.findViewById(R.id.et_price_20gp).isShown());
    type(inc, R.id.et_number_price, "30");
    // A per-bill charge is not multiplied by box counts, so 30 stays 30.0.
    assertEquals("30.0", text(inc, R.id.tv_number_money));
    inc.findViewById(R.id.confirmBtn).performClick();
    // A per-bill charge comes back with result code 4, not the 3 of a per-box charge.
    assertEquals(4, shadowOf(inc).getResultCode());

    shadowOf(f).receiveResult(toIncidentals, 4, shadowOf(inc).getResultIntent());
    type(f, R.id.gp20PriceEt, "100");
    type(f, R.id.hq40PriceEt, "300");
    // Calculating fills the other-costs area, whose first child holds the extra charges totalled
    // for one currency: here the single 30.0 charge in USD.
    f.findViewById(R.id.calculateCostIv).performClick();
    LinearLayout totals = f.findViewById(R.id.otherCostLL);
    assertEquals("30.0USD", ((TextView) totals.getChildAt(0)).getText().toString());
  }

  /** 找货主 lists the cargo owners, searches by name, and a row opens the owner's detail. */
  @Test
  public void findOwnerSearchesAndOpensDetail() {
    // The role is set directly on the static app state before launch, since this test creates no
    // user.
    RongApp.role = "SHIPPINGAGENT";
    FindFreightOwnerActivity find = AppRun.launch(FindFreightOwnerActivity.class, null);
    ListView lv = list(find, R.id.freightAgentLv);
    AppRun.waitFor(() -> rowsLoaded(lv), 5000);
    type(find, R.id.clearEt, "宁波");
    find.findViewById(R.id.searchIv).performClick();
    // After the search the adapter count of 2 is the header plus one matching owner.
    AppRun.waitFor(() -> lv.getAdapter().getCount() == 2, 5000);
    assertTrue(AppRun.texts(lv).contains("宁波家美家居制造有限公司"));
    tap(lv, 1);
    Intent row = next(find);
    assertEquals(FreightOwnerDetailActivity.class.getName(), row.getComponent().getClassName());
    // The row passes the owner's code under "code", here SH002 for the matched owner.
    assertEquals("SH002", row.getStringExtra("code"));
  }

  /** A row's dial icon opens the dialler with the owner's phone. */
  @Test
  public void ownerRowDialsOwner() {
    FindFreightOwnerActivity find = AppRun.launch(FindFreightOwnerActivity.class, null);
    ListView lv = list(find, R.id.freightAgentLv);
    AppRun.waitFor(() -> rowsLoaded(lv), 5000);
    // The dial icon in the first data row acts by itself, without opening the detail.
    row(lv, 1).findViewById(R.id.quickConsulationIv).performClick();
    Intent dial = next(find);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
    assertEquals("tel:021-64330001", dial.getDataString());
  }

  private FreightOwnerDetailActivity owner(String code) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreightOwnerDetailActivity.class);
    intent.putExtra("code", code);
    FreightOwnerDetailActivity d = AppRun.launch(FreightOwnerDetailActivity.class, intent);
    // Ready once the owner's code appears and one of the two follow buttons is shown; which one
    // depends on whether the current user has already collected this owner.
    AppRun.waitFor(() -> AppRun.texts(d.getWindow().getDecorView()).contains(code)
        && (d.findViewById(R.id.collectionBtn).isShown() || d.findViewById(R.id.cancelBtn).isShown()), 5000);
    return d;
  }

  /** The owner's detail shows its company profile. */
  @Test
  public void ownerDetailShowsProfile() {
    AppRun.newUser("SHIPPINGAGENT");
    FreightOwnerDetailActivity d = owner("SH001");
    List<String> texts = AppRun.texts(d.getWindow().getDecorView());
    assertTrue(texts.contains("上海华美进出口贸易有限公司"));
    assertTrue(texts.contains("纺织品、家居用品出口"));
    assertEquals("年出口整箱约600个，主要发往美西、欧洲。", text(d, R.id.remarkTv));
  }

  /** 关注 collects the owner (listed in my collection), 取消关注 uncollects it. */
  @Test
  public void collectAndUncollectOwner() {
    User agent = AppRun.newUser("SHIPPINGAGENT");
    FreightOwnerDetailActivity d = owner("SH003");
    d.findViewById(R.id.collectionBtn).performClick();
    // AppRun.settle lets the collect request finish before the toast and the collection list are
    // checked.
    AppRun.settle();
    assertEquals("已成功收藏", ShadowToast.getTextOfLatestToast());
    assertEquals("SH003", data("/app/directorshipper/collectionlist?uid=" + agent.getUid() + "&page=0")
        .get(0).getAsJsonObject().get("code").getAsString());
    d.findViewById(R.id.cancelBtn).performClick();
    AppRun.settle();
    assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    // After uncollecting, the agent's collection list is empty again.
    assertEquals(0, data("/app/directorshipper/collectionlist?uid=" + agent.getUid() + "&page=0").size());
  }

  /** Logged out, 关注 opens the login screen. */
  @Test
  public void collectLoggedOutOpensLogin() {
    // Sign-in state is static app state, so clearing these two fields makes the screens treat the
    // user as logged out.
    RongApp.isLogin = false;
    RongApp.selfId = null;
    FreightOwnerDetailActivity d = owner("SH001");
    d.findViewById(R.id.collectionBtn).performClick();
    assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
  }

  /** The title's share button hands the app link to the share chooser. */
  @Test
  public void shareOwnerHandsLinkToChooser() {
    AppRun.newUser("SHIPPINGAGENT");
    FreightOwnerDetailActivity d = owner("SH001");
    d.findViewById(R.id.mTitleRightRL).performClick();
    Intent chooser = next(d);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual send intent under EXTRA_INTENT, and that intent's text must
    // contain the share page path.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/html/share/share.html"));
  }

  /** Logged out, share first asks for a login, then opens the chooser once signed in. */
  @Test
  public void shareLoggedOutLogsInFirst() {
    RongApp.isLogin = false;
    FreightOwnerDetailActivity d = owner("SH002");
    d.findViewById(R.id.mTitleRightRL).performClick();
    Intent login = next(d);
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // Handing RESULT_OK back for the login request resumes the share, so the next intent started
    // is the chooser.
    shadowOf(d).receiveResult(login, Activity.RESULT_OK, new Intent());
    assertEquals(Intent.ACTION_CHOOSER, next(d).getAction());
  }

  /** An approved application shows 通过 and signs in again, picking up the company code. */
  @Test
  public void approvedApplicationReloginsWithCompany() {
    User agent = AppRun.newUser("SHIPPINGAGENT");
    // The credentials saved in preferences let the screen sign in again after it sees the
    // approval, which is how RongApp.shippingAgentId gets the company code.
    AppRun.prefs().edit().putString("username", agent.getMobile()).putString("password", "123456").commit();
    AppRun.post("/app/employeeapply/apply", "uid", agent.getUid(), "shippingAgentId", "SA002", "inputCompanyName", "远帆");
    // The admin audit call approves the application before the screen opens, so its first status
    // check already sees AGREE.
    AppRun.call("/admin/employeeapply/audit?uid=" + agent.getUid() + "&status=AGREE");
    EmployeeEnterActivity e = AppRun.launch(EmployeeEnterActivity.class, null);
    assertTrue(AppRun.waitFor(() -> "SA002".equals(RongApp.shippingAgentId), 5000));
    assertEquals("恭喜您，已通过申请，以下是您申请的公司信息！", text(e, R.id.tv_0));
    assertEquals("宁波远帆物流有限公司", text(e, R.id.tv_company_name));
    // With an approved application, both the invite code field and its button are hidden.
    assertFalse(e.findViewById(R.id.et_invitation_code).isShown());
    assertFalse(e.findViewById(R.id.btn_employee_enter_ks).isShown());
  }

  /** A rejected application asks to apply again and keeps the form open. */
  @Test
  public void rejectedApplicationAsksToApplyAgain() {
    User agent = AppRun.newUser("SHIPPINGAGENT");
    AppRun.post("/app/employeeapply/apply", "uid", agent.getUid(), "shippingAgentId", "SA003", "inputCompanyName", "环球通");
    // After REJECT the screen shows the rejection text and keeps the apply button, so the agent
    // can send a new application.
    AppRun.call("/admin/employeeapply/audit?uid=" + agent.getUid() + "&status=REJECT");
    EmployeeEnterActivity e = AppRun.launch(EmployeeEnterActivity.class, null);
    AppRun.waitFor(() -> text(e, R.id.tv_0).startsWith("您的提交被拒绝"), 5000);
    assertEquals("您的提交被拒绝，请重新提交。", text(e, R.id.tv_0));
    assertTrue(e.findViewById(R.id.btn_employee_enter).isShown());
  }

  /** When the status check fails, 重新加载 brings the application form back once the check succeeds. */
  @Test
  public void reloadAfterFailedCheckShowsForm() {
    AppRun.newUser("SHIPPINGAGENT");
    EmployeeEnterActivity e;
    try {
      // The finally block brings the backend back even if the assertion fails, so later tests are
      // not left without it.
      AppRun.down(9001);
      e = AppRun.launch(EmployeeEnterActivity.class, null);
      // The failed status check shows the not_work view, checked while the backend is still down.
      assertTrue(e.findViewById(R.id.not_work).isShown());
    } finally {
      AppRun.up();
    }
    // Reload repeats the status check now that the backend answers; the fresh agent has no
    // application, so the apply form returns.
    e.findViewById(R.id.btn_reload).performClick();
    AppRun.settle();
    assertFalse(e.findViewById(R.id.not_work).isShown());
    assertTrue(e.findViewById(R.id.btn_employee_enter).isShown());
  }

  /** The company picked in the company query is applied for; the screen then shows it as pending. */
  @Test
  public void applyToJoinPickedCompany() {
    User agent = AppRun.newUser("SHIPPINGAGENT");
    EmployeeEnterActivity e = AppRun.launch(EmployeeEnterActivity.class, null);
    // A 300 ms pause lets the screen's first status check finish before the company field is
    // tapped.
    AppRun.waitFor(() -> false, 300);
    // Tapping the company name opens the company query screen; its intent is also the request used
    // to return the pick.
    e.findViewById(R.id.tv_company_name).performClick();
    Intent toQuery = next(e);
    CompanyQueryActivity query = AppRun.launch(CompanyQueryActivity.class, toQuery);
    type(query, R.id.clearEt, "远帆");
    query.findViewById(R.id.searchIv).performClick();
    ListView companies = list(query, R.id.portLv);
    AppRun.waitFor(() -> rowsLoaded(companies), 5000);
    tap(companies, 1);
    // The pick is passed back by hand and fills the company code field with SA002.
    shadowOf(e).receiveResult(toQuery, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
    assertEquals("SA002", text(e, R.id.et_company_coding));

    e.findViewById(R.id.btn_employee_enter).performClick();
    // Submitting finishes the screen, after which the server reports the application as APPLY.
    AppRun.waitFor(() -> e.isFinishing(), 5000);
    assertEquals("恭喜您,提交成功", ShadowToast.getTextOfLatestToast());
    assertEquals("APPLY", AppRun.call("/app/employeeapply/status?uid=" + agent.getUid())
        .getAsJsonObject("data").get("status").getAsString());
    // A new instance of the screen reads the pending status and hides the apply button.
    EmployeeEnterActivity again = AppRun.launch(EmployeeEnterActivity.class, null);
    AppRun.waitFor(() -> text(again, R.id.tv_0).startsWith("您已提交"), 5000);
    assertFalse(again.findViewById(R.id.btn_employee_enter).isShown());
  }

  /** An unknown company code is refused with 企业编码不存在. */
  @Test
  public void applyWithUnknownCodeIsRefused() {
    AppRun.newUser("SHIPPINGAGENT");
    EmployeeEnterActivity e = AppRun.launch(EmployeeEnterActivity.class, null);
    type(e, R.id.et_company_coding, "NOPE");
    e.findViewById(R.id.btn_employee_enter).performClick();
    // The refusal toast appears only after the server answers, so toasted is polled, and waitFor's
    // result is asserted so a timeout fails the test.
    assertTrue(AppRun.waitFor(() -> toasted("企业编码不存在"), 5000));
  }

  /** The company's invite code makes the agent an employee at once, and the app picks up the company. */
  @Test
  public void inviteCodeMakesEmployee() {
    User agent = AppRun.newUser("SHIPPINGAGENT");
    // Saved credentials let the app sign in again after joining, so the static company id can be
    // refreshed.
    AppRun.prefs().edit().putString("username", agent.getMobile()).putString("password", "123456").commit();
    EmployeeEnterActivity e = AppRun.launch(EmployeeEnterActivity.class, null);
    type(e, R.id.et_invitation_code, "YF6666");
    e.findViewById(R.id.btn_employee_enter_ks).performClick();
    AppRun.waitFor(() -> e.isFinishing(), 5000);
    assertEquals("恭喜您,已成为该公司员工", ShadowToast.getTextOfLatestToast());
    // The server records the company on the user before the app state is checked.
    assertEquals("SA002", AppRun.call("/app/user/getuser?uid=" + agent.getUid())
        .getAsJsonObject("data").get("shippingAgentId").getAsString());
    // The app state is polled rather than read once, since it is updated by the app's own sign-in.
    assertTrue(AppRun.waitFor(() -> "SA002".equals(RongApp.shippingAgentId), 5000));
  }

  /** A wrong invite code is refused with 邀请码不正确. */
  @Test
  public void wrongInviteCodeIsRefused() {
    AppRun.newUser("SHIPPINGAGENT");
    EmployeeEnterActivity e = AppRun.launch(EmployeeEnterActivity.class, null);
    type(e, R.id.et_invitation_code, "WRONG1");
    e.findViewById(R.id.btn_employee_enter_ks).performClick();
    // As with an unknown company code, the toast is polled, but the invite code path has its own
    // error text.
    assertTrue(AppRun.waitFor(() -> toasted("邀请码不正确"), 5000));
  }
}
