/*
 * Binds each OverflowMenu item to a popup row with its title and an optional badge. The row whose
 * title id matches ZENFAMILY shows the update icon while zenUpdateAvailable is set. Every other
 * case shows the badge only when the feature highlight manager marks the item's name.
 */
package com.teltario.task.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltario.task.R;
import com.teltario.task.utility.FeatureHighlightManager;
import com.teltario.updatesdk.ZenUiFamily;

import java.util.ArrayList;

public final class OverflowMenuAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<OverflowMenu> items;
	private boolean zenUpdateAvailable;
	private LayoutInflater mInflater;

	public OverflowMenuAdapter(Context context, ArrayList<OverflowMenu> _items) {
		zenUpdateAvailable = false;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		items = _items;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position is the id, so ids follow list order rather than the items themselves.
	 */
	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		OverflowMenu item = (OverflowMenu) getItem(position);
		View itemView;
		// Recycled rows are reused as they are; the title and badge visibility are rewritten below
		// for every item.
		if (convertView == null)
			itemView = mInflater.inflate(R.layout.popup_menu_item_layout, parent,
					false);
		else
			itemView = convertView;
		int titleResId = item.getTitleResId();
		android.widget.TextView titleView = (android.widget.TextView) itemView
				.findViewById(R.id.title);
		titleView.setText(titleResId);
		android.widget.ImageView badgeView = (android.widget.ImageView) itemView
				.findViewById(R.id.new_badge);
		// Items are matched by title resource id, not by identity.
		if (titleResId == OverflowMenu.ZENFAMILY.getTitleResId() && zenUpdateAvailable) {
			badgeView.setImageResource(ZenUiFamily.getUpdateIconResource());
			badgeView.setVisibility(View.VISIBLE);
		} else {
			boolean highlighted = FeatureHighlightManager.isMenuHighlighted(mContext,
					item.getName());
			int visibility = View.GONE;
			if (highlighted)
				visibility = View.VISIBLE;
			badgeView.setVisibility(visibility);
		}
		return itemView;
	}

	public final void setZenUpdateAvailable(boolean available) {
		zenUpdateAvailable = available;
	}
}
