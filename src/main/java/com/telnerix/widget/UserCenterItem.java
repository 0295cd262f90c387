/*
 * Inflates a fixed item layout into itself and fills the left icon, the title, and an optional
 * right text or right image from styled attributes. When both right-hand attributes are given, the
 * image is shown and the text is hidden. setRightText switches the item back to text, and click
 * listeners are also attached to the inflated child.
 */
package com.telnerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerix.R;

public class UserCenterItem extends RelativeLayout {
	private static final int UN_RES = -1;
	private ImageView leftimage;
	private TextView name;
	private TextView righttext;
	private ImageView rightimage;
	private View view;
	
	public UserCenterItem(Context context) {
		this(context , null);
	}
	
	public UserCenterItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UserCenterItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs , defStyle);
        // With a null root, the layout params of the XML root are dropped, and addView supplies
        // default ones instead.
        view = inflate(context, R.layout.layout_usercenter_item, null); 
        // The child takes the id that the super constructor read from XML for this view.
        view.setId(getId());
        addView(view);
        //左边图片
        leftimage = (ImageView) findViewById(R.id.imageview_usercenter_item_leftimage);
        //标题
        name = (TextView) findViewById(R.id.textview_usercenter_item_name);
        //右边文字
        righttext = (TextView) findViewById(R.id.textview_usercenter_item_righttext);
        //右边图片
        rightimage = (ImageView) findViewById(R.id.imageview_usercenter_item_rightimage);
        //获取属性集合
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UserCenterItem);
        //图片
        leftimage.setImageResource(array.getResourceId(0, R.drawable.user_collect_icon));
        //标题
        name.setText(array.getResourceId(1, R.string.wx_usercenter_title));
        
        // The right text becomes visible only when attribute 5 is supplied.
        if(array.getResourceId(5, UN_RES) != UN_RES) {
        	//右边文字
            righttext.setText(array.getResourceId(5, R.string.wx_usercenter_title));
            
        	righttext.setVisibility(VISIBLE);
        }
        
        // The right image takes precedence and hides the right text even if attribute 5 made it
        // visible above.
        if(array.getResourceId(4, UN_RES) != UN_RES) {
        	//右边图片
        	rightimage.setImageResource(array.getResourceId(4, R.string.wx_usercenter_title));
        	
        	rightimage.setVisibility(VISIBLE);
        	righttext.setVisibility(GONE);
        }
        
        //回收
        array.recycle();
	}
	
	/**
	 * desc:设置右边文字
	 * @param str
	 */
	public void setRightText(String str) {
		// This always switches the item to text mode, whatever the attributes chose.
		rightimage.setVisibility(GONE);
		righttext.setVisibility(VISIBLE);
		righttext.setText(str);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The same listener is set on the inflated child so that taps landing on it also reach the
		// listener.
		view.setOnClickListener(l);
	}
}
