/*
 * Shows the friends stored in the local User table, grouped and sorted by the pinyin initial of
 * each name. A tap opens UserDetailActivity for that friend. The list is rebuilt in onStart, so
 * changes made on other screens show up when the user returns. Three text buttons open the search,
 * friend-request and discussion-member screens.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.FriendsAdapter;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;
import com.telnerix.utils.sortlist.CharacterParser;
import com.telnerix.utils.sortlist.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友列表（聊天页标题右侧按钮进入）：显示本地User表中的好友，点击进入好友详情；
 * 另有添加好友、新的朋友、发起讨论组三个入口。
 */
public class FriendsListActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mTitleLeftRL;
	private TextView titleTv;
	private TextView addFriendTv;
	private TextView friendsRequestTv;
	private TextView discussionTv;
	private ListView friendsLv;
	private FriendsAdapter adapter;
	/**
	 * The same list is handed to the adapter, so item positions index directly into it.
	 */
	private List<User> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("好友");
		addFriendTv = (TextView) findViewById(R.id.addFriendTv);
		friendsRequestTv = (TextView) findViewById(R.id.friendsRequestTv);
		discussionTv = (TextView) findViewById(R.id.discussionTv);
		friendsLv = (ListView) findViewById(R.id.friendsLv);
		friendsLv.setEmptyView(findViewById(R.id.friendsEmptyTv));
		// The extras carry id, relation and user type so the detail screen can act on this friend.
		friendsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 与RongApp中点击头像相同的extra
				User user = friends.get(position);
				Intent intent = new Intent(FriendsListActivity.this, UserDetailActivity.class);
				intent.putExtra("userId", user.getUid());
				intent.putExtra("Relation", user.getRelation());
				intent.putExtra("userType", user.getUserType());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每次回到本页都按User表重建，好友关系可能已在详情页改变
		friends = sortedFriends();
		// A new adapter is built on every start instead of notifying the old one, because the list
		// object itself is replaced.
		adapter = new FriendsAdapter(this, friends);
		friendsLv.setAdapter(adapter);
	}

	/**
	 * 复制好友列表，按名字拼音首字母补上sortLetters并排序（FriendsAdapter按它分组）
	 */
	private List<User> sortedFriends() {
		List<User> list = new ArrayList<User>();
		List<User> users = UserController.queryAll();
		if (users == null) {
			return list;
		}
		CharacterParser characterParser = CharacterParser.getInstance();
		for (User user : users) {
			// getSelling对空名字返回"#", 结果总有第一个字符
			String sortString = characterParser.getSelling(user.getName()).substring(0, 1).toUpperCase();
			// Only a single letter A–Z is kept. For example, an initial of "z" becomes "Z", while
			// a digit or symbol becomes "#".
			user.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
			list.add(user);
		}
		// Sorting must come after every sortLetters value is set, because the comparator and the
		// adapter's grouping both read it.
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		addFriendTv.setOnClickListener(this);
		friendsRequestTv.setOnClickListener(this);
		discussionTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mTitleLeftRL:
			finish();
			break;
		case R.id.addFriendTv:
			startActivity(new Intent(this, SearchContactActivity.class));
			break;
		case R.id.friendsRequestTv:
			startActivity(new Intent(this, NewFriendsRequestActivity.class));
			break;
		case R.id.discussionTv:
			startActivity(new Intent(this, SelectDiscussionMembers.class));
			break;
		default:
			break;
		}
	}
}
