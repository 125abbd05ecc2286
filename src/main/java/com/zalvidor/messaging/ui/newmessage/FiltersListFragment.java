/*
 * List fragment offering two category filters, individual contacts and provisioned groups, backed
 * by FiltersListAdapter. Once the activity is created it builds the items, sets the adapter and
 * casts the host activity to FilterChangeListener; a row click reads the clicked item's type and
 * calls the matching listener method. The host must implement FilterChangeListener, or the cast
 * fails in onActivityCreated.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.newmessage.FiltersListAdapter.FilterItem;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.provided.RoboListFragment;

/**
 * Fragment that provides the category filter list
 */
public class FiltersListFragment extends RoboListFragment {
	
	/**
	 * Set only in onActivityCreated; clicks rely on it being set by then.
	 */
	private FilterChangeListener mFilterChangeListener;

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		ListAdapter adapter = new FiltersListAdapter(getActivity(),
				R.layout.filter_item, getItems());
		setListAdapter(adapter);
		mFilterChangeListener = (FilterChangeListener) getActivity();
	}
	
	public interface FilterChangeListener {
		public void changeToIndividualContactsFilter();
		public void changeToProvisionedGroupsFilter();
	}

	private List<FilterItem> getItems() {
		// Order fixes the rows: individual contacts first, then provisioned groups.
		List<FilterItem> items = new ArrayList<FilterItem>();

		items.add(new FilterItem(getString(R.string.filter_individual_contacts), getResources()
				.getDrawable(R.drawable.ic_comm_person), FilterItem.Type.CONTACTS));
		items.add(new FilterItem(getString(R.string.filter_provisioned_groups), getResources()
				.getDrawable(R.drawable.ic_comm_group), FilterItem.Type.GROUPS));

		return items;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Only the item's type decides the action, not its position or label.
		FilterItem.Type filterType = ((FilterItem) listView.getItemAtPosition(position)).getType();

		if (filterType == FilterItem.Type.CONTACTS) {
			changeToIndividualContactsFilter();
		} else if (filterType == FilterItem.Type.GROUPS) {
			changeToProvisionedGroupsFilter();
		}
	}

	private void changeToIndividualContactsFilter() {
		mFilterChangeListener.changeToIndividualContactsFilter();
	}

	private void changeToProvisionedGroupsFilter() {
		mFilterChangeListener.changeToProvisionedGroupsFilter();
	}

}
