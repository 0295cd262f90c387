/*
 * Sets up the Rong IM SDK and JPush push when the application starts, and holds session state in
 * static fields that other screens read and write (login flags, current user, token, role, gold
 * count, friend lists). SetCargoFriends takes the friend list from the caller and saves each
 * friend through UserController. It then builds the UserInfo lists that the Rong providers it
 * registers read from, and adds a portrait-click listener that opens UserDetailActivity. onCreate
 * must run first, because it creates the lists, and RongApp.user must be set before
 * SetCargoFriends, because it reads the user's name, mobile and picture.
 */
package com.telnerix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telnerix.activity.UserDetailActivity;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongApp extends Application {

  public static boolean isLogin = false;
  public static boolean isConnectRong = false;
  private boolean isDownload;
  public static String selfId;
  public static User user;
  public static String goldCount = "";
  public static String role = "";
  public static String token;
  /**
   * Set in onCreate, so code holding no Context can reach the Application instance and its
   * non-static download flag.
   */
  public static RongApp mInstance;
  /**
   * 货主端好友集合
   */
  public static List<RongIMClient.UserInfo> userList;
  /**
   * 货主端好友和综合端好友集合
   */
  public static List<RongIMClient.UserInfo> friends;
  /**
   * After SetCargoFriends this field points to the same list object the caller passed in; the
   * portrait-click handler searches it.
   */
  public static List<User> users;
  public static String shippingAgentId = ""; // 我自己的船代id

  @Override
  public void onCreate() {
    super.onCreate();
    mInstance = this;
    // 初始化融云SDK
    RongIM.init(this);
    JPushInterface.setDebugMode(true);  //debug调试模式

    JPushInterface.init(this);
    // The lists are created here so SetCargoFriends can clear and refill them; calling it before
    // onCreate would find these fields null.
    userList = new ArrayList<>();
    friends = new ArrayList<>();
    users = new ArrayList<>();

    isDownload = false;
  }

  /**
   * 设置货主端好友信息
   */
  public static void SetCargoFriends(List<User> infos) {
    // Clearing first makes each call replace the previous friend set rather than add to it.
    userList.clear();
    friends.clear();
    // 设置需要显示的用户信息-------与好友聊天时对方头像
    for (User user : infos) {
      final RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(user.getUid(), user.getName(), user.getPic());
      UserController.addOrUpdate(user);
      userList.add(userInfo);
      friends.add(userInfo);
    }
    RongIMClient.UserInfo my;
    // A user without a name is shown under their mobile number instead.
    if (RongApp.user.getName() == null) {
      my = new RongIMClient.UserInfo(RongApp.user.getUid(), RongApp.user.getMobile(),
              RongApp.user.getPic());
    } else {
      my = new RongIMClient.UserInfo(RongApp.user.getUid(), RongApp.user.getName(),
              RongApp.user.getPic());
    }
    // The current user is added only to userList, so the info provider can resolve the user's own
    // avatar while the friends provider does not list them.
    userList.add(my);
    RongApp.users = infos;
    // 发送消息获取好友列表------获取融云好友
    RongIM.setGetFriendsProvider(new RongIM.GetFriendsProvider() {
      @Override
      public List<RongIMClient.UserInfo> getFriends() {
        return friends;
      }
    });

    RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {

      @Override
      public RongIMClient.UserInfo getUserInfo(String id) {
        // Linear search by id that returns a fresh UserInfo copy, or null when no entry matches.
        for (RongIMClient.UserInfo info : userList) {
          if (id.equals(info.getUserId())) {
            return new RongIMClient.UserInfo(info.getUserId(), info.getName(), info.getPortraitUri());
          }
        }
        return null;
      }
    }, false);

    RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {

      @Override
      public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
                                         RongIMClient.UserInfo user) {
        String id = user.getUserId();
        List<User> infos = RongApp.users;
        // The loop does not stop at the first match, so every User with this uid starts a
        // UserDetailActivity carrying its uid, relation and user type.
        for (User appUser : infos) {
          if (id.equals(appUser.getUid())) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("userId", appUser.getUid());
            intent.putExtra("Relation", appUser.getRelation());
            intent.putExtra("userType", appUser.getUserType());
            context.startActivity(intent);
          }
        }
        return false;
      }

      @Override
      public boolean onClickMessage(Context context, RongIMClient.Message message) {
        return false;
      }
    });

  }

  /**
   * The flag is per instance and reset to false in onCreate; it is not static like the other
   * state.
   */
  public boolean isDownload() {
    return isDownload;
  }

  public void setDownload(boolean isDownload) {
    this.isDownload = isDownload;
  }
}
