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

/**
 * Item IDs are list positions, and rows are matched to the ZENFAMILY entry by title resource.
 */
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

	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return (long) i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		OverflowMenu overflowmenu = (OverflowMenu) getItem(i);
		View v1;
		if (view == null)
			v1 = mInflater.inflate(R.layout.popup_menu_item_layout, viewgroup,
					false);
		else
			v1 = view;
		int j = overflowmenu.getTitleResId();
		android.widget.TextView textview = (android.widget.TextView) v1
				.findViewById(R.id.title);
		textview.setText(j);
		android.widget.ImageView imageview = (android.widget.ImageView) v1
				.findViewById(R.id.new_badge);
		// For the ZENFAMILY title, the update icon takes priority over feature highlighting. All
		// other rows, and ZENFAMILY with no update pending, show the badge only when highlighted.
		if (j == OverflowMenu.ZENFAMILY.getTitleResId() && zenUpdateAvailable) {
			imageview.setImageResource(ZenUiFamily.getUpdateIconResource());
			imageview.setVisibility(0);
		} else {
			boolean flag = FeatureHighlightManager.isMenuHighlighted(mContext,
					overflowmenu.getName());
			android.widget.ImageView imageview1 = imageview;
			// 8 is View.GONE and 0 is View.VISIBLE.
			int k = 8;
			if (flag)
				k = 0;
			imageview1.setVisibility(k);
		}
		return v1;
	}

	/**
	 * Only rows bound after this call are affected, because nothing here notifies the list.
	 */
	public final void setZenUpdateAvailable(boolean flag) {
		zenUpdateAvailable = flag;
	}
}
