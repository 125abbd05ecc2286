/*
 * Array adapter that shows each FilterItem, a name, icon and CONTACTS or GROUPS type, as one row
 * of the filter_item layout. getView reuses the recycled row view when there is one and inflates
 * the layout otherwise, then setViews binds that position's name and icon into it. The type is not
 * shown; it is read by whoever handles clicks.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.messaging.R;

import java.util.List;

/**
 * Adapter for the list of filter items
 */
public class FiltersListAdapter extends ArrayAdapter<FiltersListAdapter.FilterItem> {

	public static class FilterItem {
		/**
		 * Tells click handlers which contact category a row selects.
		 */
		public static enum Type {
			CONTACTS, GROUPS
		}

		private String mFilterName;
		private Drawable mIcon;
		private Type mType;

		public FilterItem(String filterName, Drawable icon, Type type) {
			mFilterName = filterName;
			mIcon = icon;
			mType = type;
		}

		public void setIcon(Drawable icon) {
			mIcon = icon;
		}

		public Drawable getIcon() {
			return mIcon;
		}

		public void setFilterName(String filterName) {
			mFilterName = filterName;
		}

		public String getFilterName() {
			return mFilterName;
		}

		public void setType(Type type) {
			mType = type;
		}

		public Type getType() {
			return mType;
		}
	}

	public FiltersListAdapter(Context context, int textViewResourceId, List<FilterItem> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when there is no recycled view; a reused view still gets rebound below, so
		// stale text or icons never remain.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.filter_item, null);
		}

		FilterItem filterItem = getItem(position);
		setViews(filterItem, v);

		return v;
	}

	/**
	 * Both ids must exist in the row layout, or the lookups return null and the setters fail.
	 */
	private void setViews(FilterItem filterItem, View view) {
		TextView filterName = (TextView) view.findViewById(R.id.filter_item_name);
		ImageView filterIcon = (ImageView) view.findViewById(R.id.filter_item_icon);

		filterName.setText(filterItem.getFilterName());
		filterIcon.setImageDrawable(filterItem.getIcon());
	}
}
