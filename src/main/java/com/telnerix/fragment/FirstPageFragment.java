/*
 * Home screen that shows an auto-advancing image carousel as a list header above a pull-to-refresh
 * list of paged news items fetched over HTTP. onActivityCreated builds the views, then is_not_work
 * either shows the offline panel or requests page 0. Header pulls go to refreshData (page 0) and
 * footer pulls go to loadMoteData (currPage), and every successful response rebuilds the adapter
 * over the shared listinformation list. onResume and onPause start and stop autoPlay, which steps
 * the pager forward every four seconds through a page count of Integer.MAX_VALUE that is mapped
 * onto four image views.
 */
package com.telnerix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.activity.ClassifyInformationActivity;
import com.telnerix.activity.IndustryDetailActivity;
import com.telnerix.activity.NewsShowActivity;
import com.telnerix.activity.SubscriptionActivity;
import com.telnerix.adapter.InformationAdapter;
import com.telnerix.entities.Information;
import com.telnerix.entities.WebServiceItem;
import com.telnerix.utils.BitmapUtil;
import com.telnerix.utils.Constants;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.utils.xUtilsImageLoader;
import com.telnerix.widget.pull.PullToRefreshBase;
import com.telnerix.widget.pull.PullToRefreshBase.Mode;
import com.telnerix.widget.pull.PullToRefreshBase.OnRefreshListener;
import com.telnerix.widget.pull.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FirstPageFragment extends Fragment implements OnClickListener{
	private ViewPager newsPager;
	private TextView article_title;
	private LinearLayout mCustomSpace;
	private xUtilsImageLoader imageLoader;
	/**
	 * Carousel entries; their count sets the lengths of imageArray and tips, and every carousel
	 * position is reduced modulo this size.
	 */
	private List<WebServiceItem> mData = null;
	private String cacheNewsPath;
	private ImageView[] imageArray = null;
	private ImageView[] tips = null;
	private View view;
	/**
	 * One drawable per carousel slot, read with the same index as mData, so mData must not hold
	 * more entries than this array.
	 */
	private int[] ids= {R.drawable.iv_default_viewpager,R.drawable.pager_false_01,R.drawable.pager_false_02,R.drawable.pager_false_03};
	/**
	 * Decoded in initview and recycled in onDestroy.
	 */
	private Bitmap bm;
	private View emptyView;
	private TextView tv_sea_transportation;
	private TextView tv_land_transportation;
	private TextView tv_air_transportation;
	private TextView tv_more;
	private ImageView iv_home01;
	private PullToRefreshListView lv_industry_information;
	private ListView listView;
	private List<Information> listinformation;
	private InformationAdapter informationadapter;
	/**
	 * Page index requested by the next footer load; reset to 1 after any page-0 load and raised
	 * only when a later page returns at least ten items.
	 */
	private int currPage = 1;
	private View notwork;
	private Button btn_notwork;
	@Override
	public void onResume() {
		super.onResume();
		// autoPlay re-posts itself, so this single delayed post starts the whole four-second loop.
		handler.postDelayed(autoPlay,4000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing the callback breaks the self-reposting loop, so the pager is not advanced while
		// the fragment is paused.
		handler.removeCallbacks(autoPlay);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_firstpage, null);
		view.setDrawingCacheEnabled(false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 首页上方的服务宫格(在线客服、运费询价、船期查询……)
		getFragmentManager().beginTransaction().replace(R.id.applicationFl, new ApplicationFragment()).commit();
		// initview must run first, because setOnClickListener uses the view fields it assigns and
		// would throw on null ones.
		initview();
		setOnClickListener();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		listinformation = new ArrayList<>();
		emptyView = getView().findViewById(R.id.emptyView);
		iv_home01 = (ImageView) getView().findViewById(R.id.iv_home01);
		
		tv_more = (TextView) getView().findViewById(R.id.tv_more);
		tv_sea_transportation = (TextView)getView().findViewById(R.id.tv_sea_transportation);
		tv_sea_transportation.setText(Html.fromHtml(getResources().getString(R.string.sea_transportation)));
		tv_land_transportation = (TextView)getView().findViewById(R.id.tv_land_transportation);
		tv_land_transportation.setText(Html.fromHtml(getResources().getString(R.string.land_transportation)));
		tv_air_transportation = (TextView)getView().findViewById(R.id.tv_air_transportation);
		
		lv_industry_information = (PullToRefreshListView)getView().findViewById(R.id.lv_industry_information);
		AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// set header view size
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_viewpage,lv_industry_information,false);
		headerView.setLayoutParams(layoutParam);
		
		// The carousel header goes into the inner ListView, so it scrolls together with the news
		// rows.
		listView = lv_industry_information.getRefreshableView();
		listView.addHeaderView(headerView);
		
		// BOTH enables header pulls (refresh) and footer pulls (load more); getInformation later
		// narrows this to PULL_FROM_START when a response shows there is nothing more to load.
		lv_industry_information.setMode(Mode.BOTH);
		lv_industry_information.initSet();
		lv_industry_information.setOnRefreshListener(new OnRefreshListener<ListView>() {

				
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The two checks are independent, so the end of the list that is showing decides
				// whether page 0 or the next page is requested.
				if(lv_industry_information.isHeaderShown()){
					//头部
					refreshData();
				}
				if(lv_industry_information.isFooterShown()){
					loadMoteData();
				}
				
				
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position also counts the rows in front of the first item, one of which is the
				// carousel header added above; for example, position 2 maps to item 0.
				int index = position-2;
				// Taps on the header rows, or taps made before any adapter is set, resolve to no
				// item and are ignored.
				if(informationadapter == null || index < 0 || index >= informationadapter.getCount()){
					return;
				}
				Information information = (Information) informationadapter.getItem(index);
				Intent intent=new Intent(getActivity(),IndustryDetailActivity.class);
				intent.putExtra("id",information.getId());
				startActivity(intent);
			}
			
		});
		newsPager = (ViewPager)getView().findViewById(R.id.newsPager);
		article_title = (TextView)getView().findViewById(R.id.article_title);
		mCustomSpace = (LinearLayout)getView().findViewById(R.id.custom_space);
		
		imageLoader = new xUtilsImageLoader(getActivity());
		mData = new ArrayList<WebServiceItem>();
		cacheNewsPath = Constants.CACHEROOTPATH + "news";
		mData.add(new WebServiceItem("","http://www.shipping-news.example/share.html",""));
		mData.add(new WebServiceItem("","http://www.shipping-news.example/share.html",""));
		mData.add(new WebServiceItem("","http://www.shipping-news.example/share.html",""));
		mData.add(new WebServiceItem("","http://www.shipping-news.example/share.html",""));
		// Both arrays follow the size of mData, which gives one page view and one indicator dot
		// per entry.
		imageArray = new ImageView[mData.size()];
		tips = new ImageView[mData.size()];
		for (int i = 0; i < mData.size(); i++) {
			imageArray[i] = new ImageView(getActivity());
			imageArray[i].setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageArray[i].setScaleType(ScaleType.CENTER_CROP);
			imageArray[i].setImageBitmap(BitmapUtil.readBitMap(getActivity(), ids[i], true));
			imageArray[i].setOnClickListener(new ClickListener(i));
			 
			tips[i] = new ImageView(getActivity());
			// LinearLayout.LayoutParams sizes are in pixels, so each dot is 14 by 14 pixels with 3
			// pixels of margin on each side.
			LayoutParams layoutParams = new LayoutParams(14,14);
			layoutParams.setMargins(3, 0, 3, 0);
			tips[i].setLayoutParams(layoutParams);

			// Only the first dot starts focused, which matches setCurrentItem(0) and the initial
			// historyPosition of 0 in the page listener.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.dot_focused);
				article_title.setText(mData.get(i).getmTitle());
			} else {
				tips[i].setBackgroundResource(R.drawable.dot_normal);
			}

			mCustomSpace.addView(tips[i]);
		}
	 
		newsPager.setAdapter(new MyPagerAdapter());
		newsPager.setCurrentItem(0);
		newsPager.setOnPageChangeListener(new MyPagerChangedListener());
		bm=BitmapUtil.readBitMap(getActivity(), R.drawable.iv_home_bg_01, true);
		// These two views are looked up in the host activity's layout, not in this fragment's
		// view.
		notwork = getActivity().findViewById(R.id.not_work);
		btn_notwork = (Button) getActivity().findViewById(R.id.btn_reload);
		is_not_work();
	}
	
	
	/**
	 * Offline, it shows the panel and sends no request. Online, it hides the panel and loads page
	 * 0 as a first load, which makes the list visible. The reload button calls this method again.
	 */
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(getActivity())) {
			notwork.setVisibility(View.VISIBLE);
		} else {
			notwork.setVisibility(View.GONE);
			getInformation(0,true);
		}
	}
	protected void loadMoteData() {
		// Requests the page stored in currPage; only a successful response with ten or more items
		// moves it forward.
		getInformation(currPage,false);
		
	}

	protected void refreshData() {
		// isFisrt is false here, so a successful load shows the refresh toast and does not touch
		// the list's visibility.
		getInformation(0,false);
	}
	

	private void setOnClickListener() {
		iv_home01.setOnClickListener(this);
		
		tv_more.setOnClickListener(this);
		tv_sea_transportation.setOnClickListener(this);
		tv_land_transportation.setOnClickListener(this);
		tv_air_transportation.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only tv_more, iv_home01 and btn_reload have cases; clicks on the other registered views
		// fall through without any action.
		switch(v.getId()){
		case R.id.tv_more:
			Intent moreintent = new Intent(getActivity(),ClassifyInformationActivity.class);
			startActivity(moreintent);
			break;
		case R.id.iv_home01:
			Intent home01intent = new Intent(getActivity(),SubscriptionActivity.class);
			startActivity(home01intent);
			break;
		case R.id.btn_reload:
			is_not_work();
			break;
		}	
	}
	
	
	/**
	 * Page 0 replaces the contents of listinformation, and any other page appends to it. isFisrt
	 * marks the load made by is_not_work.
	 */
	public void getInformation(final int page, final boolean isFisrt) {
		String url = "http://app.shipping-news.example:9001/app/cmscontent/list?text=&page="
				+ page;
		HttpUtilsTool.getInstance().getHttpUtilsHasCache()
				.send(HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Any request failure shows the offline panel and hides the list.
						notwork.setVisibility(View.VISIBLE);
						lv_industry_information.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
							// Only the first load makes the list visible and attaches emptyView,
							// which the ListView shows while the adapter has no rows.
							if(isFisrt){
								lv_industry_information.setVisibility(View.VISIBLE);
								listView.setEmptyView(emptyView);
							}
							try {
								JSONObject object = new JSONObject(arg0.result);
								// The body must be a JSON object whose "data" value holds a JSON
								// array of Information; a missing key throws JSONException, which
								// is handled below.
								String data = object.getString("data");
								List<Information> list= new Gson().fromJson(data, new TypeToken<List<Information>>() {}.getType());
								// Gson returns null for a JSON null, so an empty list is used in
								// its place to keep the size checks below working.
								if(list == null){
									list = new ArrayList<Information>();
								}
								if(page == 0){
									if(null != listinformation && listinformation.size() > 0){
										listinformation.clear();
									}
									// A first page with fewer than four items turns off footer
									// loading; for example, 3 items leave only PULL_FROM_START.
									if(list.size() < 4){
										lv_industry_information.setMode(Mode.PULL_FROM_START);
									}else{
										lv_industry_information.setMode(Mode.BOTH);
									}
									listinformation.addAll(list);
									currPage = 1;
									if(!isFisrt){
										ToastUtils.toast("刷新成功");
									}
								}else{
								// Ten or more items are taken to mean more pages may exist; for
								// example, page 1 returning 10 items moves currPage to 2. A
								// shorter page is treated as the last one, and footer pulls are
								// switched off.
								if(null != list && list.size() >= 10){
									listinformation.addAll(list);
									currPage ++;
								}else{
									ToastUtils.toast("已查找到全部资讯");
									listinformation.addAll(list);
									informationadapter = new InformationAdapter(getActivity(), listinformation);
									listView.setAdapter(informationadapter);
									informationadapter.notifyDataSetChanged();
									listView.setSelection(listinformation.size() - list.size());
									lv_industry_information.onRefreshComplete();
									lv_industry_information.setMode(Mode.PULL_FROM_START);
								}
							}
							// A new adapter is built over the same list on every success. The
							// selection goes to the list size minus the new count; for example, 20
							// old items plus 5 new gives 25 - 5 = 20. After a page-0 load this is
							// always 0.
							informationadapter = new InformationAdapter(getActivity(), listinformation);
							listView.setAdapter(informationadapter);
							informationadapter.notifyDataSetChanged();
							listView.setSelection(listinformation.size() - list.size());
							lv_industry_information.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
							// Ending the refresh here stops the pull indicator from staying in its
							// loading state after a parse error.
							lv_industry_information.onRefreshComplete();
							ToastUtils.toast("加载失败");
						}
					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		view.destroyDrawingCache();
		// bm is set to null only inside this branch, after the bitmap has been recycled.
		if(!bm.isRecycled()){
			bm.recycle();
			bm=null;
		}
		newsPager.destroyDrawingCache();
		newsPager.removeAllViews();
		newsPager=null;
		
		mData.clear();
		mData=null;
		imageArray=null;
		tips=null;
		view=null;
		
		article_title=null;
		mCustomSpace=null;
		imageLoader=null;
		cacheNewsPath=null;

	}

	/**
	 * Reports Integer.MAX_VALUE pages and backs each position with imageArray[position % length],
	 * so the same four ImageView instances repeat; for example, position 5 uses view 1.
	 */
	private final class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
		
			return Integer.MAX_VALUE;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * Removes the shared view for this position modulo the array length, using the same
		 * mapping as instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(imageArray[position % imageArray.length]);
		}

		/**
		 * The same view object is returned as the page key, which is what isViewFromObject
		 * compares against.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageArray[position % imageArray.length]);
			return imageArray[position % imageArray.length];
		 
		}
	}
	class MyPagerChangedListener implements ViewPager.OnPageChangeListener{
 
		/**
		 * Last selected position modulo the dot count, kept so the previously focused dot can be
		 * reset.
		 */
		private int historyPosition  = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		 
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		 
		}
		
		@Override
		public void onPageSelected(int position) {
			// The title comes from the entry at the same position modulo the size that the adapter
			// uses for the image.
			article_title.setText(mData.get(position % mData.size()).getmTitle());
			
			// The old dot is cleared before the new one is focused, so when both indexes are equal
			// the dot ends up focused.
			tips[historyPosition % tips.length].setBackgroundResource(R.drawable.dot_normal);
			tips[position % tips.length].setBackgroundResource(R.drawable.dot_focused);
			historyPosition = position % tips.length;
			
		}
	}
	
	
	/**
	 * Holds the slot index fixed when the image view is created, so each repeated page opens the
	 * entry of its own slot.
	 */
	class ClickListener implements OnClickListener{

		private int mPosition = 0;
		
		public ClickListener(int position){
			this.mPosition = position;
		}
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getActivity(),NewsShowActivity.class);
			// Passes that slot's article URL to the next activity under the "url" key.
			intent.putExtra("url", mData.get(mPosition).getmArticleUrl());
			startActivity(intent);
		}
		
	}
	
	
	/**
	 * Used here only to schedule autoPlay; handleMessage has an empty switch, so any message sent
	 * to it is ignored.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			}
		}	
	};
  
	/**
	 * Advances one page and schedules itself again after 4000 ms. Because the page count is
	 * Integer.MAX_VALUE, the index keeps increasing and the modulo mapping wraps the images; for
	 * example, page 7 to page 8 shows image 0.
	 */
	Runnable autoPlay = new Runnable(){ 
            @Override 
            public void run() { 
		        int i = newsPager.getCurrentItem(); 
				newsPager.setCurrentItem(++i); 
				handler.postDelayed(this, 4000); 
            } 
    };
	
}
