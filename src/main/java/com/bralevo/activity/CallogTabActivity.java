/*
 * Shows the device call log as one row per phone number with a repeat count, and lets the user
 * dial a row through CallWayMarker or delete the whole log. queryCallLog reads the CallLog
 * provider into the shared listItems list, which RecordAdapter displays directly. A content
 * observer re-runs the query and refreshes the adapter whenever the log changes. Back sends the
 * user to the home screen instead of closing the activity.
 */
package com.bralevo.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.data.bean.CallLogInfo;
import com.bralevo.util.DateUtil;
import com.elvevo.CallWayMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CallogTabActivity extends BaseActivity {

    public static CallogTabActivity instance;

    public static CallogTabActivity getInstance() {
        return instance;
    }

    private ListView mListView;
    /**
     * Filled in place by queryCallLog and shared by reference with the adapter, so a refresh needs
     * only notifyDataSetChanged, not a new adapter.
     */
    private List<CallLogInfo> listItems = new ArrayList<CallLogInfo>();

    private RecordAdapter adapter;

    /**
     * The Handler is built on the main thread, so onChange runs there only after onCreate has
     * returned and the adapter exists.
     */
    private ContentObserver mCallLogObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            queryCallLog();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_tab_calllog);
        setMidTitle("最近通话");
        setRightButton("清除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                builder.setTitle("提示")
                        .setMessage("确定删除所有通话记录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Deletes every call log row. A failure is only logged, and
                                    // the list below is still cleared.
                                    getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Clears the view at once; the deletion also notifies the
                                // observer, which re-reads the log.
                                listItems.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", null)
                        .create().show();
            }
        });

        // Registered with descendants included, so changes to single call entries also notify. It
        // is unregistered in onDestroy.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);

        queryCallLog();

        mListView = findView(R.id.screen_tab_history_listView);
        adapter = new RecordAdapter(this, listItems);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mOnItemListViewClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mCallLogObserver);
    }

    private final AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecordAdapter adapter = (RecordAdapter) parent.getAdapter();

            // The row's number and cached name come from the shared list element and are handed to
            // CallWayMarker.call.
            CallLogInfo info = adapter.getItem(position);
            CallWayMarker.INSTANCE.call(CallogTabActivity.this, info.number, info.name);
        }
    };

    public void queryCallLog() {
        queryCallLog(getContentResolver(), listItems);
    }

    /** Fills listItems with one entry per number of the call log; CallRecordFragment shares it. */
    public static void queryCallLog(ContentResolver resolver, List<CallLogInfo> listItems) {
        Cursor cursor = null;
        try {
            // Clearing first means a failed or null query leaves the list empty rather than stale.
            listItems.clear();
            String[] projection = new String[]{
                    CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                    CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL};

            // DEFAULT_SORT_ORDER is newest first, so the entry kept for each number is its latest
            // call, and rows appear from most to least recent.
            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

            if (cursor != null) {
                // one entry per number; repeated calls only raise its count
                Map<String, CallLogInfo> map = new TreeMap<String, CallLogInfo>();
                while (cursor.moveToNext()) {
                    CallLogInfo logInfo = new CallLogInfo();
                    logInfo.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    logInfo.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    logInfo.type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    logInfo.date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                    logInfo.duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));

                    // Rows with no cached contact name show "未知" instead.
                    if (TextUtils.isEmpty(logInfo.name)) {
                        logInfo.name = "未知";
                    }

                    // Later rows for a number already seen only raise the kept entry's count. For
                    // example, three calls to one number give one row with its latest date and a
                    // count raised twice. A null number makes the TreeMap throw; the catch logs
                    // it, and the list keeps the rows read so far.
                    if (map.containsKey(logInfo.number)) {
                        map.get(logInfo.number).count++;
                    } else {
                        map.put(logInfo.number, logInfo);
                        listItems.add(logInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, and a failure while closing is ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Binds each CallLogInfo to a row, reusing inflated rows through a ViewHolder kept in the
     * view's tag.
     */
    public static class RecordAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private final List<CallLogInfo> listItems;

        public RecordAdapter(Context context, List<CallLogInfo> listItems) {
            mInflater = LayoutInflater.from(context);
            this.listItems = listItems;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public CallLogInfo getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.callog_item_adapter, null);
                holder.type = convertView.findViewById(R.id.imageView1);
                holder.jiantou = convertView.findViewById(R.id.callog_image);
                holder.call_line = convertView.findViewById(R.id.layout_xian);
                holder.name = convertView.findViewById(R.id.nickname);
                holder.number = convertView.findViewById(R.id.phone);
                holder.date = convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CallLogInfo info = listItems.get(position);

            holder.jiantou.setImageResource(R.drawable.callog_jiantou);
            holder.call_line.setImageResource(R.drawable.call_line);
            // Type values follow CallLog.Calls: 1 is incoming and 2 outgoing. Every other type
            // gets the missed icon.
            if ("1".equals(info.type)) {
                holder.type.setImageResource(R.drawable.call_coming);
            } else if ("2".equals(info.type)) {
                holder.type.setImageResource(R.drawable.call_ougoing);
            } else {
                holder.type.setImageResource(R.drawable.call_missing);
            }

            holder.name.setText(info.name);
            // The count is shown after the number, for example "13800000000 (3)".
            holder.number.setText(info.number + " (" + info.count + ")");
            try {
                // The stored date is milliseconds as text. If it is null or not numeric, parsing
                // fails and the raw string is shown instead.
                holder.date.setText(DateUtil.getTime(Long.valueOf(info.date)));
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.date.setText(info.date);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView type;
            public ImageView jiantou;
            public ImageView call_line;
            public TextView name;
            public TextView number;
            public TextView date;
            public TextView duration;
        }

    }

    @Override
    public void onBackPressed() {
        // Starting the home activity in a new task moves the user away while this activity stays
        // alive. The default back handling runs only if no home activity resolves.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

}
