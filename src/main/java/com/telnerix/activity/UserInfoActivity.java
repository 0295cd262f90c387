/*
 * Shows the signed-in user's profile from the shared RongApp.user and lets the user edit it field
 * by field. Each editable row opens an editor activity with the row's current text and its own
 * request code (10 to 50). onActivityResult writes the returned "info" extra back into the
 * matching TextView, so edits live only in the views until the complete button posts all fields to
 * the server. RongApp.user is updated only when the server answers with status "0". The avatar
 * comes from a local copy or a download, and a new one is taken from the camera or album, cropped,
 * saved locally and then uploaded, with both network calls sharing one loading dialog.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.utils.Constants;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.PhotoUtil;
import com.telnerix.utils.ScreenUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.widget.CircleImageView;
import com.telnerix.widget.HeaderDiaLog;
import com.telnerix.widget.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv, mobileTv, nameTv, companyTv, positionTv, emailTv,genderTv;
    private RelativeLayout mTitleLeftRL,rl_userinfo_bindqq,rl_userinfo_bindweixin;
    private Button completeBtn;
    private LinearLayout nameLl, companyLl, positionLl, emailLl,linear_change_password,genderLl;
	
    /**
     * Filled from the views only when the complete button is pressed, then passed on to
     * completele.
     */
    private String mobile, name, company, email, post,gender;
    private CircleImageView userHeaderIv;
    private ImageView img_icon;
    /**
     * bitmap holds the locally stored avatar. bitmapHeader holds the cropped avatar from the crop
     * result until the upload succeeds, when it is recycled and set to null.
     */
    private Bitmap bitmap,bitmapHeader;
    private HeaderDiaLog headerDiaLog;
    /**
     * Shared by uploadImage and completele: shown in onStart and dismissed in both onFailure and
     * onSuccess.
     */
    private LoadingDialog dialog;
    // 拍照时头像的保存路径
    private String path = Constants.HEADERPATH;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_user_info);
	// Must run before setOnClickListener, because the listeners are attached to the views looked
	// up here.
	initializeView();
	setOnClickListener();
    }

    /* 初始化组件 */
    private void initializeView() {
    	dialog = new LoadingDialog(this);
    	img_icon= (ImageView) findViewById(R.id.img_icon);
    	mTitleLeftRL = (RelativeLayout) findViewById(R.id.mTitleLeftRL);
    	nameTv = (TextView) findViewById(R.id.nameTv);
    	companyTv = (TextView) findViewById(R.id.companyTv);
    	positionTv = (TextView) findViewById(R.id.positionTv);
    	emailTv = (TextView) findViewById(R.id.emailTv);
    	mobileTv = (TextView) findViewById(R.id.mobileTv);
    	genderTv = (TextView) findViewById(R.id.genderTv);
    	nameLl=(LinearLayout) findViewById(R.id.nameLl);
    	companyLl=(LinearLayout) findViewById(R.id.companyLl);
    	positionLl=(LinearLayout) findViewById(R.id.positionLl);
    	emailLl=(LinearLayout) findViewById(R.id.emailLl);
    	genderLl=(LinearLayout) findViewById(R.id.genderLl);
    	linear_change_password=(LinearLayout)findViewById(R.id.linear_change_password);
    	rl_userinfo_bindqq=(RelativeLayout)findViewById(R.id.rl_userinfo_bindqq);
    	rl_userinfo_bindweixin=(RelativeLayout)findViewById(R.id.rl_userinfo_bindweixin);
    	titleTv = (TextView) findViewById(R.id.titleTv);
    	titleTv.setText("个人详情");
    	completeBtn = (Button) findViewById(R.id.completeBtn);
    	userHeaderIv = (CircleImageView) findViewById(R.id.userHeaderIv);
    	// Avatar source: the local copy wins when PhotoUtil reports one exists. Otherwise the URL
    	// in RongApp.user is downloaded, but only if it is non-null and non-empty; with neither,
    	// the layout's default image stays.
    	if (PhotoUtil.HeaderIsExists(UserInfoActivity.this)) {
		    bitmap = PhotoUtil.getHeader(UserInfoActivity.this);
		    if (bitmap != null)
		    	userHeaderIv.setImageBitmap(bitmap);
		} else if(RongApp.user.getPic()!=null && !"".equals(RongApp.user.getPic())){
		    new DownImage(userHeaderIv)
			    .execute(RongApp.user.getPic());
		}
    	// 手机号不可更改
    	mobileTv.setText(RongApp.user.getMobile());
	
    	// Only "MALE" and "FEMALE" get a label. A null or any other value leaves the layout's
    	// text, and the complete button then falls back to the stored gender.
    	if(RongApp.user.getGender()!=null){
    		if("MALE".equals(RongApp.user.getGender())){
    			genderTv.setText("大帅哥");
    		}else if("FEMALE".equals(RongApp.user.getGender())){
    			genderTv.setText("大美女");
    		}
    	}
    		
    	// A null name shows the mobile number instead; an empty name is shown as it is.
    	if (RongApp.user.getName() == null) {
    		nameTv.setText(RongApp.user.getMobile());
    	} else {
    		nameTv.setText(RongApp.user.getName());
    	}
    	companyTv.setText(RongApp.user.getCompany());
    	positionTv.setText(RongApp.user.getPosition());
    	emailTv.setText(RongApp.user.getEmail());
    	// 已有店铺的货代公司不可编辑，箭头隐藏
    	if ("SHIPPINGAGENT".equals(RongApp.role)) {
    		 if (RongApp.shippingAgentId == null || "".equals(RongApp.shippingAgentId)) {
    			 companyLl.setEnabled(true);
		    } else {
		    	companyLl.setEnabled(false);
		    	img_icon.setVisibility(View.INVISIBLE);
		    }
    	}else{
    		companyLl.setEnabled(true);
    	}

    }

    private void setOnClickListener() {
    	mTitleLeftRL.setOnClickListener(this);
    	userHeaderIv.setOnClickListener(this);
    	nameLl.setOnClickListener(this);
    	companyLl.setOnClickListener(this);
    	positionLl.setOnClickListener(this);
    	emailLl.setOnClickListener(this);
    	genderLl.setOnClickListener(this);
    	completeBtn.setOnClickListener(this);
    	rl_userinfo_bindqq.setOnClickListener(this);
    	rl_userinfo_bindweixin.setOnClickListener(this);
    	linear_change_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	Intent nameIntent;
	Intent companyIntent;
	Intent positionIntent;
	Intent emailIntent;
	Intent genderIntent;
	
	switch (v.getId()) {
	case R.id.mTitleLeftRL:
		finish();
	    break;
	case R.id.userHeaderIv:
	    // A new dialog is built on each tap; the field keeps it so the crop result in case 3 can
	    // dismiss it.
	    headerDiaLog = new HeaderDiaLog(this, R.style.exdialog);
	    // 设置显示在底部
	    headerDiaLog.getWindow().setGravity(Gravity.BOTTOM);
	    // 显示对话框
	    headerDiaLog.show();
	    // 布局占满屏幕
	    WindowManager.LayoutParams lp = headerDiaLog.getWindow()
		    .getAttributes();
	    // Setting the width to the screen width makes the bottom-aligned dialog span the whole
	    // screen.
	    lp.width = ScreenUtil.getScreenWidth(this);
	    headerDiaLog.getWindow().setAttributes(lp);
	    headerDiaLog.setClickListener(new HeaderDiaLog.ClickListenerInterface() {
		@Override
		public void takePhoto() {
		    // 启动相机
		    Intent intent_photo = new Intent(
			    MediaStore.ACTION_IMAGE_CAPTURE);
		    // The camera writes the full image to path, so case 2 reads that file instead of the
		    // returned intent.
		    intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,
			    Uri.fromFile(new File(path)));
		    startActivityForResult(intent_photo, 2);
		}

		@Override
		public void fromAlbum() {
		    // 从相册中选择
		    Intent intent_album = new Intent(Intent.ACTION_PICK,
			    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    // Request code 1 matches case 1, which takes the picked image's Uri from
		    // data.getData().
		    startActivityForResult(intent_album, 1);
		}
		@Override
		public void cancel() {
		    headerDiaLog.dismiss();
		}
	    });

	    break;
	case R.id.nameLl:
	    // 修改姓名

	    nameIntent = new Intent(this, SetNameActivity.class);

	    // The editor receives the shown text to prefill it. Request code 10 routes its result to
	    // case 10, and likewise 20 to 50 for the other rows below.
	    nameIntent.putExtra("name", nameTv.getText().toString());
	    startActivityForResult(nameIntent, 10);
	    break;
	case R.id.companyLl:

	    companyIntent = new Intent(this, SetCompanyActivity.class);
	    companyIntent
		    .putExtra("company", companyTv.getText().toString());
	    startActivityForResult(companyIntent,
	    		20);
	    break;
	case R.id.positionLl:
	    positionIntent = new Intent(this, SetPositionActivity.class);
	    positionIntent.putExtra("position", positionTv.getText().toString());
	    startActivityForResult(positionIntent,
	    		30);
	    break;
	case R.id.emailLl:
	    emailIntent = new Intent(this, SetEmailLlActivity.class);
	    emailIntent.putExtra("email", emailTv.getText().toString());
	    startActivityForResult(emailIntent, 40);
	    break;
	case R.id.genderLl:
	    genderIntent = new Intent(this, SetGenderActivity.class);
	    genderIntent.putExtra("gender", genderTv.getText().toString());
	    startActivityForResult(genderIntent, 50);
	    break;
	case R.id.completeBtn:
		// 完成按钮
		    mobile = mobileTv.getText().toString().trim();
		    name = nameTv.getText().toString().trim();
		    company = companyTv.getText().toString().trim();
		    post = positionTv.getText().toString().trim();
		    email = emailTv.getText().toString().trim();
		    // Maps the shown label back to the server value. For example, the female label becomes
		    // "FEMALE", and any other text keeps RongApp.user's gender, which may be null.
		    if("大帅哥".equals(genderTv.getText().toString())){
		    	gender="MALE";
		    }else if("大美女".equals(genderTv.getText().toString())){
		    	gender="FEMALE";
		    }else{
		    	gender=RongApp.user.getGender();
		    }
		 
		    // Any empty field blocks submission with a toast. Gender is not part of this check.
		    if (name == null || "".equals(name) || mobile == null
			    || "".equals(mobile) || company == null
			    || "".equals(company) || post == null
			    || "".equals(post) || email == null || "".equals(email)) {
		    	ToastUtils.toast("请输入完整信息");
		    } else {
		    	completele(name, mobile, company, post, email,gender);
		    }
	    break;
	case R.id.linear_change_password :
		startActivity(new Intent(this,ChangePasswordActivity.class));
		break;
	case R.id.rl_userinfo_bindqq :
		ToastUtils.toast("QQ开发者账号申请中,敬请期待");
		break;
	case R.id.rl_userinfo_bindweixin :
		ToastUtils.toast("微信开发者账号申请中,敬请期待");
		break;

	default:
	    break;
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Cancelled or failed results are ignored, so the views keep their previous values.
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {
	    // 如果是直接从相册获取
	    case 1:
		PhotoUtil.cropPhoto(data.getData(), this);
		break;
	    // 如果是调用相机拍照时
	    case 2:
		File temp = new File(path);
		PhotoUtil.cropPhoto(Uri.fromFile(temp), this);// 裁剪图片
		break;
	    // 取得裁剪后的图片
	    case 3:
		// The cropped image arrives as a Bitmap parcelable under the "data" extra.
		if (data != null) {
		    /**
		     * 在这里需要将数据上传给服务器
		     */
		    bitmapHeader = data.getExtras().getParcelable("data");
		    if (bitmapHeader != null) {
			// 保存在本地
			PhotoUtil.setPicToView(this, bitmapHeader);
			if (headerDiaLog != null && headerDiaLog.isShowing()) {
			    headerDiaLog.dismiss();
			}
			// 上传图片
			uploadImage();
		    }
		}
		break;
	    case 10:
		// 当用户名发生改变时，通知个人信息界面用户名也发生改变
		    nameTv.setText(data.getStringExtra("info"));
		    break;
	    case 20:
		// 当用户所在公司发生改变时，通知个人信息界面公司也改变
		    companyTv.setText(data.getStringExtra("info"));
		    break;
	    case 30:
		// 当用户职位信息发生改变时，通知个人信息界面职位也发生改变
		    positionTv.setText(data.getStringExtra("info"));
		    break;
	    case 40:
		// 当用户邮箱发生改变时，通知个人信息界面邮箱也发生改变
		    emailTv.setText(data.getStringExtra("info"));
		    break;
	    case 50:
		    genderTv.setText(data.getStringExtra("info"));
		    break;
	    default:
		break;
	    }
	}
    }

    // 上传图片
    private void uploadImage() {
		String url = "http://app.freight.example:9001/app/user/uploadimage";
		RequestParams params = new RequestParams();
		// Multipart POST carrying the user id and the header.png file from the app's private files
		// directory.
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("image", getFileStreamPath("header.png"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
			new RequestCallBack<String>() {
		
			    @Override
			    public void onStart() {
			    	super.onStart();
			    	dialog.show();
			    }
		
			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	dialog.dismiss();
			    	ToastUtils.toast("头像上传失败,请重试" + error + msg);
			    	// On failure the saved header.png is deleted and bitmapHeader is kept.
			    	deleteFile("header.png");// 删除保存的图片
			    }
		
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	dialog.dismiss();// 取消对话框
			    	JSONObject jsonObject;
			    	try {
					    jsonObject = new JSONObject(responseInfo.result);
					    String status = jsonObject.getString("status");
					    // Only status "0" counts as success. Any other status just closes the
					    // dialog, with no message, and the old avatar stays on screen.
					    if ("0".equals(status)) {
							ToastUtils.toast("头像上传成功");
							// A copy goes to the view before the original is recycled, so the view
							// never holds a recycled bitmap.
							userHeaderIv.setImageBitmap(bitmapHeader.copy(Bitmap.Config.ARGB_8888, false));
							if (!bitmapHeader.isRecycled()) {
								bitmapHeader.recycle();
								bitmapHeader = null;
							}
					    }
			    	} catch (JSONException e) {
			    		
			    		// A malformed response is only logged; the user sees no message.
			    		e.printStackTrace();
			    	}
			    }
			});

    }

    // 提交个人信息
    private void completele(final String name, final String mobile,
	    final String company, final String post, final String email,final String gender) {
		String url = "http://app.freight.example:9001/app/user/modify";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", RongApp.selfId);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("gender", gender);
		params.addBodyParameter("position", post);
		params.addBodyParameter("email", email);
		params.addBodyParameter("company", company);
		// Uses the shared HttpUtils instance from HttpUtilsTool, unlike uploadImage, which builds
		// its own.
		HttpUtilsTool.getInstance().getHttpUtils()
			.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
			
				    @Override
				    public void onStart() {
				    	super.onStart();
				    	dialog.show();
				    }
			
				    @Override
				    public void onFailure(HttpException arg0, String arg1) {
				    	dialog.dismiss();
				    	ToastUtils.toast("网络连接异常，请检查网络");
				    }
			
				    @Override
				    public void onSuccess(ResponseInfo<String> responseInfo) {
				    	dialog.dismiss();// 取消对话框
				    	try {
						    JSONObject jsonObject = new JSONObject(
							    responseInfo.result);
						    String status = jsonObject.getString("status");
						    // Only on status "0" is RongApp.user overwritten with the submitted
						    // values and the screen closed. Otherwise the screen stays open with
						    // its edits still shown.
						    if ("0".equals(status)) {
						    	ToastUtils.toast("修改个人信息成功");
						    	RongApp.user.setName(name);
						    	RongApp.user.setMobile(mobile);
						    	RongApp.user.setGender(gender);
						    	RongApp.user.setPosition(post);
						    	RongApp.user.setEmail(email);
						    	RongApp.user.setCompany(company);
						    	finish();
						    	System.gc();
						    }
				    	} catch (JSONException e) {
						
						e.printStackTrace();
				    	}
				    }
				});
    }


    /**
     * Downloads the avatar URL off the UI thread, decodes it into a Bitmap, then shows and saves
     * it on the UI thread.
     */
    class DownImage extends AsyncTask<String, Void, Bitmap> {
	private CircleImageView mImageView;
	public DownImage(CircleImageView imageView) {
	    mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	    Bitmap bitmap = null;
	    try {
		// Only the first argument is used, so execute is given a single URL.
		URL url = new URL(params[0]);
		InputStream is = url.openConnection().getInputStream();// 获取输入流
		BufferedInputStream bis = new BufferedInputStream(is);
		bitmap = BitmapFactory.decodeStream(bis);
		bis.close();
	    } catch (MalformedURLException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    // null when the URL is malformed, the stream fails, or the data cannot be decoded;
	    // onPostExecute then does nothing.
	    return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    super.onPostExecute(result);
	    if (result != null) {
		// The view gets a copy because the downloaded bitmap is saved and then recycled right
		// after.
		mImageView.setImageBitmap(result.copy(Bitmap.Config.ARGB_8888, false));
		PhotoUtil.setPicToView(UserInfoActivity.this, result);
		// 回收Bitmap
		if (!result.isRecycled()) {
		    result.recycle();
		}
	    }
	}
    }
}
