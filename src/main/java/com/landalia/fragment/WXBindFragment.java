/*
 * Lets a user link a WeChat profile, passed in the arguments as wxUserInfo, to an existing account
 * entered as a phone number or email plus a password. onCreateView captures the host activity as
 * context, fills the form from saved credentials and a country code, and registers a receiver so a
 * country picked in SearchListActivity updates the code label. Tapping bind checks the fields,
 * prefixes phone numbers with the shown code and hands off to WXBindHelper. onDestroy unregisters
 * the receiver that onCreateView registered.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalia.activity.RetPwdActivity;
import com.landalia.activity.SearchListActivity;
import com.landalia.data.PreferencesManager;
import com.landalia.entity.WXUserInfo;
import com.landalia.utils.ToastUtil;
import com.landalia.utils.Utils;
import com.zhianjing.R;
import com.zhianjing.wxapi.WXBindHelper;

public class WXBindFragment extends BaseFragment implements View.OnClickListener {
	
	private Button btnBind;
	private EditText etAccount;
	private EditText etPwd;
	private WXUserInfo userInfo;
	private LinearLayout llCountryCode;
	private TextView tvCountryCode;
	private TextView tvCountry;
	/**
	 * Last country code the user chose, read from preferences as bare digits such as "852".
	 */
	private String recentCode;
	private Context context;
	private TextView tvForgetPwd;
	/**
	 * Set once the receiver is registered, so onDestroy unregisters only then; unregistering a
	 * receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean registered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private BroadcastReceiver countryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.zhianjing.ACTION_COUNTRY_CHOOSE")) {
				// Expects the country name at index 0 and the dialing-code digits at index 1,
				// which gets a leading plus, so {name, "886"} shows "+886".
				String[] info = intent.getStringArrayExtra("info");
				tvCountry.setText(info[0]);
				tvCountryCode.setText("+"+info[1]);
			}
		}
	};
	
	private void registerCountryReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zhianjing.ACTION_COUNTRY_CHOOSE");
		context.registerReceiver(countryReceiver, filter);
		registered = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Context must be set before initViews and registerCountryReceiver, because both use it.
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_wxbind, container, false);
		initViews(view);
		registerCountryReceiver();
		return view;
	}
	
	

	public void initViews(View view) {
		tvForgetPwd = (TextView) view.findViewById(R.id.tv_forgetpwd);
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, RetPwdActivity.class));
			}
		});
		etAccount = (EditText) view.findViewById(R.id.et_account);
		etPwd = (EditText) view.findViewById(R.id.et_pwd);
		String account = Utils.getSavedAccount(context);
		String pwd = Utils.getSavedPassword(context);
		llCountryCode = (LinearLayout) view.findViewById(R.id.ll_countrycode);
		llCountryCode.setOnClickListener(this);
		tvCountryCode = (TextView) view.findViewById(R.id.tv_countrycode);
		tvCountry = (TextView) view.findViewById(R.id.tv_country);
		// A saved recent code wins over the locale; it must be numeric, because parseInt below
		// throws on other text.
		recentCode = PreferencesManager.getInstance().getString(context,"gwell","recentCode");
		if(!TextUtils.isEmpty(recentCode)) {
			tvCountryCode.setText("+"+recentCode);
			tvCountry.setText(SearchListActivity.getCountryName(context, Integer.parseInt(recentCode)));
		} else {
			// With no saved code, the locale's country picks the default: TW gives 886, CN 86, HK
			// 852, and every other region falls back to 1.
			if(getResources().getConfiguration().locale.getCountry().equals("TW")) {
				tvCountryCode.setText("+886");
				tvCountry.setText(SearchListActivity.getCountryName(context, 886));
			} else if(getResources().getConfiguration().locale.getCountry().equals("CN")) {
				tvCountryCode.setText("+86");
				tvCountry.setText(SearchListActivity.getCountryName(context, 86));
			} else if(getResources().getConfiguration().locale.getCountry().equals("HK")) {
				tvCountryCode.setText("+852");
				tvCountry.setText(SearchListActivity.getCountryName(context, 852));
			} else {
				tvCountryCode.setText("+1");
				tvCountry.setText(SearchListActivity.getCountryName(context, 1));
			}
		}
		// Saved credentials fill the form only when non-empty.
		if (!TextUtils.isEmpty(account)) {
			etAccount.setText(account);
		}
		if (!TextUtils.isEmpty(pwd)) {
			etPwd.setText(pwd);
		}
		btnBind = (Button) view.findViewById(R.id.btn_bind);
		// The fragment must be created with arguments; a null userInfo is allowed and makes
		// attemptBind skip the bind call.
		userInfo = (WXUserInfo) getArguments().getSerializable("wxUserInfo");
		btnBind.setOnClickListener(this);

	}

	/**
	 * 正式绑定
	 */
	private void attemptBind() {
		String account = etAccount.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		// An empty account with a filled password asks for the account; every other empty
		// combination shows the generic not-empty message.
		if (account == null || account.equals("") || pwd == null || pwd.equals("")) {
			if ((account == null || account.equals("")) && (pwd != null && !pwd.equals(""))) {
				ToastUtil.show(context, R.string.input_account);
			} else if ((account != null && !account.equals("")) && (pwd == null || pwd.equals(""))) {
				ToastUtil.show(context, R.string.not_empty);
			} else {
				ToastUtil.show(context, R.string.not_empty);
			}
		} else {
			if (Utils.isPhoneNumber(account)	|| Utils.isEmail(account)) {
				// 手机号需要加上国家区号
				if (!account.startsWith("0") &&  !Utils.isEmail(account)) {
					context.sendBroadcast(new Intent("com.zhianjing.SHOW_WXBIND_NETDIALOG"));
					account = tvCountryCode.getText().toString()+"-"+account;
				} else {
					context.sendBroadcast(new Intent("com.zhianjing.SHOW_WXBIND_NETDIALOG"));
				}
				if(userInfo != null){
					WXBindHelper.bindAccount(this.context, userInfo, account, pwd, WXBindHelper.bindCallback);
				}
			} else {
				ToastUtil.show(context, R.string.phone_or_email_format_error);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			attemptBind();
			break;
		case R.id.ll_countrycode:
			startActivity(new Intent(context,SearchListActivity.class));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(registered) {
			context.unregisterReceiver(countryReceiver);
			registered = false;
		}
	}
}
