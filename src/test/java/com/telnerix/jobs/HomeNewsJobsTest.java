package com.telnerix.jobs;

import static com.telnerix.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.ClassifyInformationActivity;
import com.telnerix.activity.HomeMainActivity;
import com.telnerix.activity.IndustryDetailActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.MessageCenterActivity;
import com.telnerix.activity.NewsShowActivity;
import com.telnerix.activity.SubscriptionActivity;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.widget.pull.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home frame, industry news, its detail, likes, comments and shares, and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsJobsTest {

  @After
  public void settle() {
    AppRun.settle();
  }

  @Before
  public void setUp() throws Exception {
    AppRun.awaitBackend();
    // GET replies are cached for a minute in one JVM; start every test from the server's state.
    HttpUtilsTool.clearCache();
  }

  /** Home, signed in or not, with the news list loaded; the role is chosen before home opens. */
  private static HomeMainActivity home() {
    if ("".equals(RongApp.role)) RongApp.role = "SHIPPER";
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    ListView list = newsList(home).getRefreshableView();
    assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 5000));
    return home;
  }

  private static PullToRefreshListView newsList(Activity home) {
    return home.findViewById(R.id.lv_industry_information);
  }

  /** A finger pull on a list, from a point below the banner: dy > 0 pulls down, dy < 0 pulls up. */
  private static void pull(View view, float dy) {
    long t = SystemClock.uptimeMillis();
    float x = 100, y = view.getHeight() - 10;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 5; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
  }

  /** Scrolls the list to a row, as a person would, and taps it. */
  private static void tapRow(ListView list, int position) {
    list.setSelection(position);
    AppRun.waitFor(() -> false, 200);
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
  }

  private static JsonArray comments(String newsId) {
    return AppRun.call("/app/cmscontent/cmscommentlist?contentId=" + newsId).getAsJsonArray("data");
  }

  private static IndustryDetailActivity detail(String id) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndustryDetailActivity.class);
    intent.putExtra("id", id);
    IndustryDetailActivity a = AppRun.launch(IndustryDetailActivity.class, intent);
    assertTrue(AppRun.waitFor(() -> text(a, R.id.tv_detail_title).length() > 0, 5000));
    return a;
  }

  /** The home frame switches tabs and refreshes the signed-in user's points. */
  @Test
  public void homeTabsSwitchAndPointsAreRefreshed() {
    User user = AppRun.newUser("SHIPPER");
    AppRun.post("/app/sign/add", "uid", user.getUid());
    String gold = AppRun.call("/app/userdata/getgold?uid=" + user.getUid())
        .getAsJsonObject("data").get("goldCount").getAsString();
    RongApp.goldCount = "";
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    assertTrue(AppRun.waitFor(() -> gold.equals(RongApp.goldCount), 5000));

    home.findViewById(R.id.mHomeHuohuoRL).performClick();
    AppRun.waitFor(() -> false, 200);
    assertEquals("二货团", text(home, R.id.titleTv));
    home.findViewById(R.id.mHomeIndividualCenterRL).performClick();
    AppRun.waitFor(() -> false, 200);
    assertEquals("我的", text(home, R.id.titleTv));
    assertTrue(home.findViewById(R.id.tw_user_notice).isShown());
  }

  /** 我的 asks a signed-out person to log in, and shows the centre once logged in. */
  @Test
  public void myTabAsksForLoginThenShowsTheCentre() {
    RongApp.isLogin = false;
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeIndividualCenterRL).performClick();
    Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

    AppRun.newUser("SHIPPINGAGENT");
    shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
    AppRun.waitFor(() -> false, 300);
    assertTrue(home.findViewById(R.id.tw_user_employee).isShown());
  }

  /** 首页 lists the industry news newest first; a row opens its article, the banner row none. */
  @Test
  public void newsListOpensArticle() {
    RongApp.isLogin = false;
    JsonArray news = AppRun.call("/app/cmscontent/list?text=&page=0").getAsJsonArray("data");
    HomeMainActivity home = home();
    ListView list = newsList(home).getRefreshableView();
    assertEquals(news.size() + 2, list.getAdapter().getCount());
    assertTrue(AppRun.texts(list).contains(news.get(0).getAsJsonObject().get("title").getAsString()));

    tapRow(list, 1);
    assertNull(shadowOf(home).getNextStartedActivity());
    tapRow(list, 2);
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(IndustryDetailActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(news.get(0).getAsJsonObject().get("id").getAsString(), next.getStringExtra("id"));
  }

  /** Pulling down reloads the news, pulling up at the end finds no further page. */
  @Test
  public void newsListRefreshesAndPages() {
    HomeMainActivity home = home();
    PullToRefreshListView list = newsList(home);
    pull(list, 200);
    assertTrue(AppRun.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
    AppRun.waitFor(() -> false, 200);
    pull(list, -200);
    assertTrue(AppRun.waitFor(() -> "已查找到全部资讯".equals(ShadowToast.getTextOfLatestToast()), 5000));
  }

  /** The banner moves on by itself every 4 s, its dots follow, and a tap opens the page behind it. */
  @Test
  public void bannerScrollsByItself() {
    HomeMainActivity home = home();
    ViewPager pager = home.findViewById(R.id.newsPager);
    int first = pager.getCurrentItem();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    assertEquals(first + 1, pager.getCurrentItem());
    View dot = ((LinearLayout) home.findViewById(R.id.custom_space)).getChildAt((first + 1) % 4);
    assertEquals(R.drawable.dot_focused, shadowOf(dot.getBackground()).getCreatedFromResId());

    pager.getChildAt(0).performClick();
    Intent page = shadowOf(home).getNextStartedActivity();
    assertEquals(NewsShowActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("http://www.shipping-news.example/share.html", page.getStringExtra("url"));
  }

  /** An article shows its title, keywords, counts and comments; opening it counts a read. */
  @Test
  public void articleShowsDetailAndComments() {
    String id = "102";
    String read = AppRun.call("/app/cmscontent/detail?id=" + id).getAsJsonObject("data").get("readNum").getAsString();
    String comment = "评论" + System.nanoTime();
    AppRun.post("/app/cmscontent/savecmscomment", "uid", "", "name", "", "contentId", id, "comment", comment);

    IndustryDetailActivity a = detail(id);
    assertEquals("宁波舟山港集装箱吞吐量创新高", text(a, R.id.tv_detail_title));
    assertEquals(String.valueOf(Integer.parseInt(read) + 1), text(a, R.id.tv_browse_count));
    assertTrue(AppRun.waitFor(() -> AppRun.texts(a.findViewById(R.id.lv_message)).contains(comment), 5000));
  }

  /** An article opened from a push goes back to Home. */
  @Test
  public void pushedArticleGoesBackHome() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndustryDetailActivity.class);
    intent.putExtra("id", "101");
    intent.putExtra("isPush", true);
    IndustryDetailActivity a = AppRun.launch(IndustryDetailActivity.class, intent);
    a.findViewById(R.id.mTitleLeftRL).performClick();
    assertEquals(HomeMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  /** A like counts on the server and on the screen; taking it back is local only. */
  @Test
  public void likeArticle() {
    String id = "103";
    IndustryDetailActivity a = detail(id);
    int likes = Integer.parseInt(text(a, R.id.tv_zan_count));
    a.findViewById(R.id.linear_zan).performClick();
    assertTrue(AppRun.waitFor(() -> String.valueOf(likes + 1).equals(text(a, R.id.tv_zan_count)), 5000));
    a.findViewById(R.id.linear_zan).performClick();
    AppRun.waitFor(() -> false, 300);
    assertEquals(String.valueOf(likes + 1), text(a, R.id.tv_zan_count));
    assertEquals(likes + 1, AppRun.call("/app/cmscontent/detail?id=" + id).getAsJsonObject("data").get("likeNum").getAsInt());
  }

  /** A signed-in person's comment is stored under their name and shown first. */
  @Test
  public void postNamedComment() {
    User user = AppRun.newUser("SHIPPER");
    RongApp.user.setName("评论人" + user.getUid());
    IndustryDetailActivity a = detail("104");
    a.findViewById(R.id.linear_comment).performClick();
    assertTrue(a.findViewById(R.id.et_message).isShown());
    String comment = "好文章" + System.nanoTime();
    ((EditText) a.findViewById(R.id.et_message)).setText(comment);
    a.findViewById(R.id.tv_send).performClick();
    assertTrue(AppRun.waitFor(() -> AppRun.texts(a.findViewById(R.id.lv_message)).contains(comment), 5000));
    JsonObject stored = comments("104").get(0).getAsJsonObject();
    assertEquals(comment, stored.get("comment").getAsString());
    assertEquals("评论人" + user.getUid(), stored.get("name").getAsString());
  }

  /** An anonymous comment needs no login; a named one asks for it; an empty one is refused. */
  @Test
  public void anonymousCommentAndItsGuards() {
    RongApp.isLogin = false;
    IndustryDetailActivity a = detail("101");
    a.findViewById(R.id.linear_comment).performClick();
    a.findViewById(R.id.tv_send).performClick();
    assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

    String comment = "匿名" + System.nanoTime();
    ((EditText) a.findViewById(R.id.et_message)).setText(comment);
    a.findViewById(R.id.tv_send).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    a.findViewById(R.id.iv_niming).performClick();
    a.findViewById(R.id.tv_send).performClick();
    assertTrue(AppRun.waitFor(() -> AppRun.texts(a.findViewById(R.id.lv_message)).contains("匿名用户"), 5000));
    assertEquals(comment, comments("101").get(0).getAsJsonObject().get("comment").getAsString());
  }

  /** Sharing an article hands the share link to the chooser; signed out it asks to log in. */
  @Test
  public void shareArticle() {
    AppRun.newUser("SHIPPER");
    IndustryDetailActivity a = detail("101");
    a.findViewById(R.id.mTitleRightRL).performClick();
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/html/share/share.html"));

    RongApp.isLogin = false;
    a.findViewById(R.id.mTitleRightRL).performClick();
    assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  /** 更多 opens the news categories; the 首页 strip shows the transport tabs. */
  @Test
  public void moreOpensNewsCategories() {
    HomeMainActivity home = home();
    assertTrue(AppRun.texts(home.findViewById(R.id.tv_sea_transportation)).get(0).startsWith("海运"));
    home.findViewById(R.id.tv_more).performClick();
    Activity classify = AppRun.follow();
    assertTrue(classify instanceof ClassifyInformationActivity);
    assertTrue(AppRun.texts(classify.getWindow().getDecorView()).containsAll(List.of("行业资讯", "实时资讯")));
  }

  /** The subscription image on 首页 opens the subscription page. */
  @Test
  public void imageOpensSubscription() {
    HomeMainActivity home = home();
    home.findViewById(R.id.iv_home01).performClick();
    Activity subscription = AppRun.follow();
    assertTrue(subscription instanceof SubscriptionActivity);
    assertEquals("订阅", text(subscription, R.id.titleTv));
  }

  /** Home on the 我的 tab, signed in. */
  private static HomeMainActivity myCentre() {
    AppRun.newUser("SHIPPER");
    HomeMainActivity home = AppRun.launch(HomeMainActivity.class, null);
    home.findViewById(R.id.mHomeIndividualCenterRL).performClick();
    AppRun.waitFor(() -> false, 200);
    return home;
  }

  /** 我的 > 消息中心 lists the (sample) messages. */
  @Test
  public void myCentreOpensMessages() {
    myCentre().findViewById(R.id.tw_user_notice).performClick();
    Activity messages = AppRun.follow();
    assertTrue(messages instanceof MessageCenterActivity);
    ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
    assertEquals(15, list.getAdapter().getCount() - 1);
    assertTrue(AppRun.texts(list).contains("印度洋及索马里海盗区域缩小0"));
  }

  /** 我的 > 五星好评 opens its page, titled, in the web screen. */
  @Test
  public void reviewRowOpensWebPage() {
    myCentre().findViewById(R.id.tw_user_review).performClick();
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    Activity web = AppRun.follow();
    assertTrue(web instanceof NewsShowActivity);
    assertEquals("五星好评", text(web, R.id.titleTv));
    assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.newsWv)).getLastLoadedUrl());
  }

  /** In selection mode rows are ticked by tapping or all at once, and ticked rows are deleted. */
  @Test
  public void selectAndDeleteMessages() {
    MessageCenterActivity a = AppRun.launch(MessageCenterActivity.class, null);
    ListView list = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
    a.findViewById(R.id.mTitleRightRL).performClick();
    AppRun.waitFor(() -> false, 200);
    assertTrue(a.findViewById(R.id.iv_message_delete).isShown());

    tapRow(list, 2);
    tapRow(list, 4);
    a.findViewById(R.id.iv_message_delete).performClick();
    AppRun.waitFor(() -> false, 200);
    assertEquals(13, list.getAdapter().getCount() - 1);
    assertFalse(AppRun.texts(list).contains("印度洋及索马里海盗区域缩小1"));
    assertFalse(a.findViewById(R.id.iv_message_delete).isShown());

    a.findViewById(R.id.mTitleRightRL).performClick();
    a.findViewById(R.id.tv_selected_query).performClick();
    a.findViewById(R.id.iv_message_delete).performClick();
    AppRun.waitFor(() -> false, 200);
    assertEquals(0, list.getAdapter().getCount() - 1);
  }
}
