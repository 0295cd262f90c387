/*
 * Shows the contacts returned by GetContactsUtil in a list grouped and sorted by the first letter
 * of each name's pinyin, with a side letter bar that jumps to a group. initializeView looks up the
 * views and loads the contacts. It passes them through filledData to attach a sort letter, sorts
 * them with CPinyinComparator and hands the list to ContactsAdapter. The side bar listener reads
 * the adapter field, which is set later in the same method, before any touch can arrive. The title
 * button closes the activity, and the search icon opens SearchResultActivity with the typed text.
 * The three share icons send one fixed invitation through Share to different SHARE_MEDIA targets.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.ContactsAdapter;
import com.telnerix.entities.Contacts;
import com.telnerix.utils.GetContactsUtil;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.sortlist.CPinyinComparator;
import com.telnerix.utils.sortlist.CharacterParser;
import com.telnerix.utils.sortlist.ClearEditText;
import com.telnerix.utils.sortlist.SideBar;
import com.telnerix.utils.sortlist.SideBar.OnTouchingLetterChangedListener;
import com.telnerix.widget.SlidingMenu;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录展示
 * 
 */
public class ContactsListActivity extends BaseActivity implements OnClickListener {

	private ListView contactsView;
	private List<Contacts> contacts;
	private ContactsAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;
	private ClearEditText mClearEditText;
	private CPinyinComparator pinyinComparator;//字母排序类对象
	private CharacterParser characterParser;//汉字转拼音的工具类
	private TextView titleTv;
	private SlidingMenu slideMenu;
	private ImageView iv_pyq;
	private ImageView iv_wx;
	private ImageView iv_qq;
	private RelativeLayout mTitleLeftRL;
	private ImageView search_icon;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		// initializeView has to run first, because setOnClickListener attaches this activity to
		// views that initializeView looks up.
		initializeView();
		setOnClickListener();
	}

	private void initializeView(){
		iv_pyq=(ImageView) findViewById(R.id.iv_pyq);
		iv_wx=(ImageView) findViewById(R.id.iv_wx);
		iv_qq=(ImageView) findViewById(R.id.iv_qq);
		search_icon=(ImageView) findViewById(R.id.search_icon);
		slideMenu=(SlidingMenu) findViewById(R.id.slideMenu);
		mTitleLeftRL=(RelativeLayout) findViewById(R.id.mTitleLeftRL);
		contactsView=(ListView) findViewById(R.id.contactsList);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new CPinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		titleTv=(TextView) findViewById(R.id.titleTv);
		titleTv.setText("邀请好友");
		GetContactsUtil getcontacts = new GetContactsUtil(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					contactsView.setSelection(position);
				}
				
			}
		});
		// The adapter gets this same list object, so anything that later sorts or edits contacts
		// changes what the adapter holds.
		contacts = filledData(getcontacts.getAllContacts());
		// 根据a-z进行排序源数据
		Collections.sort(contacts, pinyinComparator);
		adapter = new ContactsAdapter(this, contacts);
		contactsView.setAdapter(adapter);
	}

	public void toggle(View v) {
		slideMenu.toggle();
	}

	private void setOnClickListener() {
		mTitleLeftRL.setOnClickListener(this);
		iv_pyq.setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		search_icon.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks the sliding menu to measure and lay itself out again each time the activity returns
		// to the foreground.
		slideMenu.requestLayout();
	}
	
	
	
	/**
	 * 为ListView填充数据
	 * @param allContacts
	 * @return
	 */
	private List<Contacts> filledData(List<Contacts> allContacts){
		List<Contacts> mSortList = new ArrayList<Contacts>();
		
		for(int i=0; i<allContacts.size(); i++){
			// Each contact is copied into a new object with name, number and photo, so the list
			// from GetContactsUtil is not given sort letters.
			Contacts sortModel = new Contacts();
			sortModel.setContactsName(allContacts.get(i).getContactsName());
			sortModel.setContactsNum(allContacts.get(i).getContactsNum());
			sortModel.setContactsPhoto(allContacts.get(i).getContactsPhoto());
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(allContacts.get(i).getContactsName());
			// getSelling has to return at least one character for every name, since substring(0,
			// 1) throws on an empty string.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<Contacts> filterDateList = new ArrayList<Contacts>();
		
		// With empty text the full contacts list itself is used, so the sort below reorders the
		// adapter's source in place rather than a copy.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = contacts;
		}else{
			filterDateList.clear();
			for(Contacts sortModel : contacts){
				String name = sortModel.getContactsName();
				// A contact matches when the name contains the text anywhere or its pinyin starts
				// with it; for example, "zh" matches a name whose pinyin is "zhangsan". Both tests
				// are case-sensitive.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
		
		case R.id.search_icon:
			// Only non-empty text starts a search; the text goes to SearchResultActivity under the
			// extra key "keywords".
			if (mClearEditText.getText().toString() != null
					&& !mClearEditText.getText().toString().equals("")) {
				Intent intent = new Intent(ContactsListActivity.this,
						SearchResultActivity.class);
				intent.putExtra("keywords", mClearEditText.getText()
						.toString());
				startActivity(intent);
			} else {
				ToastUtils.toast("请输入手机号或者名称");
			}
			break;
		case R.id.mTitleLeftRL:
			ContactsListActivity.this.finish();
			break;
		case R.id.iv_wx:
			// Each share case builds the same title, message and page address and differs only in
			// the SHARE_MEDIA target passed to shareSingle.
			Share.getInstance(this,"二货通","你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～","http://wap.freight.example/html/share/share.html").shareSingle(this, SHARE_MEDIA.WEIXIN);
			
			break;
		case R.id.iv_pyq:
			Share.getInstance(this,"二货通","你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～","http://wap.freight.example/html/share/share.html").shareSingle(this, SHARE_MEDIA.WEIXIN_CIRCLE);
			
			break;
		case R.id.iv_qq:
			Share.getInstance(this,"二货通","你竟然没有用二货国际物流平台？！有货运全球就上“二货通”。快来使用查看最新最快的国际物流信息吧～","http://wap.freight.example/html/share/share.html").shareSingle(this, SHARE_MEDIA.QQ);
			
			break;
		}
	}
}
