/*
 * Shows offers for one shipping line at a time: a Gallery of lines fetched by getAirLine sits
 * above a ViewPager holding one PreferentialFragment per offer, filled by getPreferential.
 * Choosing a line in the Gallery calls getPreferential with its code, which replaces
 * preferential_list and the pager's fragments; a choice can come from a touch release, a tap or a
 * fling that settles. Fragments report their priceId through process, and page swipes update it
 * too. The share button puts that priceId and the user's mobile into the shared link, or opens
 * login first. selectNum, touching and airLine are shared between the Gallery listeners and the
 * adapter's highlighting.
 */
package com.telnerix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.FragAdapter;
import com.telnerix.entities.AirLine;
import com.telnerix.entities.Preferential;
import com.telnerix.fragment.PreferentialFragment;
import com.telnerix.utils.GuideTools;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Preferential，特惠团界面
 * 
 */
public class PreferentialTariffActivity extends FragmentActivity implements
		View.OnClickListener, PreferentialFragment.FragmentInteraction {

	private LinearLayout linear_pre;
	private List<Fragment> fragments;
	private FragAdapter fragmentadapter;
	private ViewPager preferential_viewpage;
	private RelativeLayout mTitleLeftRL, mTitleRightRL;
	private TextView titleTv;
	/**
	 * PriceId of the offer on the shown page, set by process and onPageSelected and read when
	 * sharing.
	 */
	private String priceId;
	/**
	 * Optional line code from the Intent; when it is null or empty, getAirLine loads the middle
	 * line of the Gallery instead.
	 */
	private String airline_code;
	private List<Preferential> preferential_list;
	/**
	 * Line last chosen by a touch release or a tap. It stays null until then, which keeps the
	 * selection listener from loading anything on the initial setSelection.
	 */
	private AirLine airLine;
	private ImageView mTitleRightImage;
    private View notwork;
    private Button btn_notwork;
    private View emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferential_tariff);
		initializeView();
		setOnClickListener();
	}

	private void initializeView() {
        linear_pre =(LinearLayout)findViewById(R.id.linear_pre);
        emptyView = findViewById(R.id.emptyView);
		gallery = (Gallery) findViewById(R.id.gallery);
		preferential_viewpage = (ViewPager) findViewById(R.id.preferential_viewpage);

		mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
		titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("随便团");
		mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
		mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
        mTitleRightImage.setImageResource(R.drawable.iv_share);
		preferential_list = new ArrayList<Preferential>();
		fragments = new ArrayList<Fragment>();

		airline_code = getIntent().getStringExtra("airline_code");
		// When a non-empty airline code is passed, getAirLine does not request the middle line, so
		// the pager shows the offers of this line.
		if(!"".equals(airline_code) && airline_code !=null){
			getPreferential(airline_code);
		}
		
		GuideTools.setGuidImage_load(
				PreferentialTariffActivity.this,
				R.id.preferential,
				R.drawable.iv_preferential_one);

       notwork = findViewById(R.id.not_work);
       btn_notwork = (Button) findViewById(R.id.btn_reload);

        is_not_work();
    }
    /**
     * Offline hides the content area and shows the not-work view without sending any request;
     * online reveals the content and fetches the lines.
     */
    public void is_not_work(){
        if (!WorkUtil.isNetworkAvailable(this)) {
            notwork.setVisibility(View.VISIBLE);
            linear_pre.setVisibility(View.GONE);
        }else {
           linear_pre.setVisibility(View.VISIBLE);
           notwork.setVisibility(View.GONE);
            getAirLine();
        }
    }

	private void setOnClickListener() {
		mTitleRightRL.setOnClickListener(this);
		mTitleLeftRL.setOnClickListener(this);
        btn_notwork.setOnClickListener(this);
	}

	// Fragment接口回调
	@Override
	public void process(String str) {
		// The ViewPager also builds the neighbour pages, which report too: only the page shown sets priceId.
		if (str != null && str.equals(preferential_list.get(preferential_viewpage.getCurrentItem()).getPriceId())) {
			priceId = str;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 左上角
		case R.id.mTitleLeftRL:
			this.finish();
			break;

		// 分享
		case R.id.mTitleRightRL:

			// 判断是否登录
			if (RongApp.isLogin) {
				// Sharing needs the user's mobile, so it runs only while RongApp.isLogin is set;
				// the link carries the current priceId and that mobile as query parameters.
				Share.getInstance(
						PreferentialTariffActivity.this,
						"环球运",
						"你竟然没有用环球运国际物流平台？！有货运全球就上“环球运”。快来使用查看最新最快的国际物流信息吧～",
						"http://wap.freight.example/html/quotation/quodetailNew.html?priceId="
								+ priceId + "&m="
								+ RongApp.user.getMobile()).share(
						PreferentialTariffActivity.this).open(
						PreferentialTariffActivity.this, false);
			} else {
				// When the user is not logged in, LoginActivity opens with request code 10 instead
				// of sharing.
				Intent intent = new Intent(PreferentialTariffActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 10);
			}
			break;
        case R.id.btn_reload:
           // Repeats the connectivity check, which fetches the lines again once the network is
           // back.
           is_not_work();
			break;

		default:
			break;
		}
	}

	/*
	 * 获取航线
	 */
	public void getAirLine() {

		String url = "http://app.freight.example:9001/app/groupprice/random/sealine";
		HttpUtils httpUtils = HttpUtilsTool.getInstance()
				.getHttpUtilsHasCache();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String arg1) {
                // A failed line request swaps the content for the not-work view, from which
                // btn_reload retries through is_not_work.
                notwork.setVisibility(View.VISIBLE);
                linear_pre.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jb = new JSONObject(arg0.result);
                    String data = jb.getString("data");
                    List<AirLine> airline_list = new Gson().fromJson(data,
                            new TypeToken<List<AirLine>>() {
                            }.getType());
                    // A null or empty line list shows emptyView, hides the content and requests no
                    // offers.
                    if (airline_list == null || airline_list.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        linear_pre.setVisibility(View.GONE);
                        return;
                    }
                    for (int i = 0; i < airline_list.size(); i++) {
                        adapter = new GalleryAdapter(PreferentialTariffActivity.this,
                                airline_list);
                        gallery.setAdapter(adapter);
                        // Starts on the middle line: with 5 lines current is 2, and with 4 lines
                        // it is also 2, because integer division rounds down.
                        current = airline_list.size() / 2;
                        gallery.setSelection(current);
                        //默认第一次进来进入中间的航线
                        if ("".equals(airline_code) || airline_code == null) {
                            getPreferential(airline_list.get(current).getCode());
                        }
                        // With this off, the Gallery reports onItemSelected only where a fling
                        // settles, not for each item passed on the way.
                        gallery.setCallbackDuringFling(false);

                        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> arg0,
                                                       View arg1, int arg2, long arg3) {
                                // selectNum drives the highlight in getView, so the adapter is
                                // told to redraw.
                                selectNum = arg2;
                                adapter.notifyDataSetChanged();
                                // A fling can move the selection after the finger lifts; load the line it stops on.
                                if (!touching && airLine != null && airLine != adapter.getItem(arg2)) {
                                    // Reached only after a release or tap has set airLine, and
                                    // only when the settled item differs from it, so the initial
                                    // setSelection and the line already shown cause no request.
                                    airLine = (AirLine) adapter.getItem(arg2);
                                    getPreferential(airLine.getCode());
                                }
                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> arg0) {

                            }
                        });
                        gallery.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_DOWN:
                                        // While a finger is down, line loading from selection
                                        // changes is left to ACTION_UP.
                                        touching = true;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        touching = false;
                                        // On release, the item last reported as selected, tracked
                                        // in selectNum, is loaded. Returning false below lets the
                                        // Gallery still handle these events for scrolling and
                                        // clicks.
                                        airLine = (AirLine) adapter.getItem(selectNum);
                                        getPreferential(airLine.getCode());
                                        break;
                                }

                                return false;
                            }
                        });
                        //单击获取所点的航线
                        gallery.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

                                                           @Override
                                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                               // A tap loads the tapped line directly.
                                                               airLine = (AirLine) adapter.getItem(position);
                                                               getPreferential(airLine.getCode());
                                                           }
                                                       });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

	}

	/*
	 * 获取航线对应的特惠团
	 */
	public void getPreferential(String code) {
		String url = null;
		// With a code, page=-1 and size=-1 go into the query; without one, the bare endpoint is
		// requested. The code is appended without URL encoding.
		if(!"".equals(code) && code != null){
			url = "http://app.freight.example:9001/app/groupprice/random/list?" + "voyageLine=" + code + "&page="
					+ -1 + "&size=" + -1;
		}else{
			url = "http://app.freight.example:9001/app/groupprice/random/list" ;
		}
		
		HttpUtils httpUtils = HttpUtilsTool.getInstance()
				.getHttpUtilsHasCache();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				// A failure only shows a network-error toast; the pager keeps whatever it showed
				// before.
				ToastUtils.toast("网络连接异常，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jb = new JSONObject(arg0.result);
					String data = jb.getString("data");
					// total must be a decimal integer for Integer.parseInt below; it sets how many
					// pages are built.
					String total = jb.getString("total");
					// The old list and fragments are cleared before the new list replaces
					// preferential_list, so the rebuilt pager holds only this line's offers.
					preferential_list.clear();
					fragments.clear();
					preferential_list = new Gson().fromJson(data,
							new TypeToken<List<Preferential>>() {
							}.getType());
					// One page per offer: each fragment gets its Preferential as an argument under
					// the key "Preferential". Entries are read by index up to total, so total must
					// not exceed the number of entries in data.
					for (int i = 0; i < Integer.parseInt(total); i++) {
						Bundle bundle = new Bundle();
						PreferentialFragment preferFragment = new PreferentialFragment();
						bundle.putSerializable("Preferential",
								preferential_list.get(i));
						preferFragment.setArguments(bundle);
						fragments.add(preferFragment);

					}

					// A new FragAdapter over the rebuilt fragments replaces the old one, and the
					// pager returns to the first offer.
					fragmentadapter = new FragAdapter(
							getSupportFragmentManager(), fragments);
					preferential_viewpage.setAdapter(fragmentadapter);
					fragmentadapter.notifyDataSetChanged();
					preferential_viewpage.setCurrentItem(0);
					preferential_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				

						@Override
						public void onPageSelected(int position) {
							// Swiping sets priceId to the offer on the new page. The first page's
							// priceId arrives through process instead, because this listener is
							// attached after setCurrentItem(0).
							priceId = preferential_list.get(position)
									.getPriceId();

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Feeds the Gallery one item per line and highlights the item at selectNum.
	 */
	public class GalleryAdapter extends BaseAdapter {
		public Context ctx = null;
		public List<AirLine> airlist = null;

		
		
		
		public GalleryAdapter(Context ctx, List<AirLine> strarr) {
			this.ctx = ctx;
			this.airlist = strarr;
		}

		@Override
		public int getCount() {

			return airlist.size();
		}

		@Override
		public Object getItem(int position) {

			return airlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The item layout is inflated only when no recycled view is given, and its
			// RelativeLayout is kept in a ViewHolder tag; a new TextView holding the line name is
			// added to it on each call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.gallery_item_image,
						null);
				holder.imageRel = (RelativeLayout) convertView
						.findViewById(R.id.image_rel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TextView tv = new TextView(ctx);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setText(airlist.get(position).getName());
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.iv_th_air_line_hui));
			holder.imageRel.addView(tv);
			// The selected line gets a 220x220-pixel yellow badge at alpha 200/255, about 0.78;
			// the others get a 190x190 grey badge at 100/255, about 0.39. These LayoutParams sizes
			// are raw pixels.
			if (selectNum == position) {
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(220, 220);
				tv.setLayoutParams(ll);
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.iv_th_air_line_yellow));
				tv.setAlpha(200 / 255f);

			} else {
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.iv_th_air_line_hui));
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(190, 190);
				tv.setLayoutParams(ll);
				tv.setAlpha(100 / 255f);
			}

			return convertView;
		}

	}

	class ViewHolder {
		RelativeLayout imageRel;
	}

	public GalleryAdapter adapter = null;

	public Gallery gallery = null;
	/**
	 * Position the Gallery last reported as selected; getView reads it for the highlight and
	 * ACTION_UP reads it to choose the line to load.
	 */
	public int selectNum = 0;
	/**
	 * Middle index chosen in getAirLine for the initial Gallery selection.
	 */
	private int current;
	/**
	 * True between ACTION_DOWN and ACTION_UP; while set, onItemSelected loads nothing.
	 */
	private boolean touching;
}
