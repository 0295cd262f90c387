/*
 * Shows one content item's detail and its comments, and lets the user like, comment on and share
 * it. Creation reads the "id" and "isPush" extras and checks the network. If there is a
 * connection, getIndustryDetail loads the item, fills the header counts and the WebView, and only
 * then calls getCmscontent to append the server's comments to listmessage, which MessageAdapter
 * displays. Every click goes through onClick, which uses the bool_zan and bool_niming flags and
 * RongApp.isLogin to choose between a server call, a local toggle or LoginActivity. The
 * `information` field stays null until the detail has loaded, so getZan checks it before use.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.adapter.MessageAdapter;
import com.telnerix.entities.Information;
import com.telnerix.entities.MessageEntity;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.KeyBoardUtils;
import com.telnerix.utils.MyCountTimer;
import com.telnerix.utils.Share;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.WorkUtil;
import com.telnerix.widget.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详细信息的页面
 */
public class IndustryDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The left title area acts as back, and the right title area with its image acts as the share
     * button.
     */
    private RelativeLayout mTitleLeftRL, mTitleRightRL;
    private ImageView mTitleRightImage;
    private TextView titleTv, tv_detail_title, tv_detail_title2, tv_detail_time,
            tv_detail_content, tv_browse_count, tv_zan_count, tv_comment_count,
            tv_zan, tv_xingxing, tv_not_message, tv_send;
    private ImageView iv_detail_haiyun, iv_xingxing, iv_zan, iv_niming;
    private MyListView lv_message;
    private LinearLayout linear_xingxing, linear_zan, linear_comment, linear_send;
    private EditText et_message;
    /**
     * messageAdapter is created lazily, either by getCmscontent or by isAdapter. It always wraps
     * the same listmessage instance, so adding to that list and notifying is enough to refresh.
     */
    private MessageAdapter messageAdapter;
    private List<MessageEntity> listmessage;
    /**
     * When true, both the title back button and the hardware back key start HomeMainActivity
     * before this screen finishes.
     */
    private boolean isPush;
    //实体类
    private Information information;
    //收藏的布尔
    private boolean bool_xingxing = false;
    //点赞的布尔
    private boolean bool_zan = false;
    //匿名的布尔
    private boolean bool_niming = false;
    //资讯的id
    private String contentId = "";
    //webview
    private WebView wv_detail_content;
    //空显示的
    private View notwork;
    /**
     * The reload button inside the not_work view, which reruns is_not_work.
     */
    private Button btn_notwork;
    //整体布局
    private ScrollView sc;

    /**
     * The detail request is already sent inside initializeView, before setOnClickListener runs.
     * The response arrives through a callback, so the listeners are in place by the time the views
     * are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because every findViewById call in initializeView looks
        // up views of this layout.
        setContentView(R.layout.activity_industry_detail);
        initializeView();
        setOnClickListener();
    }

    /**
     * 初始化控件
     */
    private void initializeView() {
        //获取id值
        contentId = getIntent().getStringExtra("id");
        //创建集合对象
        listmessage = new ArrayList<MessageEntity>();
        //如果被推送
        isPush = getIntent().getBooleanExtra("isPush", false);
        //总体布局
        sc = (ScrollView) findViewById(R.id.sc);
        //返回的关闭
        mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
        mTitleRightRL = (RelativeLayout) findViewById(R.id.mTitleRightRL);
        mTitleRightImage = (ImageView) findViewById(R.id.mTitleRightImage);
        //分享
        mTitleRightImage.setImageResource(R.drawable.iv_share);
        //暂无评论显示
        tv_not_message = (TextView) findViewById(R.id.tv_not_message);
        //title
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("详情");
        //标题
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        //副标题
        tv_detail_title2 = (TextView) findViewById(R.id.tv_detail_title2);
        //时间
        tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
        //内容
        tv_detail_content = (TextView) findViewById(R.id.tv_detail_content);
        // The HTML body is loaded into this WebView; tv_detail_content is only looked up and never
        // filled.
        wv_detail_content = (WebView) findViewById(R.id.wv_detail_content);
        //浏览数量
        tv_browse_count = (TextView) findViewById(R.id.tv_browse_count);
        //点赞的数量
        tv_zan_count = (TextView) findViewById(R.id.tv_zan_count);
        //评论数量
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        // listmessage is still empty here, so this shows "0" until the detail response or a posted
        // comment replaces it.
        tv_comment_count.setText(String.valueOf(listmessage.size()));
        //点赞
        tv_zan = (TextView) findViewById(R.id.tv_zan);
        //收藏
        tv_xingxing = (TextView) findViewById(R.id.tv_xingxing);
        //发送
        tv_send = (TextView) findViewById(R.id.tv_send);
        //评论的输入框
        et_message = (EditText) findViewById(R.id.et_message);
        //收藏
        linear_xingxing = (LinearLayout) findViewById(R.id.linear_xingxing);
        //点赞
        linear_zan = (LinearLayout) findViewById(R.id.linear_zan);
        //评论
        linear_comment = (LinearLayout) findViewById(R.id.linear_comment);
        //整体
        linear_send = (LinearLayout) findViewById(R.id.linear_send);
        //收藏的图片
        iv_xingxing = (ImageView) findViewById(R.id.iv_xingxing);
        //点赞的图片
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        //匿名的图片
        iv_niming = (ImageView) findViewById(R.id.iv_niming);
        //海运的图片
        iv_detail_haiyun = (ImageView) findViewById(R.id.iv_detail_haiyun);
        //listview
        lv_message = (MyListView) findViewById(R.id.lv_message);
        //网络空显示的图片
        notwork = findViewById(R.id.not_work);
        // initializeView ends with the network check, which sends the first detail request.
        btn_notwork = (Button) findViewById(R.id.btn_reload);
        //判断是否有网
        is_not_work();
    }

    /**
     * 判断是否有网
     */
    public void is_not_work() {
        // Without a network, only the empty view is shown, and no request is made until the reload
        // button is pressed.
        if (!WorkUtil.isNetworkAvailable(this)) {
            notwork.setVisibility(View.VISIBLE);
        } else {
            // The scroll view is shown before the request completes; if the request fails,
            // getIndustryDetail hides it again.
            notwork.setVisibility(View.GONE);
            sc.setVisibility(View.VISIBLE);
            //获取详细页面信息
            getIndustryDetail(contentId);
        }
    }

    /**
     * Every clickable view routes to this activity's onClick, which branches on the view id.
     */
    private void setOnClickListener() {
        mTitleLeftRL.setOnClickListener(this);
        mTitleRightRL.setOnClickListener(this);
        linear_xingxing.setOnClickListener(this);
        linear_zan.setOnClickListener(this);
        linear_comment.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_niming.setOnClickListener(this);
        btn_notwork.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.mTitleLeftRL:
                // The keyboard is closed before leaving so it does not stay open over the next
                // screen.
                KeyBoardUtils.closeKeybord(et_message, this);
                // With isPush set, the home screen is started first, matching the hardware back
                // handling in onKeyDown.
                if (isPush) {
                    startActivity(new Intent(this, HomeMainActivity.class));
                }
                finish();
                break;
            //分享
            case R.id.mTitleRightRL:
                // Sharing requires a login. Otherwise LoginActivity is started for a result with
                // request code 10.
                if (RongApp.isLogin) {
                    Share.getInstance(this, "环宇达",
                            "你竟然没有用环宇国际物流平台？！有货运全球就上“环宇达”。快来使用查看最新最快的国际物流信息吧～",
                            "http://wap.freight-service.example/html/share/share.html")
                            .share(this).open(this, false);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 10);
                }
                break;
            //匿名
            case R.id.iv_niming:
                // This only flips the anonymous flag and its icon; the flag is read when the
                // comment is sent.
                if (bool_niming) {
                    iv_niming.setImageResource(R.drawable.iv_niming);
                    bool_niming = false;
                } else {
                    iv_niming.setImageResource(R.drawable.iv_niming_liang);
                    bool_niming = true;
                }
                break;
            //评论的发送
            case R.id.tv_send:
                // An anonymous comment is posted without a login check. A named comment requires
                // RongApp.isLogin; if not logged in, LoginActivity opens and the typed text stays
                // in the box. Empty text only shows a toast.
                if (!et_message.getText().toString().equals("") && et_message.getText().toString() != null) {
                    if (bool_niming) {
                        getAddNiMingcmscomment(contentId, et_message.getText().toString());
                    } else {
                        if (RongApp.isLogin) {
                            getAddcmscomment(contentId, et_message.getText().toString());
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    ToastUtils.toast("请输入内容");
                }
                // The keyboard is closed whichever branch ran, including the empty-text case.
                KeyBoardUtils.closeKeybord(et_message, this);
                break;
            //赞
            case R.id.linear_zan:
                // Liking needs a network; without one only a toast is shown and nothing changes.
                if (!WorkUtil.isNetworkAvailable(this)) {
                    ToastUtils.toast("请检查网络是否连接。");
                } else {
                    // The animation plays on every tap, whether the tap likes or unlikes.
                    iv_zan.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.dianzan_anim));
                    // Unliking is handled locally: it resets the icon, the text colour and the
                    // flag without a request. Liking goes through getZan, which sets bool_zan only
                    // after the server confirms.
                    if (bool_zan) {
                        iv_zan.setImageResource(R.drawable.iv_zan);
                        tv_zan.setTextColor(getResources().getColor(
                                R.color.line_top_color));
                        bool_zan = false;
                    } else {
                        getZan(contentId);
                    }
                }
                break;
            //评论
            case R.id.linear_comment:
                // Opening the comment bar needs a network. The bar stays visible until a post
                // succeeds.
                if (!WorkUtil.isNetworkAvailable(this)) {
                    ToastUtils.toast("请检查网络是否连接。");
                } else {
                    KeyBoardUtils.openKeybord(et_message, this);
                    linear_send.setVisibility(View.VISIBLE);
                }
                break;
            //重新加载
            case R.id.btn_reload:
                is_not_work();
                break;
        }
    }

    /**
     * 点赞
     */
    private void getZan(String id) {
        // Posts the content id as a form body parameter to the like endpoint.
        String url = "http://app.freight-service.example:9001/app/cmscontent/zan";
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);

        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException httpException, String s) {
                        // On failure nothing changes except a toast, so the user can tap again.
                        ToastUtils.toast("点赞失败，请稍后重试。");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                            String status = object.getString("status");
                            // Only status "0" counts as success. Any other status, or a body
                            // without "status", leaves the view and the flag unchanged.
                            if ("0".equals(status)) {
                                iv_zan.setImageResource(R.drawable.iv_zan_liang);
                                tv_zan.setTextColor(getResources().getColor(
                                        R.color.line_fb9430));
                                // 点赞数为 "null" 时按 0 计
                                String likeNum = information == null ? null : information.getLikeNum();
                                // The displayed count is rebuilt from the stored like count, not
                                // from the TextView. For example, "12" becomes 13, which is shown
                                // and saved back into information. A null or "null" count counts
                                // as 0, so it shows 1.
                                int num = likeNum == null || "null".equals(likeNum)
                                        ? 0 : Integer.parseInt(likeNum);
                                tv_zan_count.setText(String.valueOf(num + 1));
                                if (information != null) {
                                    // Saving the new count means a like after a local unlike
                                    // starts from it: 12 becomes 13, then 14.
                                    information.setLikeNum(String.valueOf(num + 1));
                                }
                                bool_zan = true;
                                HttpUtilsTool.clearCache();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    //获取已有评论的信息
    private void getCmscontent(String id) {
        // The id is appended to the query string as-is.
        String url = "http://app.freight-service.example:9001/app/cmscontent/cmscommentlist?contentId=" + id;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // A failure is ignored, so the "no comments" label keeps whatever visibility
                    // it had.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject result = null;
                        try {
                            result = new JSONObject(responseInfo.result);
                            // "data" is read as a JSON array string and mapped by Gson into
                            // MessageEntity objects through the TypeToken.
                            String string = result.getString("data");
                            List<MessageEntity> list = new Gson().fromJson(string, new TypeToken<List<MessageEntity>>() {
                            }.getType());
                            // Server comments are appended to listmessage and a fresh adapter is
                            // set each time. A null or empty list shows the "no comments" label
                            // instead.
                            if (list != null && list.size() > 0) {
                                listmessage.addAll(list);
                                messageAdapter = new MessageAdapter(IndustryDetailActivity.this, listmessage);
                                lv_message.setAdapter(messageAdapter);
                                tv_not_message.setVisibility(View.GONE);
                            } else {
                                tv_not_message.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 评论后数据刷新的方法
     */
    public void isAdapter() {
        // Reuses the adapter when getCmscontent created one. Otherwise, for example on an item
        // that had no comments, it creates the first adapter over listmessage.
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter = new MessageAdapter(this, listmessage);
            lv_message.setAdapter(messageAdapter);
        }
    }

    /**
     * 添加评论
     */
    private void getAddcmscomment(String id, final String comment) {
        String url = "http://app.freight-service.example:9001/app/cmscontent/savecmscomment";
        RequestParams params = new RequestParams();
        // Named comments send the logged-in user's id and name. RongApp.user must be set, which
        // the login check in onClick is meant to ensure.
        params.addBodyParameter("uid", RongApp.selfId);
        params.addBodyParameter("name", RongApp.user.getName());
        params.addBodyParameter("contentId", id);
        params.addBodyParameter("comment", comment);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.toast("评论失败，请稍后重试。");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                            String status = object.getString("status");
                            // The returned value is discarded, but a body without "data" throws
                            // here and skips the local insert below.
                            object.getString("data");
                            if ("0".equals(status)) {
                                // The new comment is inserted at index 0 with the current
                                // formatted time and the user's picture, so it appears on top
                                // without reloading the list.
                                listmessage.add(0, new MessageEntity(RongApp.user.getName(),
                                        comment, MyCountTimer.getSimpleDateFormat(), RongApp.user.getPic()));
                                tv_not_message.setVisibility(View.GONE);
                                isAdapter();
                                // The count becomes the local list size. For example, 3 loaded
                                // comments plus this one shows 4, even if the server's comment
                                // count was different.
                                tv_comment_count.setText(String.valueOf(listmessage.size()));
                                lv_message.setSelection(0);
                                // The send bar is hidden and the input cleared only on success;
                                // after a failure the text remains for a retry.
                                linear_send.setVisibility(View.GONE);
                                et_message.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 匿名添加评论
     */
    private void getAddNiMingcmscomment(String id, final String comment) {
        String url = "http://app.freight-service.example:9001/app/cmscontent/savecmscomment";
        RequestParams params = new RequestParams();
        // Anonymous comments send an empty uid and name. The local entry likewise gets an empty
        // name and picture.
        params.addBodyParameter("uid", "");
        params.addBodyParameter("name", "");
        params.addBodyParameter("contentId", id);
        params.addBodyParameter("comment", comment);
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtils.toast("评论失败，请稍后重试。");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                            String status = object.getString("status");
                            object.getString("data");
                            if ("0".equals(status)) {
                                listmessage.add(0, new MessageEntity("", comment,
                                        MyCountTimer.getSimpleDateFormat(), ""));
                                tv_not_message.setVisibility(View.GONE);
                                isAdapter();
                                tv_comment_count.setText(String.valueOf(listmessage.size()));
                                lv_message.setSelection(0);
                                linear_send.setVisibility(View.GONE);
                                et_message.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    //获取详细页面信息
    private void getIndustryDetail(String id) {
        // Requests the item detail by id through the same cached HTTP helper as the other calls.
        String url = "http://app.freight-service.example:9001/app/cmscontent/detail?id=" + id;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request swaps back to the empty view, so the reload button can
                        // retry the whole load.
                        notwork.setVisibility(View.VISIBLE);
                        sc.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseInfo.result);
                            String status = object.getString("status");
                            // Only status "0" fills the page. Otherwise `information` stays null
                            // and the comments are not requested.
                            if ("0".equals(status)) {
                                String content = object.getString("data");
                                Information detail = new Gson().fromJson(content, Information.class);
                                // Kept so that getZan can read and update the like count later.
                                information = detail;
                                tv_detail_title.setText(detail.getTitle());
                                tv_detail_title2.setText(detail.getKeyWords());
                                tv_detail_time.setText(detail.getIssueDate());
                                tv_browse_count.setText(detail.getReadNum());
                                // The server can send the literal text "null" for a missing count,
                                // and it is shown as "0". Any other value, such as "7", is shown
                                // as it is.
                                if ("null".equals(detail.getLikeNum())) {
                                    tv_zan_count.setText("0");
                                } else {
                                    tv_zan_count.setText(detail.getLikeNum());
                                }
                                if ("null".equals(detail.getCommentNum())) {
                                    tv_comment_count.setText("0");
                                } else {
                                    tv_comment_count.setText(detail.getCommentNum());
                                }
                                // The same fixed image is shown for every item.
                                iv_detail_haiyun.setImageDrawable(getResources().getDrawable(R.drawable.iv_haiyun1));
                                String da = detail.getContent();
                                // The HTML is loaded with a null base URL, so relative links and
                                // images in the content are not resolved against any server.
                                wv_detail_content.loadDataWithBaseURL(null, da, "text/html", "UTF-8", null);
                                // Comments are requested only after a successful detail response,
                                // so a failed detail load never shows comments.
                                getCmscontent(contentId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after opening the home screen; in every other case
        // the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isPush) {
            startActivity(new Intent(IndustryDetailActivity.this, HomeMainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
