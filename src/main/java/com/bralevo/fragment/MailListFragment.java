/*
 * Shows tab 1 from the contacts that T9Service holds. showContacts copies them into a local list,
 * sorts it with PinyinComparator and hands it to the SortAdapter. A receiver for the "MY_ACTION"
 * broadcast runs showContacts again. It is registered in initData and unregistered in
 * onDestroyView, so the list follows updates while the view exists. If the contacts permission is
 * granted, initData also asks SystemContactUtils to refresh the contact list.
 */
package com.bralevo.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import com.bralevo.data.bean.ContactInfo;
import com.bralevo.newcontact.PinyinComparator;
import com.bralevo.newcontact.SortAdapter;
import com.bralevo.service.T9Service;
import com.bralevo.util.SystemContactUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tab 1 of DialActivity: the contacts, sorted as in MailListActivity. */
public class MailListFragment extends BaseFragment {
    /**
     * updateListView keeps this list object itself, so it is cleared and refilled in place instead
     * of being replaced.
     */
    private final List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    private SortAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showContacts();
        }
    };

    @Override
    protected void initData() {
        adapter = new SortAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail("contactInfo", adapter.getItem(position));
            }
        });
        showContacts();
        // The receiver is registered on the activity, so it has to be unregistered in
        // onDestroyView; each onCreateView registers it once through initData.
        getActivity().registerReceiver(receiver, new IntentFilter("MY_ACTION"));
        // Without READ_CONTACTS, the tab shows only what T9Service already holds, and no refresh
        // is requested.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            SystemContactUtils.refreshContactList(getActivity());
        }
    }

    private void showContacts() {
        contacts.clear();
        contacts.addAll(T9Service.getInstance().getContactListAll());
        // Every contact needs sortLetters set, because the comparator calls equals on it.
        Collections.sort(contacts, new PinyinComparator());
        adapter.updateListView(contacts);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }
}
