package com.telnerix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.activity.AriLineListActivity;
import com.telnerix.activity.CompanyQueryActivity;
import com.telnerix.activity.CostTypeListActivity;
import com.telnerix.activity.IncidentalsActivity;
import com.telnerix.activity.PortListActivity;
import com.telnerix.activity.ShipCompanyListActivity;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.widget.pull.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The port, route, carrier, company and cost-type pickers with their local history; currency and unit spinners. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {

  @After
  public void settle() {
    AppRun.settle();
  }

  @Before
  public void setUp() throws Exception {
    AppRun.awaitBackend();
    HttpUtilsTool.clearCache();
  }

  private static <T extends Activity> T open(Class<T> type, String key, int value) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
    if (key != null) {
      i.putExtra(key, value);
    }
    return AppRun.launch(type, i);
  }

  /** Types the keyword, taps the search icon and waits for the result rows. */
  private static ListView search(Activity picker, String keyword) {
    ((EditText) picker.findViewById(R.id.clearEt)).setText(keyword);
    picker.findViewById(R.id.searchIv).performClick();
    ListView list = ((PullToRefreshListView) picker.findViewById(R.id.portLv)).getRefreshableView();
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
    shadowOf(list).populateItems();
    return list;
  }

  /** Taps the first result row; the picker closes with its result. */
  private static Intent pickFirst(Activity picker, String keyword) {
    ListView list = search(picker, keyword);
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    return shadowOf(picker).getResultIntent();
  }

  private static ListView historyList(Activity picker) {
    ListView history = picker.findViewById(R.id.historyLv);
    shadowOf(history).populateItems();
    return history;
  }

  private static List<String> history(Activity picker) {
    return AppRun.texts(historyList(picker));
  }

  /** Empties the picker's history with the dustbin icon. */
  private static void clear(Activity picker) {
    picker.findViewById(R.id.dustbinsIv).performClick();
    assertEquals(0, historyList(picker).getAdapter().getCount());
  }

  /** A searched port is returned by code and kept in that caller's history, which answers a tap too. */
  @Test
  public void portPickReturnsCodeAndIsRemembered() {
    clear(open(PortListActivity.class, "history", 10));
    Intent picked = pickFirst(open(PortListActivity.class, "history", 10), "HAMBURG");
    assertEquals("DEHAM", picked.getStringExtra("info"));

    PortListActivity again = open(PortListActivity.class, "history", 10);
    assertEquals("DEHAM", history(again).get(0));
    historyList(again).performItemClick(historyList(again).getChildAt(0), 0, 0);
    assertEquals("DEHAM", shadowOf(again).getResultIntent().getStringExtra("info"));
  }

  /** Each caller has its own history: a start-port pick is not offered for the end port. */
  @Test
  public void portHistoryIsPerCaller() {
    clear(open(PortListActivity.class, "history", 6));
    Intent i = new Intent(RuntimeEnvironment.getApplication(), PortListActivity.class).putExtra("type", 0)
        .putExtra("history", 5);
    pickFirst(AppRun.launch(PortListActivity.class, i), "ROTTERDAM");
    assertEquals("NLRTM", history(AppRun.launch(PortListActivity.class, i)).get(0));
    assertFalse(history(open(PortListActivity.class, "history", 6)).contains("NLRTM"));
  }

  /** A shipping route is picked by keyword and remembered for the 精准团 form. */
  @Test
  public void routePickIsRemembered() {
    clear(open(AriLineListActivity.class, "history", 1));
    Intent picked = pickFirst(open(AriLineListActivity.class, "history", 1), "欧洲");
    assertEquals("EUR", picked.getStringExtra("info"));
    assertEquals("EUR", history(open(AriLineListActivity.class, "history", 1)).get(0));
  }

  /** A ship company is picked by keyword and remembered for the caller that asked. */
  @Test
  public void shipCompanyPickIsRemembered() {
    clear(open(ShipCompanyListActivity.class, "history", 2));
    Intent picked = pickFirst(open(ShipCompanyListActivity.class, "history", 2), "马士基");
    assertEquals("MSK", picked.getStringExtra("info"));
    List<String> rows = history(open(ShipCompanyListActivity.class, "history", 2));
    assertEquals("MSK", rows.get(0));
    assertEquals("马士基", rows.get(1));
  }

  /** An agent company is picked with its code and name, and offered again next time. */
  @Test
  public void companyPickReturnsCodeAndName() {
    clear(open(CompanyQueryActivity.class, "Company_history", 999));
    Intent picked = pickFirst(open(CompanyQueryActivity.class, "Company_history", 999), "宁波");
    assertEquals("SA002", picked.getStringExtra("company_cede"));
    assertEquals("宁波远帆物流有限公司", picked.getStringExtra("company_name"));
    assertEquals("SA002", history(open(CompanyQueryActivity.class, "Company_history", 999)).get(0));
  }

  /** From the extra-charge form, a cost type is picked and shown there; it is in the history next time. */
  @Test
  public void costTypePickFillsChargeForm() {
    clear(AppRun.launch(CostTypeListActivity.class, null));
    IncidentalsActivity form = incidentals();
    form.findViewById(R.id.Linear_Cost).performClick();
    Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
    CostTypeListActivity picker = AppRun.launch(CostTypeListActivity.class, ask);
    pickFirst(picker, "BAF");
    shadowOf(form).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    assertEquals("燃油附加费", ((TextView) form.findViewById(R.id.tv_cost)).getText().toString());
    assertEquals("BAF", history(AppRun.launch(CostTypeListActivity.class, null)).get(0));
  }

  private static IncidentalsActivity incidentals() {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), IncidentalsActivity.class).putExtra("gp20", "2");
    IncidentalsActivity form = AppRun.launch(IncidentalsActivity.class, i);
    Spinner currency = form.findViewById(R.id.spi_currency), unit = form.findViewById(R.id.spi_unit);
    assertTrue(AppRun.waitFor(() -> currency.getAdapter() != null && unit.getAdapter() != null, 5000));
    return form;
  }

  /** The currency and unit spinners offer the server's lists; the chosen ones go back with the charge. */
  @Test
  public void currencyAndUnitSpinnersCarryTheChoice() {
    IncidentalsActivity form = incidentals();
    Spinner currency = form.findViewById(R.id.spi_currency), unit = form.findViewById(R.id.spi_unit);
    assertEquals(3, currency.getAdapter().getCount());
    assertEquals(4, unit.getAdapter().getCount());
    currency.setSelection(2);
    unit.setSelection(0);
    AppRun.waitFor(() -> false, 200);
    ((EditText) form.findViewById(R.id.et_price_20gp)).setText("100");
    form.findViewById(R.id.confirmBtn).performClick();

    assertEquals(3, shadowOf(form).getResultCode());
    Intent result = shadowOf(form).getResultIntent();
    assertEquals("欧元", result.getStringExtra("currency"));
    assertEquals("EUR", result.getStringExtra("currCode"));
    assertEquals("按箱", result.getStringExtra("unit"));
    assertEquals(200f, result.getFloatExtra("sum", 0), 0.001);
  }

  /** A per-ticket charge without a price is refused and the form stays open. */
  @Test
  public void chargeWithoutPriceIsRefused() {
    IncidentalsActivity form = incidentals();
    ((Spinner) form.findViewById(R.id.spi_unit)).setSelection(1);
    AppRun.waitFor(() -> false, 200);
    form.findViewById(R.id.confirmBtn).performClick();
    assertEquals("请填写单价", ShadowToast.getTextOfLatestToast());
    assertFalse(form.isFinishing());
  }
}
