/*
 * Binds phone contacts into a letter-grouped list where each row shows photo, name, number and an
 * invite state. The invite state comes from two sources: the stored users loaded once in the
 * constructor, and the numbers whose invite request succeeded while this adapter lives. Tapping
 * the invite label sends a GET request, and on a success status the number joins invitedNums and
 * the whole list redraws. Letter headers need getSectionForPosition and getPositionForSection
 * together, so contactsList should be ordered by sort letters and every entry needs a non-empty
 * sort-letter string.
 */
package com.telnerix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.RongApp;
import com.telnerix.db.UserController;
import com.telnerix.entities.Contacts;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.utils.StringUtil;
import com.telnerix.utils.ToastUtils;
import com.telnerix.utils.xUtilsImageLoader;
import com.telnerix.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录适配器
 *
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer{
	private List<Contacts> contactsList = null;
	private Context context;
	private xUtilsImageLoader imageLoader;
	private List<User> userlist;
	/**
	 * Numbers invited successfully in this session, kept in memory only and checked after the
	 * stored-user match so they always win.
	 */
	private Set<String> invitedNums = new HashSet<String>();
	public ContactsAdapter(Context context, List<Contacts> list) {
		this.context = context;
		this.contactsList = list;
		imageLoader = new xUtilsImageLoader(context);
		// Queried once here; updateListView swaps the contacts but does not reload this list, so
		// users stored later are not reflected.
		userlist= UserController.queryAll();
	}

	/**
	 * Replaces the backing list by reference and redraws; a null list gives zero rows.
	 */
	public void updateListView(List<Contacts> list) {
		this.contactsList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.contactsList == null ? 0 :this.contactsList.size();
	}

	public Object getItem(int position) {
		return contactsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows reuse their tagged ViewHolder, so every visibility and text must be set on
	 * each bind or state from another contact shows through.
	 */
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();

		} else{
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_contacts, null);
			holder = new ViewHolder();
			holder.contactsHeader = (CircleImageView) convertView.findViewById(R.id.contactsHeader);
			holder.contactsName = (TextView) convertView.findViewById(R.id.contactsName);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.relat_contacts=(RelativeLayout) convertView.findViewById(R.id.relat_contacts);
			holder.contactsPhone=(TextView) convertView.findViewById(R.id.contactsPhone);
			holder.tv_invite=(TextView) convertView.findViewById(R.id.tv_invite);
			holder.tv_then_invite=(TextView) convertView.findViewById(R.id.tv_then_invite);
			holder.tv_add_attention=(TextView) convertView.findViewById(R.id.tv_add_attention);
			convertView.setTag(holder);

		} 
		final Contacts info = (Contacts) getItem(position);

		// A missing photo falls back to the default portrait.
		if(info.getContactsPhoto()==null || "".equals(info.getContactsPhoto())){
			holder.contactsHeader.setImageResource(R.drawable.rc_default_portrait);
		} else {
			holder.contactsHeader.setImageBitmap(info.getContactsPhoto());
		}

		holder.contactsName.setText(info.getContactsName());
		holder.contactsPhone.setText(info.getContactsNum());
		//本地用户中有该号码时显示已邀请,否则显示邀请
		if(userlist.size()>0){
			// Scans stored users for the same mobile number: a match shows the already-invited
			// label and stops, while each non-matching user sets the invite label, so the row ends
			// on invite only when no user matches.
			for(int i=0;i<userlist.size();i++){
				if(info.getContactsNum().equals(userlist.get(i).getMobile())){
					holder.tv_invite.setVisibility(View.GONE);
					holder.tv_add_attention.setVisibility(View.GONE);
					holder.tv_then_invite.setVisibility(View.VISIBLE);
					break;
				}else{
					holder.tv_invite.setVisibility(View.VISIBLE);
					holder.tv_add_attention.setVisibility(View.GONE);
					holder.tv_then_invite.setVisibility(View.GONE);
				}	
			}
		}else{
			holder.tv_invite.setVisibility(View.VISIBLE);
			holder.tv_add_attention.setVisibility(View.GONE);
			holder.tv_then_invite.setVisibility(View.GONE);
		}
		// A successful invite in this session overrides the stored-user result.
		if(invitedNums.contains(info.getContactsNum())){
			holder.tv_invite.setVisibility(View.GONE);
			holder.tv_add_attention.setVisibility(View.GONE);
			holder.tv_then_invite.setVisibility(View.VISIBLE);
		}
		// Reset on each bind because rows are recycled.
		holder.relat_contacts.setBackgroundColor(Color.parseColor("#ffffff"));
		final ViewHolder holder1=holder;
		// A new listener is set on each bind, so a recycled row always invites the contact it
		// currently shows.
		holder.tv_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number goes through StringUtil.getPhone and is URL-encoded, then sent with
				// the current user's id.
				String requestUrl="http://app.freight-portal.example:9001/app/user/invitefriend?uid="+RongApp.selfId+"&mobile="+Uri.encode(StringUtil.getPhone(info.getContactsNum(), "", "-", " "));
				HttpUtilsTool.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.GET, requestUrl,
						new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure only shows a network-error toast; the row keeps its
						// invite label.
						ToastUtils.toast("网络连接异常，请检查网络。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject obj;
						try {
							obj = new JSONObject(arg0.result);
							String status=obj.getString("status");
							// Status 0 records the number and redraws, the phone-number-error
							// status shows a toast, and any other status or an unparsable body
							// changes nothing.
							if("0".equals(status)){
								invitedNums.add(info.getContactsNum());
								ContactsAdapter.this.notifyDataSetChanged();
							} else if("200014".equals(status)){
								ToastUtils.toast("手机号码错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		// The section is the first sort character's code, e.g. 'A' gives 65; the header shows only
		// on the first row whose upper-cased first letter equals it.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(info.getSortLetters());

		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns null, so no section labels are offered.
	 */
	public Object[] getSections() {
		return null;
	}

	/**
	 * Linear scan that returns the first row whose upper-cased first sort letter has the given
	 * code, or -1 when none does.
	 */
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contactsList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Returns the raw first sort character as an int, not upper-cased; an empty sort string
	 * throws.
	 */
	public int getSectionForPosition(int position) {
		return contactsList.get(position).getSortLetters().charAt(0);
	}

	class ViewHolder {
		CircleImageView contactsHeader;
		TextView tvLetter;
		TextView contactsName;
		RelativeLayout relat_contacts;
		TextView contactsPhone;
		TextView tv_invite;
		TextView tv_add_attention;
		TextView tv_then_invite;
	}
}
