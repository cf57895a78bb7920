package com.bralevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralevo.R;
import com.bralevo.activity.ContactDetailActivity;

import java.io.Serializable;

/** A tab of DialActivity: one list, filled by initData. */
public abstract class BaseFragment extends Fragment {
    protected ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        initData();
        return listView;
    }

    protected abstract void initData();

    /** Opens the details of a contact (type "contactInfo") or of a call-log entry ("callLogInfo"). */
    protected void openDetail(String type, Serializable detail) {
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("contact_detailType", type);
        intent.putExtra("contact_detail", detail);
        startActivity(intent);
    }
}
