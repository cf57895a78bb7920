/*
 * Fills tab 0 from the call log. initData publishes this fragment in a static field, binds a
 * RecordAdapter to the records list and then loads that list. refreshData can be called again
 * later to query the log into the same list and redraw.
 */
package com.bralevo.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.bralevo.activity.CallogTabActivity;
import com.bralevo.data.bean.CallLogInfo;

import java.util.ArrayList;
import java.util.List;

/** Tab 0 of DialActivity: the recent calls, one row per number. */
public class CallRecordFragment extends BaseFragment {
    public static CallRecordFragment callRecordFragment;

    private final List<CallLogInfo> records = new ArrayList<CallLogInfo>();
    private CallogTabActivity.RecordAdapter adapter;

    @Override
    protected void initData() {
        // The public static field gives code outside the fragment a way to reach this tab and call
        // refreshData.
        callRecordFragment = this;
        adapter = new CallogTabActivity.RecordAdapter(getActivity(), records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was given this same records list, so a clicked position indexes
                // straight into it.
                openDetail("callLogInfo", records.get(position));
            }
        });
        refreshData();
    }

    public void refreshData() {
        // records is passed in to be filled. The adapter shows the same list object, so notifying
        // it is enough to redraw.
        CallogTabActivity.queryCallLog(getActivity().getContentResolver(), records);
        adapter.notifyDataSetChanged();
    }
}
