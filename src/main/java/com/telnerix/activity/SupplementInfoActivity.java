/*
 * Collects a user's profile details (name, company, position, email, gender and avatar) on a
 * screen the back key cannot leave. Each field is edited in its own child activity and comes back
 * through onActivityResult under a numeric request code. The complete button checks that the text
 * fields are filled, maps the gender label to MALE or FEMALE and posts everything to the user
 * modify endpoint. A "0" status writes the values to the "loginInfo" preferences and RongApp.user,
 * then calls doSelect, which the later button also calls directly to open the home screen and set
 * the "select" flag and RongApp.isLogin. The avatar path runs from camera or album, through crop,
 * to a separate upload.
 */
package com.telnerix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplementInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleTv,nameTv,mobileTv,companyTv,positionTv,emailTv,genderTv;
	private RelativeLayout mTitleLeftRL;
	private Button completeBtn,laterBtn;
	private LinearLayout nameLl,companyLl,positionLl,emailLl,genderLl;
    private CircleImageView userHeaderIv;
    private HeaderDiaLog headerDiaLog;
    private Bitmap bitmapHeader;//头像Bitmap
    /**
     * The camera writes its photo to this file (request 2), and onActivityResult reads the same
     * path back to crop it.
     */
    private String path=Constants.HEADERPATH;//头像的路径 
    private LoadingDialog dialog;
    private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Set from the views when the complete button is pressed; gender is also overwritten in
	 * onSaveInstanceState.
	 */
	private String mobile,name,company,post,email,gender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplement_info);
		initializeView();
        setOnClickListener();
		// Saved text goes back into the global RongApp fields rather than the text views, and only
		// genderTv is refilled here. The "id" key is written by onSaveInstanceState, so its
		// presence marks a bundle that came from that method.
		if(savedInstanceState!=null&&savedInstanceState.containsKey("id")){
			RongApp.selfId=savedInstanceState.getString("id");
			RongApp.user.setName(savedInstanceState.getString("name"));
			RongApp.user.setMobile(savedInstanceState.getString("mobile"));
			RongApp.user.setGender(savedInstanceState.getString("gender"));
			RongApp.user.setPosition(savedInstanceState.getString("post"));
			RongApp.user.setEmail(savedInstanceState.getString("email"));
			RongApp.user.setCompany(savedInstanceState.getString("company"));
			genderTv.setText(savedInstanceState.getString("gendername"));
		}
	}
	
	private void initializeView(){
		titleTv=(TextView) findViewById(R.id.titleTv);
		titleTv.setText("完善信息");
		mTitleLeftRL=(RelativeLayout) findViewById(R.id.mTitleLeftRL);
		// Hiding the title's left area, together with onKeyDown, leaves no way back from this
		// screen.
		mTitleLeftRL.setVisibility(View.INVISIBLE);
		
		//按钮
		completeBtn=(Button) findViewById(R.id.completeBtn);
		laterBtn=(Button) findViewById(R.id.laterBtn);
		
		//信息
		userHeaderIv=(CircleImageView) findViewById(R.id.userHeaderIv);
		nameTv=(TextView) findViewById(R.id.nameTv);
		companyTv=(TextView) findViewById(R.id.companyTv);
		positionTv=(TextView) findViewById(R.id.positionTv);
		emailTv=(TextView) findViewById(R.id.emailTv);
		mobileTv=(TextView) findViewById(R.id.mobileTv);
		genderTv=(TextView) findViewById(R.id.genderTv);
		
		//条目
		nameLl=(LinearLayout) findViewById(R.id.nameLl);
		companyLl=(LinearLayout) findViewById(R.id.companyLl);
		positionLl=(LinearLayout) findViewById(R.id.positionLl);
		emailLl=(LinearLayout) findViewById(R.id.emailLl);
		genderLl=(LinearLayout) findViewById(R.id.genderLl);
		dialog=new LoadingDialog(this);
		// The same "loginInfo" file that doSelect writes the "select" flag to; this editor is used
		// by the save callback.
		preferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
		editor=preferences.edit();
		// The mobile number comes only from the launching intent; there is no row to edit it.
		mobileTv.setText(getIntent().getStringExtra("mobile"));
	}
	
	private void setOnClickListener(){
		mTitleLeftRL.setOnClickListener(this);
		userHeaderIv.setOnClickListener(this);
		nameLl.setOnClickListener(this);
		companyLl.setOnClickListener(this);
		positionLl.setOnClickListener(this);
		emailLl.setOnClickListener(this);
		genderLl.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		laterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Request codes: 10 name, 20 company, 30 position, 40 email, 50 gender, 1 album and 2
		// camera. Code 3 is handled as the crop result in onActivityResult.
		switch (v.getId()) {
		case R.id.companyLl:
			intent=new Intent(this, SetCompanyActivity.class);
			intent.putExtra("company", companyTv.getText().toString());
			startActivityForResult(intent, 20);
			break;
		case R.id.userHeaderIv://头像
			// A new dialog is built on every tap, shown at the bottom and stretched to the full
			// screen width.
			headerDiaLog = new HeaderDiaLog(this,R.style.exdialog);
			headerDiaLog.getWindow().setGravity(Gravity.BOTTOM);
			headerDiaLog.show();
			WindowManager.LayoutParams lp = headerDiaLog.getWindow().getAttributes();
			lp.width = ScreenUtil.getScreenWidth(this);
			headerDiaLog.getWindow().setAttributes(lp);
			headerDiaLog.setClickListener(new HeaderDiaLog.ClickListenerInterface() {
				@Override
				public void takePhoto() {// 拍照
					Intent intent_photo = new Intent("android.media.action.IMAGE_CAPTURE");
					// "output" is the key the camera intent reads for its target file. The full
					// image is written to path, so case 2 reads the file rather than the returned
					// intent.
					intent_photo.putExtra("output",Uri.fromFile(new File(path)));//将路径包装成uri,调用了startactivityforresult才能传到onresult里
					startActivityForResult(intent_photo, 2);
				}

				@Override
				public void fromAlbum() {// 从相册选取
					// The chosen image comes back as the result intent's data Uri, which case 1
					// passes on to cropping.
					Intent intent_album = new Intent("android.intent.action.PICK",MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent_album, 1);
				}

				@Override
				public void cancel() {
					headerDiaLog.dismiss();
				}
			});
			break;
		case R.id.nameLl:
			intent=new Intent(this, SetNameActivity.class);
			intent.putExtra("name", nameTv.getText().toString());
			startActivityForResult(intent, 10);
			break;
		case R.id.positionLl:
			intent=new Intent(this, SetPositionActivity.class);
			intent.putExtra("position", positionTv.getText().toString());
			startActivityForResult(intent, 30);
			break;
		case R.id.emailLl:
			intent=new Intent(this, SetEmailLlActivity.class);
			intent.putExtra("email", emailTv.getText().toString());
			startActivityForResult(intent, 40);
			break;
		case R.id.genderLl:
			intent=new Intent(this, SetGenderActivity.class);
			intent.putExtra("gender", genderTv.getText().toString());
			startActivityForResult(intent, 50);
			break;
		case R.id.completeBtn:
            mobile=mobileTv.getText().toString().trim();
			name=nameTv.getText().toString().trim();
			company=companyTv.getText().toString().trim();
			post=positionTv.getText().toString().trim();
			email=emailTv.getText().toString().trim();
			// The two label strings map to MALE and FEMALE. Any other text, such as an untouched
			// row, falls back to the gender already held on RongApp.user.
			if("大帅哥".equals(genderTv.getText().toString())){
				gender="MALE";
			}else if("大美女".equals(genderTv.getText().toString())){
				gender="FEMALE";
			}else{
				gender=RongApp.user.getGender();
			}
			// Trimming means whitespace-only input counts as empty. Gender is not part of this
			// check, so the request can go out with whatever the fallback gave.
			if(name==null||"".equals(name)||mobile==null||"".equals(mobile)
					||company==null||"".equals(company)||post==null
					||"".equals(post)||email==null||"".equals(email)){
				ToastUtils.toast("请输入完整信息");
				return;
			}
			completele(name, mobile, company, post, email, gender);
			break;
		case R.id.laterBtn:
			doSelect();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 保存信息
	 * @param name       姓名
	 * @param mobile     手机号码
	 * @param company    公司
	 * @param post       职位
	 * @param email      邮箱
	 * @param gender     性别
	 */
    private void completele(final String name,final String mobile,final String company,final String post,
    		final String email,final String gender){
    	// Sent as form body fields together with the uid from RongApp.selfId; the loading dialog
    	// covers the whole request.
    	String url="http://app.cargo.example:9001/app/user/modify";
    	RequestParams params=new RequestParams();
    	params.addBodyParameter("uid", RongApp.selfId);
    	params.addBodyParameter("name", name);
    	params.addBodyParameter("mobile", mobile);
    	params.addBodyParameter("gender", gender);
    	params.addBodyParameter("position", post);
    	params.addBodyParameter("email", email);
    	params.addBodyParameter("company", company);
    	HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.toast("保存失败,请重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				// The avatar dialog may still be open if a photo was chosen but not cropped, so it
				// is closed before leaving the screen.
				if(headerDiaLog!=null&&headerDiaLog.isShowing()){
					headerDiaLog.dismiss();
				}
				JSONObject json;
				try {
					json = new JSONObject(info.result);
					String status=json.getString("status");
					// The status is compared as the string "0". Any other status, or a body that
					// is not JSON, leaves the user on this screen with nothing saved and no
					// message.
					if("0".equals(status)){//返回成功
						editor.putString("name", name);
						editor.putString("mobile", mobile);
						editor.putString("gender", gender);
						editor.putString("post", post);
						editor.putString("email", email);
						editor.putString("company", company);
						// commit writes synchronously, so the preferences are on disk before
						// doSelect starts the home screen.
						editor.commit();
						RongApp.user.setName(name);
						RongApp.user.setMobile(mobile);
						RongApp.user.setGender(gender);
						RongApp.user.setPosition(post);
						RongApp.user.setEmail(email);
						RongApp.user.setCompany(company);
						doSelect();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
	/**
	 * 进入主页,并记录已完成选择
	 */
    private void doSelect(){
    	Intent intent=new Intent(SupplementInfoActivity.this, HomeMainActivity.class);
		// Used with NEW_TASK, CLEAR_TASK removes this screen and everything under it, so the home
		// screen cannot return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		SharedPreferences preferences=SupplementInfoActivity.this.getSharedPreferences("loginInfo", MODE_PRIVATE);
		SharedPreferences.Editor edit=preferences.edit();
		// Marks the profile step as done; both the later button and a successful save end here.
		edit.putBoolean("select", true);//保存为true
		edit.commit();
		RongApp.isLogin=true;
    }
    
    /**
	 * 修改头像
	 */
	private void uploadImage() {
		String url = "http://app.cargo.example:9001/app/user/uploadimage";
		RequestParams params=new RequestParams();
    	params.addBodyParameter("uid", RongApp.selfId);
    	// getFileStreamPath resolves "header.png" in the app's private files directory, and that
    	// file is sent as the image part; the failure callback deletes it.
    	params.addBodyParameter("image", getFileStreamPath("header.png"));
    	HttpUtils http=new HttpUtils();
      	http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			
			@Override
			public void onFailure(HttpException arg0, String msg) {
				dialog.dismiss();
				ToastUtils.toast("头像上传失败,请重试"+arg0+"-----"+msg);
				deleteFile("header.png");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(info.result);
					String status=json.getString("status");
					if("0".equals(status)){//返回成功
						ToastUtils.toast("头像上传成功");
						// The avatar view changes only after the server answers with status "0",
						// using the bitmap kept from the crop step.
						userHeaderIv.setImageBitmap(bitmapHeader);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results are ignored, so a field keeps its old text when the child activity is
		// backed out of.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 10://姓名
			  // Every field editor returns its value under the "info" extra.
			  nameTv.setText(intent.getStringExtra("info"));
			  break;
		    case 20://公司
			  companyTv.setText(intent.getStringExtra("info"));
			  break;
		    case 30://职位
			  positionTv.setText(intent.getStringExtra("info"));
			  break;
		    case 40://邮箱
			  emailTv.setText(intent.getStringExtra("info"));
			  break;
		    case 50://性别
			  genderTv.setText(intent.getStringExtra("info"));
			  break;
			case 1://点相册之后，点完成的回调  
				PhotoUtil.cropPhoto(intent.getData(),this);// 裁剪图片
				break;
			case 2://相机
				File temp = new File(path);
				PhotoUtil.cropPhoto(Uri.fromFile(temp),this);// 裁剪图片
				break;
			case 3:// 裁剪完成的回调
				if (intent != null) {
					// The cropped image arrives as a Bitmap in the "data" extra. A missing bitmap
					// stops the flow before the upload.
					bitmapHeader = intent.getExtras().getParcelable("data");
					if (bitmapHeader != null) {
						// The bitmap is stored locally first, then the dialog is closed and the
						// upload starts.
						PhotoUtil.setPicToView(this,bitmapHeader);
						//关闭头像设置的dialog
						if(headerDiaLog!=null&&headerDiaLog.isShowing()){
							headerDiaLog.dismiss();
						}
						//上传头像
						uploadImage();
					}
				}
				break;
		   default:
			break;
		}
	  }
	}
	
	/**
	 * 拦截手机的返回键,主要完善信息页不能返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key; every other key gets the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", nameTv.getText().toString());
		outState.putString("mobile", mobileTv.getText().toString());
		outState.putString("post", positionTv.getText().toString());
		outState.putString("email", emailTv.getText().toString());
		outState.putString("company", companyTv.getText().toString());
		// Here any text other than the male label becomes FEMALE, unlike onClick, which falls back
		// to the stored gender. onCreate restores this mapped value into RongApp.user.
		if("大帅哥".equals(genderTv.getText().toString())){
			gender="MALE";
		}else{
			gender="FEMALE";
		}
		outState.putString("gender", gender);
		// The raw label is saved separately so onCreate can put it back into genderTv.
		outState.putString("gendername", genderTv.getText().toString());
		// This is the key onCreate checks before restoring anything.
		outState.putString("id", RongApp.selfId);
	}


}
