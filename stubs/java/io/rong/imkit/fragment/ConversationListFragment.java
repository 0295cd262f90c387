// Stand-in for the RongIM v1 conversation list (the SDK is not served here): a plain list of the
// chats the app opened (RongIM.chats), or a "no conversations" text. A private chat row shows the
// name the app's user-info provider gives; a click on it goes to the app's portrait listener.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
	private ArrayAdapter<String> adapter;
	private final List<RongIM.Chat> shown = new ArrayList<RongIM.Chat>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setText("暂无会话");
		empty.setGravity(Gravity.CENTER);
		root.addView(list);
		root.addView(empty);
		list.setEmptyView(empty);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.Chat chat = shown.get(position);
				RongIMClient.UserInfo user = userOf(chat);
				if (user != null && RongIM.getConversationBehaviorListener() != null) {
					RongIM.getConversationBehaviorListener().onClickUserPortrait(getActivity(), chat.type, user);
				}
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		shown.clear();
		adapter.clear();
		synchronized (RongIM.chats) {
			shown.addAll(RongIM.chats);
		}
		for (RongIM.Chat chat : shown) {
			RongIMClient.UserInfo user = userOf(chat);
			String title = user != null && user.getName() != null ? user.getName() : chat.title;
			adapter.add(title != null ? title : String.valueOf(chat.targetIds));
		}
		adapter.notifyDataSetChanged();
	}

	private static RongIMClient.UserInfo userOf(RongIM.Chat chat) {
		if (chat.type != RongIMClient.ConversationType.PRIVATE || RongIM.getUserInfoProvider() == null) {
			return null;
		}
		return RongIM.getUserInfoProvider().getUserInfo(chat.targetIds.get(0));
	}
}
