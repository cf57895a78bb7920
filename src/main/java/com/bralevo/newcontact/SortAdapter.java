/*
 * Keeps two lists. all is the full list set by updateListView, and shown is what the rows display.
 * getFilter searches all and swaps shown for the matches. The count, items, rows and section
 * lookup all read shown, so after filtering, positions refer to the filtered list. The list given
 * to updateListView is held, not copied.
 */
package com.bralevo.newcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.data.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/** The sorted contacts under their letters; the filter keeps those whose name or a number holds the text. */
public class SortAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private List<ContactInfo> all = new ArrayList<ContactInfo>();
    /**
     * shown starts as the same empty list as all, so an adapter without data shows no rows.
     */
    private List<ContactInfo> shown = all;

    public SortAdapter(Context context) {
        this.context = context;
    }

    public void updateListView(List<ContactInfo> list) {
        all = list;
        // Setting shown as well drops any earlier filter result, so a new list always appears
        // unfiltered.
        shown = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first position under the letter, or -1 when no contact has it. */
    public int getPositionForSection(int section) {
        // Linear scan that compares section with the first char of sortLetters. For example, 'B'
        // (66) finds the first contact filed under "B". Contacts with null sortLetters are
        // skipped.
        for (int i = 0; i < shown.size(); i++) {
            String letter = shown.get(i).sortLetters;
            if (letter != null && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
        }
        ContactInfo info = shown.get(position);
        TextView catalog = convertView.findViewById(R.id.catalog);
        // The letter heads the first contact of its section only.
        boolean first = info.sortLetters != null && getPositionForSection(info.sortLetters.charAt(0)) == position;
        // Example: if the shown letters are A, A, B, the lookup for row 1 returns 0, so its header
        // hides, and the lookup for row 2 returns 2, so its header shows. Each row scans from the
        // start, so the work grows with the list length.
        catalog.setVisibility(first ? View.VISIBLE : View.GONE);
        catalog.setText(info.sortLetters);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(info.name);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs on the Filter's worker thread. An empty or blank constraint matches
                // every contact, which brings back the full list.
                String key = constraint == null ? "" : constraint.toString().trim();
                List<ContactInfo> found = new ArrayList<ContactInfo>();
                for (ContactInfo info : all) {
                    // The name test is a case-sensitive substring match. Numbers are checked only
                    // while there is no match, and the check stops at the first number that holds
                    // the key; for example, "138" matches "13800000000".
                    boolean match = key.isEmpty() || (info.name != null && info.name.contains(key));
                    for (int i = 0; !match && info.numberList != null && i < info.numberList.size(); i++) {
                        match = info.numberList.get(i).contains(key);
                    }
                    if (match) {
                        found.add(info);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread. Only shown is replaced, and all stays as
                // updateListView set it, so the next filter searches the full list again.
                shown = (List<ContactInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
