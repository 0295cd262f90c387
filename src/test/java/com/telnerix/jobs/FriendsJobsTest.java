/*
 * Drives the social screens under Robolectric: online-service chat, the friends list, user search
 * and profiles, follows and fans, phone contacts with invites, friend requests and discussion
 * picking. Helpers set up server state directly. other registers extra users and fills in their
 * profiles, /ry/attention makes follows, and loadFriends copies the signed-in user's follow list
 * into RongApp as the login would. The screens are then launched and checked against the server,
 * the local UserController store and the chats recorded on RongIM. Phone contacts come from a
 * small content provider registered under the contacts authority and fed from a static cursor that
 * contacts() rebuilds on each call.
 */
package com.telnerix.jobs;

import static com.telnerix.AppRun.next;
import static com.telnerix.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telnerix.AppRun;
import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.activity.ChatActivity;
import com.telnerix.activity.ContactsListActivity;
import com.telnerix.activity.FreightRateDetailActivity;
import com.telnerix.activity.FriendsListActivity;
import com.telnerix.activity.LoginActivity;
import com.telnerix.activity.NewFriendsRequestActivity;
import com.telnerix.activity.SearchContactActivity;
import com.telnerix.activity.SearchResultActivity;
import com.telnerix.activity.SelectDiscussionMembers;
import com.telnerix.activity.UserDetailActivity;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;
import com.telnerix.fragment.ApplicationFragment;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.widget.pull.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat, friends, user search and profiles, follows, fans, contacts, friend requests, discussions. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

  @After
  public void settle() {
    // Runs after every test so that pending work from one test does not leak into the next.
    AppRun.settle();
  }

  /**
   * Counts the users registered in this run; it forms the last four digits of each generated
   * mobile number.
   */
  private static int seq;

  @Before
  public void setUp() throws Exception {
    AppRun.awaitBackend();
    // Clears cached GET replies, so the lists reflect follows and requests the test has just made.
    HttpUtilsTool.clearCache();
  }

  /** Another registered user (the app stays signed in as before) with a profile; returns its uid. */
  private static String other(String role, String name) {
    // Builds an 11-digit number that is unique within the run. For example, nanoTime / 1000 =
    // 123456789 gives 6789, and seq 3 gives 0003, so the number is 13767890003.
    String mobile = String.format("137%04d%04d", (System.nanoTime() / 1000) % 10000, ++seq);
    JsonObject reg = AppRun.post("/app/user/register", "username", mobile, "mobile", mobile, "password", "123456",
        "userType", role);
    // The uid comes from the registration reply. The profile update below needs it.
    String uid = reg.getAsJsonObject("data").get("uid").getAsString();
    // Gives the user a name, gender MALE and the company name followed by 公司. Later profile and
    // search checks read these values.
    AppRun.post("/app/user/modify", "uid", uid, "name", name, "mobile", mobile, "gender", "MALE", "position", "",
        "email", "", "company", name + "公司");
    return uid;
  }

  /** The signed-in user's friends as the login loads them (/ry/attentionList into RongApp). */
  private static void loadFriends(User me) {
    JsonObject list = AppRun.call("/ry/attentionList?uid=" + me.getUid() + "&size=10000");
    // A TypeToken is needed so that Gson can parse the data array into a List of User despite
    // erasure.
    List<User> users = new Gson().fromJson(list.get("data"), new TypeToken<List<User>>() {}.getType());
    RongApp.SetCargoFriends(users);
  }

  private static UserDetailActivity detail(String uid, String type, String relation) {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
    i.putExtra("userId", uid);
    i.putExtra("userType", type);
    i.putExtra("Relation", relation);
    return AppRun.launch(UserDetailActivity.class, i);
  }

  /** Taps 在线客服, the first tile of the services grid, hosted in a bare fragment screen. */
  private static void tapOnlineService() {
    // A bare host screen set up by Robolectric. It lets the services fragment be tested without
    // the home page around it.
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ApplicationFragment()).commit();
    // Runs the commit at once, so the grid exists before findViewById looks for it.
    host.getSupportFragmentManager().executePendingTransactions();
    ViewGroup grid = host.findViewById(R.id.al);
    ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
  }

  /** 在线客服 gets a chat token, connects and opens the conversation list 联信. */
  @Test
  public void onlineServiceConnectsAndOpensChat() {
    User me = AppRun.newUser("SHIPPER");
    // Cleared first, so the wait below shows that the tap made the connection.
    RongApp.isConnectRong = false;
    tapOnlineService();

    assertTrue(AppRun.waitFor(() -> RongApp.isConnectRong, 5000));
    // The token the app stored is the one the backend issues for this uid.
    assertEquals("stand-in-token-" + me.getUid(), RongApp.token);
    Activity chat = AppRun.follow();
    assertTrue(chat instanceof ChatActivity);
    assertEquals("联信", text(chat, R.id.titleTv));
  }

  /** Signed out, 在线客服 asks for the login first. */
  @Test
  public void onlineServiceSignedOutOpensLogin() {
    RongApp.role = "SHIPPER";
    RongApp.isLogin = false;
    tapOnlineService();
    assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
  }

  /** The chat's friend button lists my friends; a row opens the friend's profile. */
  @Test
  public void friendsListShowsFriendsAndOpensProfile() {
    User me = AppRun.newUser("SHIPPER");
    // Empties the local friend store, so the list shows only the friend added below.
    UserController.deleteAll();
    String name = "Friend" + System.nanoTime() % 100000;
    String friend = other("SHIPPINGAGENT", name);
    // Makes me follow the friend on the server before loadFriends reads that follow back.
    AppRun.call("/ry/attention?fromuid=" + me.getUid() + "&touid=" + friend);
    loadFriends(me);
    ChatActivity chat = AppRun.launch(ChatActivity.class, null);
    chat.findViewById(R.id.mTitleRightRL).performClick();
    Activity list = AppRun.follow();
    assertTrue(list instanceof FriendsListActivity);

    ListView lv = list.findViewById(R.id.friendsLv);
    // Robolectric does not lay out list rows by itself; populateItems builds them so that
    // getChildAt and texts can see them.
    shadowOf(lv).populateItems();
    assertTrue(AppRun.texts(lv).contains(name));
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    Intent open = next();
    assertEquals(UserDetailActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(friend, open.getStringExtra("userId"));
    // Checks that a friend row opens the profile with the relation value YGZ.
    assertEquals("YGZ", open.getStringExtra("Relation"));

    // The two arrays are paired by index: the k-th entry view must open the k-th screen.
    Class<?>[] opens = {SearchContactActivity.class, NewFriendsRequestActivity.class, SelectDiscussionMembers.class};
    int[] entries = {R.id.addFriendTv, R.id.friendsRequestTv, R.id.discussionTv};
    for (int k = 0; k < entries.length; k++) {
      list.findViewById(entries[k]).performClick();
      assertEquals(opens[k].getName(), next().getComponent().getClassName());
    }
  }

  /** A cargo owner's profile shows the 基本信息 tab with name, gender, phone and company. */
  @Test
  public void userDetailShowsBasicInformation() {
    AppRun.newUser("SHIPPER");
    String uid = other("SHIPPER", "Owner");
    // Reads the stored profile, so the checks compare the screen against what the server keeps.
    JsonObject u = AppRun.call("/app/user/getuser?uid=" + uid).getAsJsonObject("data");
    UserDetailActivity d = detail(uid, "SHIPPER", "");
    // The phone field fills last, so its text marks the profile as loaded.
    assertTrue(AppRun.waitFor(() -> text(d, R.id.tv_essential_phone).length() > 0, 5000));
    assertEquals(u.get("name").getAsString(), text(d, R.id.titleTv));
    assertEquals("姓名：" + u.get("name").getAsString(), text(d, R.id.tv_essential_name));
    // other registers every user with gender MALE, and the profile shows that gender as 大帅哥.
    assertEquals("大帅哥", text(d, R.id.tv_essential_sex));
    assertEquals(u.get("company").getAsString(), text(d, R.id.tv_essential_company));
  }

  /** 添加好友 searches users by name or phone and opens the results; an empty search is refused. */
  @Test
  public void searchContactOpensResults() {
    AppRun.newUser("SHIPPER");
    SearchContactActivity s = AppRun.launch(SearchContactActivity.class, null);
    s.findViewById(R.id.addSearchBtn).performClick();
    // Nothing is typed yet, so the search is refused with a toast and no screen opens.
    assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());

    ((EditText) s.findViewById(R.id.userPhoneEt)).setText("Someone");
    s.findViewById(R.id.addSearchBtn).performClick();
    // peek waits for the results screen without taking it, so next() below can still read it.
    assertTrue(AppRun.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null, 5000));
    Intent open = next();
    assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("Someone", open.getStringExtra("keywords"));
  }

  /** The phone-contacts screen searches too: its search icon opens the results for the typed text. */
  @Test
  public void contactsSearchOpensResults() {
    AppRun.newUser("SHIPPER");
    // With no people passed, the contacts cursor is empty; only the search bar is in use.
    ContactsListActivity c = contacts();
    ((EditText) c.findViewById(R.id.filter_edit)).setText("Wang");
    c.findViewById(R.id.search_icon).performClick();
    Intent open = next();
    assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("Wang", open.getStringExtra("keywords"));
  }

  /** The results list the matching users; a row opens that user's profile. */
  @Test
  public void searchResultListsUsersAndOpensProfile() {
    AppRun.newUser("SHIPPER");
    // A name unique to this run, so the search finds just the user registered below.
    String name = "Findme" + System.nanoTime() % 100000;
    String uid = other("SHIPPINGAGENT", name);
    Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keywords", name);
    SearchResultActivity r = AppRun.launch(SearchResultActivity.class, i);
    ListView lv = ((PullToRefreshListView) r.findViewById(R.id.searchResultList)).getRefreshableView();
    // Needs more than one entry, because position 0 is not a user row.
    assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1, 5000));
    shadowOf(lv).populateItems();
    assertTrue(AppRun.texts(lv).contains(name));

    lv.performItemClick(lv.getChildAt(1), 1, 1);
    Intent open = next();
    assertEquals(UserDetailActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(uid, open.getStringExtra("userId"));
    // The profile is told the user's registered role, not the searcher's.
    assertEquals("SHIPPINGAGENT", open.getStringExtra("userType"));
  }

  /** Follow a user from the profile, then unfollow; the server keeps the follow in between. */
  @Test
  public void followAndUnfollowFromProfile() {
    User me = AppRun.newUser("SHIPPER");
    String uid = other("SHIPPER", "Followed");
    UserDetailActivity d = detail(uid, "SHIPPER", "");
    // Before any follow, only the follow button is shown.
    assertTrue(!d.findViewById(R.id.iv_cancel_attentions).isShown());
    d.findViewById(R.id.iv_add_attentions).performClick();
    assertTrue(AppRun.waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // The follow list is read from the server and must hold the followed uid as a JSON field.
    assertTrue(AppRun.call("/ry/attentionList?uid=" + me.getUid()).toString().contains("\"uid\":\"" + uid + "\""));
    assertTrue(d.findViewById(R.id.iv_cancel_attentions).isShown());
    assertTrue(!d.findViewById(R.id.iv_add_attentions).isShown());

    d.findViewById(R.id.iv_cancel_attentions).performClick();
    assertTrue(AppRun.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // The fresh user followed nobody else, so after the unfollow the list is empty.
    assertEquals(0, AppRun.call("/ry/attentionList?uid=" + me.getUid()).getAsJsonArray("data").size());
  }

  /** A 未关注 row in the search results follows that user with one tap; redrawn or reopened, the row shows 已关注. */
  @Test
  public void followFromSearchResultRow() {
    User me = AppRun.newUser("SHIPPER");
    String name = "Rowfollow" + System.nanoTime() % 100000;
    String uid = other("SHIPPER", name);
    Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keywords", name);
    View row = resultRow(AppRun.launch(SearchResultActivity.class, i));
    // Taps the 未关注 label on the row itself; no profile is opened.
    row.findViewById(R.id.tv_wei_attention).performClick();
    assertTrue(AppRun.waitFor(() -> AppRun.call("/ry/attentionList?uid=" + me.getUid()).toString()
        .contains("\"uid\":\"" + uid + "\""), 5000));
    AppRun.waitFor(() -> false, 300); // the app's own reply, which clears its GET cache
    ListView lv = (ListView) row.getParent();
    // Asks the adapter for a new view of row 1 with no view to reuse, so the result shows the
    // adapter's current data rather than the old row.
    View redrawn = lv.getAdapter().getView(1, null, lv);
    assertEquals(View.VISIBLE, redrawn.findViewById(R.id.tv_attention).getVisibility());
    // A fresh screen with the same search loads again, and it must not show a cached 未关注 answer.
    View again = resultRow(AppRun.launch(SearchResultActivity.class, i));
    assertEquals(View.VISIBLE, again.findViewById(R.id.tv_attention).getVisibility());
    assertEquals(View.GONE, again.findViewById(R.id.tv_wei_attention).getVisibility());
  }

  /** The first user row of a loaded search result screen. */
  private static View resultRow(SearchResultActivity r) {
    ListView lv = ((PullToRefreshListView) r.findViewById(R.id.searchResultList)).getRefreshableView();
    assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1, 5000));
    shadowOf(lv).populateItems();
    // Child 1 is the first user row; child 0 is not a user.
    return lv.getChildAt(1);
  }

  /** 发消息 on a followed user's profile opens a private chat with that user. */
  @Test
  public void sendMessageStartsPrivateChat() {
    AppRun.newUser("SHIPPER");
    String name = "Chatter";
    String uid = other("SHIPPER", name);
    // Opens the profile with relation SXGZ, the relation under which 发消息 is offered here.
    UserDetailActivity d = detail(uid, "SHIPPER", "SXGZ");
    // Waits for the title to show the name, so the chat below has the user's name.
    assertTrue(AppRun.waitFor(() -> name.equals(text(d, R.id.titleTv)), 5000));
    d.findViewById(R.id.iv_send_message).performClick();
    // The chat just started is the last entry in RongIM.chats.
    RongIM.Chat chat = RongIM.chats.get(RongIM.chats.size() - 1);
    assertEquals(RongIMClient.ConversationType.PRIVATE, chat.type);
    assertEquals(Arrays.asList(uid), chat.targetIds);
    assertEquals(name, chat.title);
  }

  /** An agent's profile lists its member rates (会员优惠); a rate opens its detail. */
  @Test
  public void agentProfileListsMemberRates() {
    AppRun.newUser("SHIPPER");
    // Uid 10002 is a preset agent on the backend. Its member rates are fixed there, so the count
    // below is stable.
    UserDetailActivity d = detail("10002", "SHIPPINGAGENT", "");
    ListView lv = ((PullToRefreshListView) d.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
    assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1, 5000));
    assertEquals(1 + 1, lv.getAdapter().getCount()); // header + SA001's one cheap rate
    shadowOf(lv).populateItems();
    lv.performItemClick(lv.getChildAt(1), 1, 1);
    Intent open = next();
    assertEquals(FreightRateDetailActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("SP1001", open.getStringExtra("code"));
  }

  /** The 粉丝 tab lists the user's followers. */
  @Test
  public void fansTabListsFollowers() {
    AppRun.newUser("SHIPPER");
    String star = other("SHIPPER", "Star");
    String fan = other("SHIPPER", "Fan");
    // The fan follows the star, so the star's 粉丝 tab has one entry to show.
    AppRun.call("/ry/attention?fromuid=" + fan + "&touid=" + star);
    UserDetailActivity d = detail(star, "SHIPPER", "");
    d.findViewById(R.id.rad_fans).performClick();
    // The fans list is looked up only after the tab switch puts it in place.
    AppRun.waitFor(() -> d.findViewById(R.id.pullToRefreshLv) != null, 2000);
    ListView lv = ((PullToRefreshListView) d.findViewById(R.id.pullToRefreshLv)).getRefreshableView();
    assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1, 5000));
    shadowOf(lv).populateItems();
    assertTrue(AppRun.texts(lv).toString(), AppRun.texts(lv).contains("Fan"));
  }

  /** Phone contacts as the contacts provider serves them: name, number, contact id, photo id. */
  public static class Contacts extends ContentProvider {
    /**
     * Static, so contacts() can set it before Robolectric creates the provider. It is returned for
     * every query, whatever the uri, columns or filter.
     */
    static MatrixCursor rows;

    @Override
    public boolean onCreate() {
      // Returning true tells the framework that the provider is ready.
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      return rows;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /**
   * Fills a fresh cursor with one row per person, given as name and number. Contact ids are
   * numbered from 1, and every photo id is 0. The provider is registered under the contacts
   * authority before the screen launches, so the screen's first query reaches it. The column names
   * match the phone-contacts columns, where data1 is the number.
   */
  private static ContactsListActivity contacts(String[]... people) {
    Contacts.rows = new MatrixCursor(new String[] {"display_name", "data1", "contact_id", "photo_id"});
    long id = 1;
    for (String[] p : people) {
      Contacts.rows.addRow(new Object[] {p[0], p[1], id++, 0L});
    }
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    return AppRun.launch(ContactsListActivity.class, null);
  }

  /** 邀请 on a phone contact invites that number (the row turns 已邀请); WeChat share hands on the app link. */
  @Test
  public void inviteContactAndShareApp() {
    User me = AppRun.newUser("SHIPPER");
    // Clears the local friend store before the contacts screen loads.
    UserController.deleteAll();
    ContactsListActivity c = contacts(new String[] {"Alice", "139 1234 5678"});
    ListView lv = c.findViewById(R.id.contactsList);
    shadowOf(lv).populateItems();
    View row = lv.getChildAt(0);
    assertEquals("Alice", ((TextView) row.findViewById(R.id.contactsName)).getText().toString());
    row.findViewById(R.id.tv_invite).performClick();
    assertTrue(AppRun.waitFor(() -> row.findViewById(R.id.tv_then_invite).getVisibility() == View.VISIBLE, 5000));
    // The number is stored without the spaces it had in the contact.
    assertEquals("[\"13912345678\"]", AppRun.call("/admin/user/invitations?uid=" + me.getUid()).get("data").toString());

    // The share button hands the app's share page link to the system chooser.
    c.findViewById(R.id.iv_wx).performClick();
    Intent chooser = next();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/html/share/share.html"));
  }

  /** A number the server refuses shows 手机号码错误 and the row stays 邀请. */
  @Test
  public void inviteWrongNumberIsRefused() {
    AppRun.newUser("SHIPPER");
    // A five-digit number, so the server refuses the invite.
    ContactsListActivity c = contacts(new String[] {"Bob", "12345"});
    ListView lv = c.findViewById(R.id.contactsList);
    shadowOf(lv).populateItems();
    View row = lv.getChildAt(0);
    row.findViewById(R.id.tv_invite).performClick();
    assertTrue(AppRun.waitFor(() -> "手机号码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // After the refusal, the row keeps its 邀请 button.
    assertEquals(View.VISIBLE, row.findViewById(R.id.tv_invite).getVisibility());
  }

  /** The askers follow me, and 新的朋友 lists their requests. */
  private static ListView requestsFrom(User me, String... askers) {
    for (String asker : askers) {
      // Each asker follows me, which is what turns up as a request on 新的朋友.
      AppRun.call("/ry/attention?fromuid=" + asker + "&touid=" + me.getUid());
    }
    NewFriendsRequestActivity n = AppRun.launch(NewFriendsRequestActivity.class, null);
    ListView lv = n.findViewById(R.id.newFriendsRequestLv);
    // Waits for exactly one entry per asker; this list has no extra entry at position 0.
    assertTrue(AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == askers.length, 5000));
    shadowOf(lv).populateItems();
    return lv;
  }

  /** A follower's request is accepted (now mutual, saved as a friend) and another rejected by a long press. */
  @Test
  public void acceptAndRejectFriendRequests() {
    User me = AppRun.newUser("SHIPPER");
    String a = other("SHIPPER", "Asker");
    String b = other("SHIPPER", "Other");
    ListView lv = requestsFrom(me, a, b);

    lv.getChildAt(0).findViewById(R.id.requestAcceptBtn).performClick();
    assertTrue(AppRun.waitFor(() -> "接受好友请求成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // After the accept, my follow list holds the relation value SXGZ.
    assertTrue(AppRun.call("/ry/attentionList?uid=" + me.getUid()).toString().contains("SXGZ"));
    // The accepted asker is also saved in the local friend store.
    assertTrue(UserController.queryAll().stream().anyMatch(u -> a.equals(u.getUid())));

    // The accepted row has left the list, so the rows are built again before the remaining request
    // is long-pressed.
    shadowOf(lv).populateItems();
    // Calls the long-click listener directly, because Robolectric has no long-press gesture to
    // perform.
    lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
    ShadowDialog.getLatestDialog().findViewById(R.id.deleteLv).performClick();
    assertTrue(AppRun.waitFor(() -> "拒绝好友请求成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
    // With one request accepted and one rejected, none is left on the server.
    assertEquals(0, AppRun.call("/ry/getFriendRequest?uid=" + me.getUid()).getAsJsonArray("data").size());
  }

  /** Two requests accepted one after the other, before the first reply, both become friends. */
  @Test
  public void acceptTwoRequestsInARow() {
    User me = AppRun.newUser("SHIPPER");
    UserController.deleteAll();
    String a = other("SHIPPER", "Asker");
    String b = other("SHIPPER", "Other");
    ListView lv = requestsFrom(me, a, b);

    lv.getChildAt(0).findViewById(R.id.requestAcceptBtn).performClick();
    // The second tap comes before the first reply arrives. Both rows are still in place, so each
    // accept is sent.
    lv.getChildAt(1).findViewById(R.id.requestAcceptBtn).performClick();
    assertTrue(AppRun.waitFor(() -> lv.getAdapter().getCount() == 0, 5000));
    // Counts only the two askers, so each must be stored once.
    assertEquals(2, UserController.queryAll().stream().filter(u -> a.equals(u.getUid()) || b.equals(u.getUid())).count());
  }

  /** A friend accepted on 新的朋友 is listed on coming back to 好友. */
  @Test
  public void friendAcceptedIsListedOnReturn() {
    User me = AppRun.newUser("SHIPPER");
    UserController.deleteAll();
    String asker = other("SHIPPER", "Asker");
    AppRun.call("/ry/attention?fromuid=" + asker + "&touid=" + me.getUid());
    // A controller keeps the lifecycle in the test's hands, so the screen can be stopped and
    // restarted like a user leaving and coming back.
    ActivityController<FriendsListActivity> friends = Robolectric.buildActivity(FriendsListActivity.class).setup();
    ListView lv = friends.get().findViewById(R.id.friendsLv);
    // Empty at first, because the local store was cleared and the request is not yet accepted.
    assertEquals(0, lv.getAdapter().getCount());

    friends.get().findViewById(R.id.friendsRequestTv).performClick();
    // Takes the friends screen through pause and stop, as leaving it would.
    friends.pause().stop();
    Activity requests = AppRun.follow();
    ListView asked = requests.findViewById(R.id.newFriendsRequestLv);
    assertTrue(AppRun.waitFor(() -> asked.getAdapter() != null && asked.getAdapter().getCount() == 1, 5000));
    shadowOf(asked).populateItems();
    asked.getChildAt(0).findViewById(R.id.requestAcceptBtn).performClick();
    assertTrue(AppRun.waitFor(() -> "接受好友请求成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
    requests.finish();

    // Coming back restarts the same screen instance, which reloads the friends. The list view
    // found earlier is still the one shown.
    friends.restart().start().resume();
    shadowOf(lv).populateItems();
    assertTrue(AppRun.texts(lv).contains("Asker"));
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    Activity profile = AppRun.follow();
    // A friend's profile offers 发消息.
    assertTrue(profile.findViewById(R.id.iv_send_message).isShown());
  }

  /** Picking two friends, one of them through the filter, and 确定(2) starts a discussion with me and them. */
  @Test
  public void pickFriendsStartsDiscussion() {
    User me = AppRun.newUser("SHIPPER");
    UserController.deleteAll();
    String a = other("SHIPPER", "Anna");
    String b = other("SHIPPINGAGENT", "Bert");
    AppRun.call("/ry/attention?fromuid=" + me.getUid() + "&touid=" + a);
    AppRun.call("/ry/attention?fromuid=" + me.getUid() + "&touid=" + b);
    loadFriends(me);
    SelectDiscussionMembers s = AppRun.launch(SelectDiscussionMembers.class, null);
    ListView lv = s.findViewById(R.id.friendsList);
    // Runs the work posted to the main thread, so the two friend rows are laid out.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, lv.getChildCount());
    View filter = s.findViewById(R.id.filter_edit);
    Rect shown = new Rect();
    assertTrue(filter.getGlobalVisibleRect(shown));
    // The filter must be fully visible: its visible height must equal its full height, so no part
    // of it is hidden.
    assertEquals(filter.getHeight(), shown.height());
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    // Filtering to Bert leaves one row, which must show unchecked even though row 0 was checked
    // before the filter.
    AppRun.type(s, R.id.filter_edit, "Bert");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(lv.isItemChecked(0));
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    // Clearing the filter brings both rows back, and both must keep their checks.
    AppRun.type(s, R.id.filter_edit, "");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lv.isItemChecked(0) && lv.isItemChecked(1));
    assertEquals("确定(2)", text(s, R.id.friendsChoiceConfirmBtn));

    s.findViewById(R.id.friendsChoiceConfirmBtn).performClick();
    RongIM.Chat chat = RongIM.chats.get(RongIM.chats.size() - 1);
    assertEquals(RongIMClient.ConversationType.DISCUSSION, chat.type);
    // The discussion lists me first, then the picked friends in the order they were added.
    assertEquals(Arrays.asList(me.getUid(), a, b), chat.targetIds);
  }
}
