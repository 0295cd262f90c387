/*
 * Looks up tracking events for the bill number passed in the intent extra "blno" and lists them,
 * with the search bar of the shared layout hidden. If the network is up, setup sends the request
 * at once; otherwise it shows the offline overlay and hides the loading indicator. Records whose
 * event is null or empty are dropped before the list reaches the adapter. When the intent carries
 * isPush true, leaving through the title button or the back key starts the home screen before
 * finishing.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.adapter.LogisticsTrackAdapter;
import com.telnerix.entities.LogisticsTrack;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.Share;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.SlidingMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运单跟踪搜索界面
 */

public class WaybillTrackActivity extends BaseActivity implements View.OnClickListener{

	//控件
	private LinearLayout frame_content,loading,searchLl;
	private RelativeLayout mTitleLeftRL, mTitleRightRL;
	private TextView titleTv;
	private ListView searchLv;
	private View emptyView;
	private View notwork;//没有网
	private Button btn_notwork;
	private ImageView mTitleRightImage;
	//侧滑菜单
	private SlidingMenu slideMenu;
	
	//其他变量
	private List<LogisticsTrack> tracks;
	private LogisticsTrackAdapter adapter;
	/**
	 * Taken from the intent, and null when the extra is absent; the request URL and the share link
	 * both use this field.
	 */
	private String mbl;
    /**
     * Read from the isPush extra with false as default; it decides whether leaving opens the home
     * screen.
     */
    private boolean isPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		
		//初始化
		initializeView();
		//设置监听器
		setOnClickListener();
	}
	
	private void initializeView(){
	    mTitleRightRL=(RelativeLayout)findViewById(R.id.mTitleRightRL);
	    mTitleRightImage=(ImageView)findViewById(R.id.mTitleRightImage);
	    mTitleRightImage.setImageResource(R.drawable.iv_share);
	    
		slideMenu=(SlidingMenu)findViewById(R.id.slideMenu);
		
		searchLl=(LinearLayout)findViewById(R.id.searchLl);
		frame_content=(LinearLayout)findViewById(R.id.frame_content);
		frame_content.setBackgroundResource(R.drawable.mhome_application_bg);
		searchLl.setVisibility(View.GONE);
		
		loading=(LinearLayout)findViewById(R.id.loadingLl);
		searchLv=(ListView)findViewById(R.id.searchLv);
		titleTv=(TextView)findViewById(R.id.titleTv);
		titleTv.setText("订单跟踪");
		mTitleLeftRL=(RelativeLayout)findViewById(R.id.mTitleLeftRL);
		emptyView=findViewById(R.id.emptyView);
		
		mbl=getIntent().getStringExtra("blno");
		isPush=getIntent().getBooleanExtra("isPush", false);
		
		notwork=findViewById(R.id.not_work);
		btn_notwork=(Button)findViewById(R.id.btn_reload);
		is_not_work();
		
	}
	public void is_not_work() {
		if (!WorkUtil.isNetworkAvailable(this)) {
			notwork.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
			notwork.setVisibility(View.GONE);
			// The keyword argument is passed, but the request URL is built from mbl.
			search(mbl);
		}
	}
	
	public void toggle(View v){
		slideMenu.toggle();
	}
	
	
	private void setOnClickListener(){
		mTitleLeftRL.setOnClickListener(this);
		mTitleRightRL.setOnClickListener(this);
		btn_notwork.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mTitleLeftRL:
            if (isPush) {
                Intent intent = new Intent(this, HomeMainActivity.class);
                startActivity(intent);
            }
			finish();
			break;
		case R.id.mTitleRightRL:
			// The shared link carries the current bill number as its blno query value.
			Share.getInstance(this, "快运宝", "你竟然没有用快运宝国际物流平台？！有货运全球就上“快运宝”。快来使用查看最新最快的国际物流信息吧～", "http://m.freight.example/html/order/neworder-follow.html?blno="+mbl).share(this).open(this, false);
			break;
		case R.id.btn_reload:
			// Retrying reruns setup, which reads the intent extras again and searches only if the
			// network is now available.
			initializeView();
			break;
		default:break;
		}
		
	}
	
	@Override 
	protected void onResume() { 
	    super.onResume(); 
	    slideMenu.requestLayout();
	}
	
	/**
	 * 搜索操作
	 * @param keywords
	 */
	private void search(String keywords){

		String url= "http://api.freight.example:9001/app/ordertrack/blno?blno="+mbl;
		
		HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	// A failed request shows the offline overlay again, so its reload button can
            	// retry.
            	notwork.setVisibility(View.VISIBLE);
            	loading.setVisibility(View.GONE);
            	searchLv.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            	loading.setVisibility(View.GONE);
            	searchLv.setVisibility(View.VISIBLE);
            	// ListView shows emptyView whenever it has no adapter or an empty one, so a null
            	// or empty data field, or an empty list after filtering, ends up on the empty
            	// view.
            	searchLv.setEmptyView(emptyView);
            	String data = null;
				try {
					JSONObject json = new JSONObject(arg0.result);
				    // A missing or JSON-null data field gives null, and a malformed body also
				    // leaves data null after the catch, so no adapter is set.
				    data = json.isNull("data") ? null : json.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		if(data != null && !"".equals(data)){
        			Gson gson = new Gson();
        			tracks = gson.fromJson(data, new TypeToken<List<LogisticsTrack>>() {
    				}.getType());
        			//过滤没有事件的记录
        			List<LogisticsTrack> delTimeData = new ArrayList<LogisticsTrack>();
        			for (LogisticsTrack track : tracks) {
        				if(track.getEvent() == null || "".equals(track.getEvent())){
        					delTimeData.add(track);
        				}
        			}
        			tracks.removeAll(delTimeData);
        			adapter = new LogisticsTrackAdapter(WaybillTrackActivity.this, tracks);
        			searchLv.setAdapter(adapter);
        		}
            }
			
		});
		
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only for pushed launches; otherwise the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPush) {
            Intent intent = new Intent(this, HomeMainActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the parsed track list when the screen is destroyed.
		tracks = null;
	}
}
