/*
 * Shows the device contacts as a sorted, searchable list, with a side bar that jumps to the first
 * entry for a letter and a tap that opens ContactDetailActivity. The list is loaded from
 * T9Service, sorted with PinyinComparator and handed to SortAdapter. When the "MY_ACTION"
 * broadcast arrives, the list is reloaded from T9Service and the pull-to-refresh animation ends.
 * Pull-to-refresh, onActivityResult and onRestart all ask for a new contact query. On each resume,
 * collected contacts saved as JSON in preferences are merged back in near the top of the list.
 */
package com.bralevo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import baselibrary.karision.com.baselibrary.utils.PreferenceUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.bralevo.R;
import com.bralevo.data.bean.AdBean;
import com.bralevo.data.bean.ContactInfo;
import com.bralevo.newcontact.PinyinComparator;
import com.bralevo.newcontact.SideBar;
import com.bralevo.newcontact.SortAdapter;
import com.bralevo.service.T9Service;
import com.bralevo.util.SystemContactUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elvevo.utils.PermissionsHelper;
import com.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MailListActivity extends com.base.BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private SideBar sideBar;
    private ListView contactListView;
    private EditText searchContact;
    private PinyinComparator pinyinComparator;
    private SortAdapter contactAdapter;

    private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
    private List<ContactInfo> contactInfoList = new ArrayList<>();

    /**
     * Set to the current instance in initView, so other code can reach the screen through this
     * static field.
     */
    public static MailListActivity mailListActivity;

    private AdBean adBean;
    /**
     * Set only after registerReceiver succeeds in the permission callback. onDestroy checks it
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mail_list;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.mail_list_refresh_layout);

        sideBar = findView(R.id.sideBar);
        // An alpha of 0 makes the side bar's background fully transparent, so only its letters
        // show.
        sideBar.getBackground().setAlpha(0);
        contactListView = findView(R.id.contactListView);
        searchContact = findView(R.id.searchContact);
        mailListActivity = this;

        contactAdapter = new SortAdapter(mBaseActivity());

        // The receiver is registered and a refresh is started only when every requested permission
        // is granted. Partial grants and denials do nothing.
        XXPermissions.with(mBaseActivity())
                .constantRequest()
                .permission(Manifest.permission.READ_CONTACTS)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            mBaseActivity().registerReceiver(receiver, new IntentFilter("MY_ACTION"));
                            receiverRegistered = true;
                            SystemContactUtils.refreshContactList(mBaseActivity());
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {

                    }
                });
    }

    @Override
    protected void initData() {
        initRefresh();
        pinyinComparator = new PinyinComparator();
        // Relies on contactAdapter and refreshLayout having been set in initView, so this must run
        // after initView.
        contactList.addAll(T9Service.getInstance().getContactListAll());
        Collections.sort(contactList, pinyinComparator);
        contactAdapter.updateListView(contactList);


        contactListView.setAdapter(contactAdapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter's first character to a list position. A
                // result of -1 means no contact has that letter, so the current scroll position is
                // kept.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactListView.setSelection(position);
                }
            }
        });

        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the adapter's filter on every keystroke. Positions reported by later clicks
                // are therefore positions in the filtered list.
                contactAdapter.getFilter().filter(s);
            }


            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }


            public void afterTextChanged(Editable s) {
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses this activity's own launch intent rather than a new one, so any extras it
                // already carries travel to the detail screen along with the ones added here.
                Intent intent = mBaseActivity().getIntent();
                ContactInfo contactInfo = contactAdapter.getItem(position);
                intent.setClass(mBaseActivity(), ContactDetailActivity.class);
                intent.putExtra("contactName", contactInfo.name);
                // This is the index within the adapter's current, possibly filtered, list, not
                // within contactList.
                intent.putExtra("position", position);
                intent.putExtra("contact_detailType","contactInfo");
                intent.putExtra("contact_detail", contactInfo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state triggers a new contact refresh, subject to the checks
        // in refreshData.
        refreshData();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing before adding prevents duplicates when the broadcast arrives more than
            // once.
            contactList.clear();
            contactList.addAll(T9Service.getInstance().getContactListAll());
            Collections.sort(contactList, pinyinComparator);
            contactAdapter.updateListView(contactList);
            contactAdapter.notifyDataSetChanged();
            try {
                if (refreshLayout != null) {
                    // Ends the spinner that pull-to-refresh in initRefresh started. Any exception
                    // is only printed, so the list update above still stands.
                    refreshLayout.finishRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads a JSON array of ContactInfo. The empty default skips parsing when nothing has been
        // saved.
        String contact_collect = PreferenceUtils.getPrefString(mBaseActivity(), "collectContact", "");

        if (!TextUtils.isEmpty(contact_collect)) {
            Gson gson = new Gson();
            List<ContactInfo> contactInfos = gson.fromJson(contact_collect, new TypeToken<List<ContactInfo>>(){}.getType());
            contactInfoList.clear();
            contactInfoList.addAll(contactInfos);

            // Drop collected entries, then re-insert the saved collected contacts at the top
            Iterator<ContactInfo> it = contactList.iterator();
            while(it.hasNext()){
                ContactInfo x = it.next();
                // Removes both entries with iscollect 1 and entries with status 2, so the saved
                // contacts inserted below do not appear twice.
                if(x.iscollect == 1 || x.status == 2){
                    it.remove();
                }
            }

            // With no contacts loaded yet, this returns early and the adapter is not updated.
            if(contactList.size() == 0){
                return;
            }else {
                // A leading entry with status 1 keeps index 0, and the saved contacts are inserted
                // after it. For example, [A(status 1), B, C] with saved [X, Y] becomes [A, X, Y,
                // B, C]; without status 1 it becomes [X, Y, A, B, C].
                if (contactList.get(0).status != 1) {
                    contactList.addAll(0, contactInfoList);
                }else {
                    contactList.addAll(1,contactInfoList);
                }
            }

            if(contactInfoList.size() == 0){
                Iterator<ContactInfo> it2 = contactList.iterator();
                while(it2.hasNext()){
                    ContactInfo x = it2.next();
                    if(x.status == 2){
                        it2.remove();
                    }
                }
            }
        }else {
            // Entries with status 2 are dropped only if no collected contacts were loaded on an
            // earlier resume. Otherwise the list is left as it is.
            if(contactInfoList.size() == 0){
                Iterator<ContactInfo> it3 = contactList.iterator();
                while(it3.hasNext()){
                    ContactInfo x = it3.next();
                    if(x.status == 2){
                        it3.remove();
                    }
                }
            }
        }
        // Pushes the rebuilt list to the adapter and reattaches it so the view redraws from the
        // new order.
        if (contactAdapter != null) {
            contactAdapter.updateListView(contactList);
        }
        if (contactListView != null) {
            contactListView.setAdapter(contactAdapter);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("this", "onActivityResult:----- " + resultCode);

        // The list is emptied at once so stale entries are not shown while the new query runs. It
        // is filled again when the receiver next reloads it from T9Service.
        if (resultCode == RESULT_OK) {
            Log.i("this", "onActivityResult: " + resultCode);
            contactList.clear();
            contactAdapter.updateListView(contactList);
            T9Service.getInstance().queryContactAll();
        }

    }

    private void initRefresh() {
        // Only pull-down refresh is enabled. A pull asks T9Service to query again, and the
        // receiver finishes the refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                T9Service.getInstance().queryContactAll();
            }
        });
    }


    /**
     * Generic wrapper so callers get the view already typed as the field they assign it to,
     * without an explicit cast.
     */
    private <V extends View> V findView(int resId) {
        return findViewById(resId);
    }

    public void refreshData() {
        // With permission, the contact refresh runs only if location services are on; otherwise a
        // short toast is shown and nothing is refreshed. Without permission, the prompt dialog is
        // shown instead. Exceptions from the refresh are printed and swallowed.
        if (PermissionsHelper.INSTANCE.isHasPermission(mBaseActivity())) {
            if (!PermissionsHelper.INSTANCE.isLocServiceEnable(mBaseActivity())) {
                ToastHelper.INSTANCE.shortToast(mBaseActivity(), "未能获取到您当前定位,请手动打开位置信息");
            } else {
                try {
                    SystemContactUtils.refreshContactList(mBaseActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            PermissionsHelper.INSTANCE.phonePromptDialog(mBaseActivity());
        }
    }
}
