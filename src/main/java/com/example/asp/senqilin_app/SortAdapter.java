package com.example.asp.senqilin_app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the contact list: the letter as a header above the first contact of each letter, the
 * name, and a check box in check-box mode. The checked state lives in a static map keyed by list
 * position, reset to false for every position whenever an adapter is made.
 */
public class SortAdapter extends BaseAdapter {
    private static HashMap<Integer, Boolean> isSelected;
    private List<SortModel> list;
    private Context mContext;
    private boolean withCheckBoxes;

    public SortAdapter(Context mContext, List<SortModel> list, boolean withCheckBoxes) {
        this.mContext = mContext;
        this.list = list;
        this.withCheckBoxes = withCheckBoxes;
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /** Shows a new (filtered) list. */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first position whose sort letter is the given one, or -1 when there is none. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        String letter = model.getSortLetters();
        if (position == getPositionForSection(letter.charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(letter);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(model.getName());
        holder.item_cb.setVisibility(withCheckBoxes ? View.VISIBLE : View.GONE);
        holder.item_cb.setChecked(isSelected.get(position));
        return convertView;
    }

    public static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        public CheckBox item_cb;
    }
}
