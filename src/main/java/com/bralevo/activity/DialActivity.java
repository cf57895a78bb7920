/*
 * Hosts the dialing screen, whose radio group switches one container between the call record
 * fragment and the contact list fragment. onCreate logs into Linphone through CallWayMarker with
 * credentials from UserDataCache and prepares it; onDestroy calls exit. Permission and activity
 * results are both forwarded to CallWayMarker.afterPrepareAty. onRestart refreshes call records
 * only when permissions are granted and location service is on. Adding a contact opens the system
 * insert screen with request code 101, and its result reloads T9Service's contact list.
 */
package com.bralevo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.fragment.BaseFragment;
import com.bralevo.fragment.CallRecordFragment;
import com.bralevo.fragment.MailListFragment;
import com.bralevo.fragment.MailListsFragment;
import com.bralevo.lib.view.MyText;
import com.bralevo.service.T9Service;
import com.elvevo.CallWayMarker;
import com.elvevo.utils.PermissionsHelper;
import com.utils.ToastHelper;

import java.util.List;

/**
 * 拨号界面
 *
 */
public class DialActivity extends FragmentActivity implements
		View.OnClickListener {
	private RadioGroup dialRadioGroup;
	private LinearLayout add_layout,left_layout;
	private TextView center_text;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private CallRecordFragment callRecordFragment;
	private MailListFragment mailListFragment;
	private MailListsFragment mailListsFragment;
	private MyText phoneLedText;
	/**
	 * Set in onCreate and used as the context by refreshData and addContact, so both need onCreate
	 * to have run first.
	 */
	public static DialActivity dialActivity;
	/** 当前展示的fragment */
	private BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial);
		dialActivity = this;
		// Account and password come from UserDataCache, and the SIP host and port from its user
		// info, which must therefore be loaded before this screen opens.
		CallWayMarker.INSTANCE.loginLinphone(UserDataCache.getSingle().getAccount(),UserDataCache.getSingle().getPassword(),
				UserDataCache.getSingle().getUserInfo().siphost,UserDataCache.getSingle().getUserInfo().sipport);
		CallWayMarker.INSTANCE.prepareAty(this);
		initView();
		setListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallWayMarker.INSTANCE.exit(this);
	}


	private void initView() {
		left_layout=findViewById(R.id.left_layout);
		left_layout.setVisibility(View.INVISIBLE);
		center_text=findViewById(R.id.center_text);
		dialRadioGroup=findViewById(R.id.dialRadioGroup);
		add_layout=findViewById(R.id.dial_add_contact_layout);
		// Hidden at first because tab 0 shows call records; only the contact tab shows it.
		add_layout.setVisibility(View.GONE);
		phoneLedText = findView(R.id.phoneLedText);
		phoneLedText.setText("本系统已和公安系统联网，请勿拨打营销、骚扰等违法电话，仅供亲朋好友联系使用。");
		// The marquee needs the window manager from init before startScroll can run.
		phoneLedText.init(getWindowManager());
		phoneLedText.startScroll();
	}

	private void setListener() {
		add_layout.setOnClickListener(this);
	}

	private void initData() {
		center_text.setText("通话");
		// Tab 0 is shown before the listener is attached, so this first selection does not also
		// run the listener's visibility change.
		selectTab(0);
		//为底部导航栏添加点击事件
		dialRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
					case R.id.callRadioButton://通话
						selectTab(0);
						add_layout.setVisibility(View.GONE);
						break;
					case R.id.mailListRadioButton://通讯录
						selectTab(1);
						add_layout.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == add_layout) {
			addContact("");
		}
	}

	// 隐藏fragment
	private void hideFragment(FragmentTransaction transaction) {
		// Hiding both existing fragments first leaves only the one shown or added in selectTab
		// visible after commit.
		if (callRecordFragment != null)
			transaction.hide(callRecordFragment);
		if (mailListFragment != null)
			transaction.hide(mailListFragment);
	}

	private void selectTab(int index) {
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		hideFragment(fragmentTransaction);
		switch (index) {
			case 0:
				// Looking up by tag reuses a fragment the FragmentManager already holds, for
				// example after recreation, instead of adding a second copy.
				callRecordFragment = (CallRecordFragment) fragmentManager.findFragmentByTag("callRecordFragment");
				if (callRecordFragment != null) {
					if (callRecordFragment.isHidden())
						fragmentTransaction.show(callRecordFragment);
				} else {
					callRecordFragment = new CallRecordFragment();
					fragmentTransaction.add(R.id.dial_container, callRecordFragment, "callRecordFragment");
				}
				currentFragment = callRecordFragment;
				break;
			case 1:
				mailListFragment = (MailListFragment) fragmentManager.findFragmentByTag("contactFragment1");
				if (mailListFragment != null) {
					if (mailListFragment.isHidden())
						fragmentTransaction.show(mailListFragment);
				} else {
					mailListFragment = new MailListFragment();
					fragmentTransaction.add(R.id.dial_container, mailListFragment, "contactFragment1");
				}
				currentFragment = mailListFragment;
				break;
			default:
				break;
		}
		// commitAllowingStateLoss lets the switch commit even after state is saved, at the risk of
		// the change not being restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 刷新记录
	 */
	public void refreshData() {
		// Without permissions a prompt dialog opens; with permissions but location off, a toast
		// asks the user to enable location; only otherwise are call records refreshed.
		if (PermissionsHelper.INSTANCE.isHasPermission(dialActivity)) {
			if (!PermissionsHelper.INSTANCE.isLocServiceEnable(dialActivity)) {
				ToastHelper.INSTANCE.shortToast(dialActivity,"未能获取到您当前定位,请手动打开位置信息");
			}else {
				try {
					// The fragment is reached through its static reference, and any exception from
					// its refresh is only printed.
					if (CallRecordFragment.callRecordFragment != null) {
						CallRecordFragment.callRecordFragment.refreshData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			PermissionsHelper.INSTANCE.phonePromptDialog(dialActivity);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs each time the activity returns from being stopped.
		refreshData();
	}

	private <V extends View> V findView(int id){
		return findViewById(id);
	}

	public void addContact(String phone) {
		XXPermissions.with(dialActivity)
				.constantRequest()
				.permission(Permission.READ_CONTACTS, Permission.WRITE_CONTACTS)
				.request(new OnPermission() {
				@Override
				public void hasPermission(List<String> granted, boolean isAll) {
					if (isAll) {
						Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),"contacts"));
						intent.setType("vnd.android.cursor.dir/person");
						intent.setType("vnd.android.cursor.dir/contact");
						intent.setType("vnd.android.cursor.dir/raw_contact");
						// The "phone" extra carries the given number; the add button passes an
						// empty string.
						intent.putExtra("phone", phone);
						// 101: 新建联系人的请求码
						startActivityForResult(intent, 101);
					}
				}

				@Override
				public void noPermission(List<String> denied, boolean quick) {
					// A denial shows a toast and then opens the app's permission settings page.
					ToastHelper.INSTANCE.shortToast(dialActivity,"请打开权限后再使用");
					XXPermissions.gotoPermissionSettings(dialActivity);
				}
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is forwarded before the 101 check, so CallWayMarker sees the results
		// of its own requests too.
		CallWayMarker.INSTANCE.afterPrepareAty(requestCode);
		if (requestCode == 101) {
			// Contacts are reloaded whenever the insert screen returns, whatever its resultCode.
			T9Service.getInstance().queryContactAll();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// prepareAty's request (11001) reaches CallWayMarker here.
		CallWayMarker.INSTANCE.afterPrepareAty(requestCode);
	}

}
