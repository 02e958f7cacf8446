/*
 * Renders preference headers as rows with an optional icon, a title, an optional summary and a
 * new-feature badge, inflating one row layout and caching its views in a HeaderViewHolder.
 * SettingActivity feeds it headers through setHeaders each time they are rebuilt. The badge
 * depends on the header's fragment arguments: the string stored under NEW_BADGE_KEY is passed to
 * FeatureHighlightManager, which decides whether it shows.
 */
package com.teltario.task.settings;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceActivity.Header;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.FeatureHighlightManager;

import java.util.List;

public class SettingHeaderAdapter extends ArrayAdapter<Header> {
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mInflater;

    public SettingHeaderAdapter(Context context) {
        super(context, 0);
        mContext = context;
        mResources = mContext.getResources();
        mInflater = LayoutInflater.from(context);
    }

    public void setHeaders(List<Header> target) {
        // Clearing first keeps a rebuild from adding a second copy of every header.
        clear();
        addAll(target);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.preference_header_item_with_new_badge,
                    parent, false);
            holder = new HeaderViewHolder();
            holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.title = (TextView) convertView.findViewById(android.R.id.title);
            holder.summary = (TextView) convertView.findViewById(android.R.id.summary);
            holder.newBadge = (ImageView) convertView.findViewById(R.id.new_badge);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Header header = getItem(position);
        // Each optional view is set both visible and gone across its branches, because a recycled
        // row may still carry another header's state. An iconRes of 0 means the header has no
        // icon.
        if (header.iconRes == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(header.iconRes);
        }
        holder.title.setText(header.getTitle(mResources));
        CharSequence summary = header.getSummary(mResources);
        // A null or empty summary hides the summary line; otherwise it is shown with the text.
        if (!TextUtils.isEmpty(summary)) {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summary);
        } else {
            holder.summary.setVisibility(View.GONE);
        }

        // Headers without fragment arguments never show the badge.
        if (header.fragmentArguments != null) {
            boolean isNew = FeatureHighlightManager.isPreferenceHighlighted(mContext,
                    header.fragmentArguments.getString(SettingActivity.NEW_BADGE_KEY));
            holder.newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
        return convertView;
    }
}
