package com.bralevo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralevo.R;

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
}
