/*
 * Shows one number's call history as a list. Each row is reused when possible, and its two text
 * views get the call type as a Chinese label and the formatted date.
 */
package com.bralevo.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.data.bean.PersonInfo;
import com.bralevo.util.DateUtil;

import java.util.List;

/** The calls of one number: their type and date. */
public class ContactAdapter extends BaseAdapter {
    private final List<PersonInfo> list;
    private final Context context;

    public ContactAdapter(List<PersonInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PersonInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since a PersonInfo has no key of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is none to reuse. With attachToRoot false, the
        // parent only supplies layout parameters.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_detail_item, parent, false);
        }
        PersonInfo info = list.get(position);
        // Types as in CallogTabActivity: "1" incoming, "2" outgoing, any other missed.
        String type = "1".equals(info.type) ? "呼入" : "2".equals(info.type) ? "呼出" : "未接";
        ((TextView) convertView.findViewById(R.id.contact_detailItem_phone)).setText(type);
        String date;
        // info.date should hold epoch milliseconds as text. A value that is not a number, such as
        // "" or null, makes Long.valueOf throw, and the raw string is shown instead.
        try {
            date = DateUtil.getTime(Long.valueOf(info.date));
        } catch (Exception e) {
            date = info.date;
        }
        ((TextView) convertView.findViewById(R.id.contact_detailItem_name)).setText(date);
        return convertView;
    }
}
