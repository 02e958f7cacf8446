/*
 * Backs the ringtone list with two parallel lists, titles for display and URIs for items, plus one
 * selected URI whose row shows a checked radio button. changeList replaces both lists by reference
 * without notifying, so callers must call notifyDataSetChanged or attach the adapter afterwards.
 */
package com.teltario.task.settings;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltario.task.R;

import java.util.List;

class RingtoneAdapter extends BaseAdapter {
    private List<String> mTitleList;
    private List<Uri> mUriList;
    private LayoutInflater mLayoutInflater;
    private Uri mSelectUri;

    /**
     * The lists may start null. getCount and getView read them, so changeList must run before the
     * adapter is attached.
     */
    protected RingtoneAdapter(Activity activity, List<String> titleList,
            List<Uri> uriList) {
        mLayoutInflater = LayoutInflater.from(activity);
        mTitleList = titleList;
        mUriList = uriList;
    }

    protected void setSelectUri(Uri uri) {
        mSelectUri = uri;
    }

    protected Uri getSelectUri() {
        return mSelectUri;
    }

    @Override
    public int getCount() {
        return mTitleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUriList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingtoneViewHolder holder = null;
        // Recycled rows reuse the holder kept in the tag instead of calling findViewById again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.ringtone_item, parent, false);
            holder = new RingtoneViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.ringtone_title);
            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.ringtone_radio_button);
            convertView.setTag(holder);
        } else {
            holder = (RingtoneViewHolder) convertView.getTag();
        }

        holder.textView.setText(mTitleList.get(position));
        // Selection is matched with URI equals, so it carries across tab switches and checks any
        // row holding the same URI.
        holder.radioBtn.setChecked(mSelectUri.equals(mUriList.get(position)));

        return convertView;
    }

    public void changeList(List<String> titleList, List<Uri> uriList) {
        mTitleList = titleList;
        mUriList = uriList;
    }
}
