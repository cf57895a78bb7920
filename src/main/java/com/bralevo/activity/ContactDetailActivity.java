/*
 * Shows the detail page for one contact or one call log entry, chosen by the "contact_detailType"
 * intent extra, and lists its phone numbers, each with a location looked up in a local SQLite
 * database. onCreate runs initView, then setListener, then initData. The click handler reads type,
 * contactInfo or callLogInfo, and myAdapter, all of which bindData fills in. For a call log entry,
 * a header view is added that lists every system call log row with the same number. Tapping a
 * number passes it, with the display name, to CallWayMarker to place the call.
 */
package com.bralevo.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.activity.adapter.ContactAdapter;
import com.bralevo.activity.view.ExpendListview;
import com.bralevo.data.bean.CallLogInfo;
import com.bralevo.data.bean.ContactInfo;
import com.bralevo.data.bean.CustomPerosn;
import com.bralevo.data.bean.PersonInfo;
import com.bralevo.db.DetailNewsDao;
import com.bralevo.util.SharePreferenceUtil;
import com.elvevo.CallWayMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人的详细信息
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	private ListView lvPhone;
	private ContactInfo contactInfo;
	private List<CustomPerosn> customPerosns;
	private CallLogInfo callLogInfo;
	private ContentResolver contentResolver;
	private DetailNewsDao newsDao;
	/**
	 * Holds the intent's detail type. Starting as an empty string means a click before bindData
	 * matches neither known type and passes an empty name.
	 */
	private String type = "";
	private SQLiteDatabase sqLiteDatabase;
	private MyAdapter myAdapter;
	private View view;
	private SharePreferenceUtil shareUtil;
	private View headView;
	private ExpendListview contact_history;
	private ContactAdapter contactAdapter;
	/**
	 * Call history rows for the header list. initHeadData refills this same instance, and
	 * ContactAdapter is built on it.
	 */
	private List<PersonInfo> listItems = new ArrayList<PersonInfo>();
	private Boolean isCommon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		setNewBack();
		shareUtil = new SharePreferenceUtil(this, "contact");
		newsDao = new DetailNewsDao(this);
		lvPhone = findView(R.id.contact_detail_listview);
		view = findView(R.id.contact_detail_layout);
		// Inflated without a parent so it can later be handed to addHeaderView; contact_history
		// lives inside it.
		headView = LayoutInflater.from(this).inflate(R.layout.contact_headview,
				null);
		contact_history = headView.findViewById(R.id.contact_history);
	}

	private void setListener() {
		lvPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				String name = "";
				// The name comes from whichever object bindData loaded; for any other type it
				// stays empty.
				if ("contactInfo".equals(type)) {
					name = contactInfo.name;
				} else if ("callLogInfo".equals(type)) {
					name = callLogInfo.name;
				}
				// Positions count the header view in the call log case, so getItem's single-item
				// rule is what keeps this in range.
				CallWayMarker.INSTANCE.call(ContactDetailActivity.this, myAdapter.getItem(position), name);
			}
		});
	}

	@Override
	public void onClick(View v ) {

	}

	private void initData() {
		bindData();
	}

	private void bindData() {
		contentResolver = getContentResolver();
		// Any value other than the two known strings leaves the list without an adapter, so
		// nothing can be clicked.
		type = getIntent().getStringExtra("contact_detailType");
		customPerosns = newsDao.findSelected();
		if ("contactInfo".equals(type)) {
			contactInfo = (ContactInfo) getIntent().getSerializableExtra(
					"contact_detail");
			setNewTitle(contactInfo.name);
			for (int i = 0; i < customPerosns.size(); i++) {
				if (customPerosns.get(i).getPhone().equals(contactInfo.phone)) {
					isCommon = true;
				} else {
					isCommon = false;
				}
			}
			// The adapter is set only when the contact has at least one number; otherwise the list
			// stays empty.
			if (contactInfo.numberList != null && contactInfo.numberList.size() > 0) {
				myAdapter = new MyAdapter(this, contactInfo.numberList,
						contactInfo.name);
				lvPhone.setAdapter(myAdapter);
			}
		} else if ("callLogInfo".equals(type)) {
			callLogInfo = (CallLogInfo) getIntent().getSerializableExtra(
					"contact_detail");
			if (TextUtils.isEmpty(callLogInfo.name)) {
				setNewTitle("未知");
			} else {
				setNewTitle(callLogInfo.name);
			}
			for (CustomPerosn custom : customPerosns) {
				if (custom.getPhone().equals(callLogInfo.number)) {
					isCommon = true;
				} else {
					isCommon = false;
				}
			}
			// A call log entry carries one number, so it is wrapped in a one-element list for the
			// shared adapter.
			List<String> list = new ArrayList<String>();
			list.add(callLogInfo.number);
			myAdapter = new MyAdapter(this, list, callLogInfo.name);
			lvPhone.setAdapter(myAdapter);
			initHeadData();
			initAdapter();
			// With the header added, the single number row moves to position 1 and the header
			// takes position 0.
			lvPhone.addHeaderView(headView);
		}
	}

	private void initAdapter() {
		contactAdapter = new ContactAdapter(listItems, this);
		contact_history.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
	}

	private void initHeadData() {
		// The number is bound as a selection argument and must match the stored number exactly, so
		// differently formatted numbers are not found.
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null,
				"number=?", new String[] { callLogInfo.number }, null);
		// A null cursor leaves listItems untouched, so the header list keeps whatever it had.
		if (null == cursor) {
			return;
		}
		if (listItems != null) {
			listItems.clear();
		}
		while (cursor.moveToNext()) {
			PersonInfo statInfo = new PersonInfo();
			// Both columns are stored as the raw strings the call log returns; ContactAdapter does
			// any formatting.
			statInfo.type = cursor.getString(cursor.getColumnIndex("type"));
			statInfo.date = cursor.getString(cursor.getColumnIndex("date"));
			listItems.add(statInfo);
		}
		cursor.close();
	}

	public class MyAdapter extends BaseAdapter {
		private List<String> list = new ArrayList<String>();
		private Context context;
		private String name;

		public MyAdapter(Context context, List<String> list, String name) {
			this.context = context;
			this.list = list;
			this.name = name;
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows.
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
		}

		@Override
		public String getItem(int position) {
			int p = 0;
			// With one number, every position maps to index 0. For example, clicking position 1
			// under the header returns list.get(0) instead of going out of range.
			if (list.size() == 1) {
				p = 0;
			} else {
				p = position;
			}
			return list.get(p);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_detail_item, null);
				viewHolder.txtPhone = convertView
						.findViewById(R.id.contact_detailItem_phone);
				viewHolder.txtLocation = convertView
						.findViewById(R.id.contact_detailItem_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// getView indexes the list directly, not through getItem, so it relies on the
			// adapter's own positions.
			String number = list.get(position);
			viewHolder.txtPhone.setText(number);
			// The database is opened and closed again for each row that getView binds.
			String location = selectNumberDetails(number);
			viewHolder.txtLocation.setText(location);
			return convertView;
		}

		public class ViewHolder {
			public TextView txtPhone, txtLocation;
		}
	}

	//保存常用号码
	private void save(String number, String name) {
		String strings = shareUtil.getStrings();
		String phoneName = shareUtil.getPhoneName();
		if (!TextUtils.isEmpty(number)) {
			if (!strings.contains(number)) {
				strings = number + "," + strings;
				shareUtil.setStrings(strings);
			}
		}
		if (!TextUtils.isEmpty(name)) {
			if (phoneName.contains(name)) {
				phoneName = name + "," + phoneName;
				shareUtil.setStrings(phoneName);
			}
		}
	}

	public void doSendSMSTo(String phoneNumber, String message) {
		// Only numbers that PhoneNumberUtils accepts as global phone numbers open the SMS
		// composer, with the message prefilled as "sms_body"; otherwise nothing happens.
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:" + phoneNumber));
			intent.putExtra("sms_body", message);
			startActivity(intent);
		}
	}

	// 查询数据库
	private String selectNumberDetails(String num) {
		// The empty string is returned when the database or cursor is null, when no row matches,
		// or when any exception occurs.
		String location = "";
		try {
			// openOrCreateDatabase creates an empty file if none exists. The queries then fail on
			// the missing tables, and the catch returns the empty location.
			String dbPath = "/data/data/" + getPackageName()
					+ "/databases/address.db";
			sqLiteDatabase = openOrCreateDatabase(dbPath,
					Context.MODE_PRIVATE, null);
			if (null == sqLiteDatabase) {
				return location;
			}
			Cursor cursor;
			// Numbers starting with "0" are looked up by area code. "01" and "02" use the first 3
			// characters ("0105551234" gives "010"); other numbers use 4 ("07551234567" gives
			// "0755").
			if (num.startsWith("0")) {
				if (num.startsWith("02") || num.startsWith("01")) {
					cursor = sqLiteDatabase
							.rawQuery(
									"SELECT dm_mobile.v AS mobileType,dm_area.area FROM dm_mobile,dm_area WHERE dm_mobile.area_id = dm_area.id AND dm_mobile.areacode = ? LIMIT 1",
									new String[] { num.substring(0, 3) });
				} else {
					cursor = sqLiteDatabase
							.rawQuery(
									"SELECT dm_mobile.v AS mobileType,dm_area.area FROM dm_mobile,dm_area WHERE dm_mobile.area_id = dm_area.id AND dm_mobile.areacode = ? LIMIT 1",
									new String[] { num.substring(0, 4) });
				}
			} else {
				// Spaces, "+86" and "17951" are removed before the prefix lookup. For example,
				// "+86 138 0013 8000" becomes "13800138000", and its first 7 characters,
				// "1380013", are queried.
				String number = num.replace(" ", "").replace("+86", "")
						.replace("17951", "");
				// Numbers shorter than 7 characters are used whole, so substring cannot run past
				// the end.
				if (number.length() >= 7) {
					cursor = sqLiteDatabase
							.rawQuery(
									"SELECT dm_mobile.v AS mobileType,dm_area.area FROM dm_mobile,dm_area WHERE dm_mobile.area_id = dm_area.id AND dm_mobile.prefix = ? limit 1",
									new String[] { number.substring(0, 7) });
				} else {
					cursor = sqLiteDatabase
							.rawQuery(
									"SELECT dm_mobile.v AS mobileType,dm_area.area FROM dm_mobile,dm_area WHERE dm_mobile.area_id = dm_area.id AND dm_mobile.prefix = ? limit 1",
									new String[] { number });
				}
			}
			if (null == cursor) {
				return location;
			}
			if (cursor.moveToNext()) {
				// Column 1 is dm_area.area, and every "市" character is removed from it.
				location = cursor.getString(1).replace("市", "");
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
			sqLiteDatabase.close();
		}
		return location;
	}
}
