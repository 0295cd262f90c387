/*
 * Fetches one user's profile over HTTP and fills four text views with that user's name, gender,
 * phone and company. The user is chosen by the userId extra of the host activity's intent.
 * onCreateView inflates the layout, and onActivityCreated then calls init, which binds the views
 * and starts detail. The request callback shows a LoadingDialog while the request runs and writes
 * the parsed fields into the views when the response arrives.
 */
package com.telnerix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnerix.R;
import com.telnerix.entities.User;
import com.telnerix.utils.HttpUtilsTool;
import com.telnerix.widget.LoadingDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EssentialInformationFragment extends Fragment {
    private View view;
    private LoadingDialog dialog;
    private TextView tv_essential_name,tv_essential_sex,tv_essential_phone,tv_essential_company;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied; the view
        // is returned for the fragment to attach.
        view = inflater.inflate(R.layout.fragment_essential_information, null);
        view.setDrawingCacheEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it looks the text views up through
        // the activity, which finds them only once the fragment's view is part of the activity's
        // hierarchy.
        init();
    }

    private void init() {
        dialog = new LoadingDialog(getActivity());
        tv_essential_name = (TextView) getActivity().findViewById(R.id.tv_essential_name);
        tv_essential_sex = (TextView) getActivity().findViewById(R.id.tv_essential_sex);
        tv_essential_phone = (TextView) getActivity().findViewById(R.id.tv_essential_phone);
        tv_essential_company = (TextView) getActivity().findViewById(R.id.tv_essential_company);
        // The id comes from the host activity's intent, not from fragment arguments; a missing
        // extra gives null, which is concatenated into the query as the text "null".
        userId = getActivity().getIntent().getStringExtra("userId");
        detail(userId);
    }
    private void detail(String uid) {
        // The uid is appended to the query string without URL encoding.
        String url = "http://app.cargo.example:9001/app/user/getuser?uid="+uid;
        HttpUtilsTool.getInstance().getHttpUtilsHasCache().send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // On failure only the dialog is closed, and the views keep their layout
                        // defaults.
                        dialog.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String status = jsonObject.getString("status");
                            // Only status "0" fills the views; any other status leaves them
                            // untouched, and a missing status or data key throws JSONException,
                            // which is only logged.
                            if ("0".equals(status)){
                                String data = jsonObject.getString("data");
                                User user = new Gson().fromJson(data,User.class);
                                // A null name still shows the label prefix on its own, so the name
                                // row is never blank.
                                if (null == user.getName()){
                                    tv_essential_name.setText("姓名：");
                                }else {
                                    tv_essential_name.setText( "姓名："+user.getName());
                                }
                                if (null == user.getCompany()){
                                    tv_essential_company.setText("");
                                }else {
                                    tv_essential_company.setText(user.getCompany());
                                }
                                tv_essential_phone.setText(user.getMobile());
                                // MALE and FEMALE map to two fixed labels; null, empty or any
                                // other gender value gives an empty text.
                                if (null == user.getGender() || "".equals(user.getGender())){
                                    tv_essential_sex.setText("");
                                }else {
                                    if ("MALE".equals(user.getGender())){
                                        tv_essential_sex.setText("大帅哥");
                                    }else if ("FEMALE".equals(user.getGender())){
                                        tv_essential_sex.setText("大美女");
                                    }else {
                                        tv_essential_sex.setText("");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
