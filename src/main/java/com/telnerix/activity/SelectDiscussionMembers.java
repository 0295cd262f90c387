/*
 * Shows the locally stored contacts as a multi-select list, sorted by the first letter of each
 * name's pinyin. A search box narrows the list and a side letter bar jumps to a letter. Each click
 * toggles that user's id in userIds, which is seeded with the current user's own id. The confirm
 * button is enabled only once at least one other id has been added. Confirming opens a discussion
 * chat with every id in userIds. After each filter, filterData re-checks rows from userIds,
 * because row positions change.
 */
package com.telnerix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.DiscussionMemberAdapter;
import com.telnerix.db.UserController;
import com.telnerix.entities.User;
import com.telnerix.utils.sortlist.CharacterParser;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.utils.sortlist.PinyinComparator;
import com.telnerix.utils.sortlist.SideBar;
import com.telnerix.widget.SlidingMenu;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 讨论组人员选择
 */

public class SelectDiscussionMembers extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleLeftRL;
    private RelativeLayout mTitleRightRL;
    private Button friendsChoiceConfirmBtn; //确定按钮
    private ListView friendsView;   //货代好友
    private CharacterParser characterParser;
    private List<User> users;
    private SideBar sideBar;    //侧边栏
    private TextView dialog;    //用来显示手指按下侧边栏时根据首字母筛选出来的数据
    private DiscussionMemberAdapter adapter;
    private ClearEditText mClearEditText;
    private PinyinComparator pinyinComparator;//根据拼音来排列ListView里面的数据类
    private SlidingMenu slideMenu;
    /**
     * Ids that will form the discussion. It starts with RongApp.selfId, so its size minus one is
     * the number of other people picked.
     */
    private List<String> userIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_discussion_member);
        initializeView();
        setOnClickListener();
    }


    // 初始化控件
    private void initializeView() {
        slideMenu = (SlidingMenu)   findViewById(R.id.slideMenu);
        userIds = new ArrayList<String>();
        // The own id is added first, so the button checks below treat a size of 1 as "nobody else
        // selected".
        userIds.add(RongApp.selfId);
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);

        friendsChoiceConfirmBtn = (Button) findViewById(R.id.friendsChoiceConfirmBtn);
        // Stays disabled until the item click handler finds more than one id in userIds.
        friendsChoiceConfirmBtn.setEnabled(false);
        friendsView = (ListView) findViewById(R.id.friendsList);
        friendsChoiceConfirmBtn = (Button) findViewById(R.id.friendsChoiceConfirmBtn);
        // The initial label formats a count of 0 into the friend_choice_confirm_btn string
        // resource.
        friendsChoiceConfirmBtn.setText(String.format(getResources().getString(R.string.friend_choice_confirm_btn), 0));

        //联系人排序
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        // The side bar writes the letter being touched into this TextView while the finger is
        // down.
        sideBar.setTextView(dialog);
        //搜索好友
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //这里是自定义的过滤方法
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //设置右方触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    friendsView.setSelection(position);
                }
            }
        });
        // Multiple choice mode makes the ListView track checked rows itself. updateSeletedCount
        // reads that state through getCheckedItemCount.
        friendsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        //listview的点击事件
        friendsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView toggles the clicked row's checked state before calling this
                // listener. The redraw and the count therefore already include this click.
                adapter.notifyDataSetChanged();
                updateSeletedCount();

                // Toggles membership by uid. For example, with userIds = [self], clicking user A
                // gives [self, A]; clicking A again gives [self].
                String userId  = ((User)adapter.getItem(position)).getUid();
                if(userIds.contains(userId)){
                    userIds.remove(userId);
                }else{
                    userIds.add(userId);
                }
                // A size of 1 or less means only the own id is left. Otherwise the label shows
                // size minus one, so [self, A, B] gives "确定(2)" and replaces the text set by
                // updateSeletedCount.
                if(userIds.size()<=1) {
                    friendsChoiceConfirmBtn.setEnabled(false);
                }else{
                    friendsChoiceConfirmBtn.setEnabled(true);
                    friendsChoiceConfirmBtn.setText("确定("+(userIds.size()-1)+")");
                    friendsChoiceConfirmBtn.setTextColor(getResources().getColor(R.color.cargo_white));
                }
            }
        });
        if (users != null) {
            users.clear();
        }
        // The list is only built when the store returns at least one user. Otherwise users stays
        // null and the adapter is created with it.
        if (UserController.queryAll() != null && UserController.queryAll().size() > 0) {
            users = filledData(UserController.queryAll());
            // 根据a-z进行排序源数据
            RongApp.SetCargoFriends(users);
            Collections.sort(users, pinyinComparator);
        }
        adapter = new DiscussionMemberAdapter(this, users, friendsView);
        adapter.notifyDataSetChanged();
        friendsView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        slideMenu.requestLayout();
    }

    public void toggle(View v) {
        slideMenu.toggle();
    }

    // 为控件加上监听器
    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        mTitleRightRL.setOnClickListener(this);
        friendsChoiceConfirmBtn.setOnClickListener(this);
    }

    /**
     * 为ListView填充数据
     */
    private List<User> filledData(List<User> date) {
        List<User> mSortList = new ArrayList<User>();
        for (int i = 0; i < date.size(); i++) {
            User mSortModel = new User();
            mSortModel.setUid(date.get(i).getUid());
            mSortModel.setName(date.get(i).getName());
            mSortModel.setPic(date.get(i).getPic());
            mSortModel.setGender(date.get(i).getGender());
            mSortModel.setUsername(date.get(i).getUsername());
            mSortModel.setMobile(date.get(i).getMobile());
            mSortModel.setEmail(date.get(i).getEmail());
            mSortModel.setCompany(date.get(i).getCompany());
            mSortModel.setPosition(date.get(i).getPosition());
            mSortModel.setUserType(date.get(i).getUserType());
            mSortModel.setRelation(date.get(i).getRelation());
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                mSortModel.setSortLetters(sortString.toUpperCase());
            } else {
                mSortModel.setSortLetters("#");
            }

            mSortList.add(mSortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<User> filterDataList = new ArrayList<User>();

        // When there are no users at all, typing changes nothing.
        if (users != null && users.size() > 0) {
            if (TextUtils.isEmpty(filterStr)) {
                // This uses the same list object as users, so the sort below reorders users in
                // place.
                filterDataList = users;
            } else {
                filterDataList.clear();
                for (User sortModel : users) {
                    String name = sortModel.getName();
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDataList.add(sortModel);
                    }
                }
            }

            // 根据a-z进行排序
            Collections.sort(filterDataList, pinyinComparator);
            adapter.updateListView(filterDataList);
            // Checked state is stored by row position. After filtering, the same position can hold
            // a different user, so all choices are cleared and re-derived from userIds, which is
            // the record that survives filtering.
            friendsView.clearChoices();
            for (int i = 0; i < filterDataList.size(); i++) {
                friendsView.setItemChecked(i, userIds.contains(filterDataList.get(i).getUid()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftRL:
                finish();
                break;

            case R.id.friendsChoiceConfirmBtn:
                // The own id is in userIds, so it is passed along with the chosen members. "讨论组"
                // is used as the discussion title.
                RongIM.getInstance().createDiscussionChat(this,userIds,"讨论组");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Counts checked rows in the ListView rather than entries in userIds. It formats that number
     * into the confirm button's string resource.
     */
    public void updateSeletedCount() {
        String string = getResources().getString(R.string.friend_choice_confirm_btn);
        String btnText = String.format(string, friendsView.getCheckedItemCount());
        friendsChoiceConfirmBtn.setText(btnText);
    }

}
