/*
 * Shows a search results bar with up and down arrows and a result counter, forwarding arrow taps
 * to the hosting activity through SearchResultsBarCallbacks. setSearchResultsCounterAndVisibility
 * shows or hides both this fragment and the activity's bar holder view depending on whether search
 * text is present.
 */
package com.zalvidor.messaging.ui.thread;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.messaging.R;

import roboguice.fragment.provided.RoboFragment;

public class SearchResultsBarFragment extends RoboFragment {

	public interface SearchResultsBarCallbacks {

		public void onSearchResultsNavigationUp();

		public void onSearchResultsNavigationDown();
	}

	private SearchResultsBarCallbacks mSearchResultsBarCallbacks;
	private TextView searchResultsCounter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The host activity must implement SearchResultsBarCallbacks; otherwise view creation
		// fails with ClassCastException.
		if (getActivity() instanceof SearchResultsBarCallbacks) {
			mSearchResultsBarCallbacks = (SearchResultsBarCallbacks) getActivity();
		} else {
			throw new ClassCastException(
					"Activity must be instance of SearchResultsBarCallbacks");
		}
		View view = inflater.inflate(R.layout.search_results_bar, container,
				false);
		ImageView navigationUp = (ImageView) view
				.findViewById(R.id.search_results_navigation_up);
		ImageView navigationDown = (ImageView) view
				.findViewById(R.id.search_results_navigation_down);
		searchResultsCounter = (TextView) view
				.findViewById(R.id.search_results_counter);
		navigationUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchResultsBarCallbacks.onSearchResultsNavigationUp();
			}
		});
		navigationDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchResultsBarCallbacks.onSearchResultsNavigationDown();
			}
		});

		return view;
	}

	/**
	 * Relies on onCreateView having run, since it writes to the counter view set there. Null or
	 * empty search text hides the bar; otherwise the counter uses the singular string only for
	 * exactly one result, so 1 gives "1 " plus the result string, while 0 or 3 use the plural
	 * results string.
	 */
	public void setSearchResultsCounterAndVisibility(String searchedText,
			int searchResultsAmount) {
		if (!TextUtils.isEmpty(searchedText)) {
			getFragmentManager().beginTransaction().show(this).commit();
			getActivity().findViewById(R.id.search_results_bar_holder)
					.setVisibility(View.VISIBLE);
			if (searchResultsAmount == 1) {
				searchResultsCounter.setText(searchResultsAmount + " "
						+ getResources().getString(R.string.result));
			} else {
				searchResultsCounter.setText(searchResultsAmount + " "
						+ getResources().getString(R.string.results));
			}
		} else {
			getFragmentManager().beginTransaction().hide(this).commit();
			getActivity().findViewById(R.id.search_results_bar_holder)
					.setVisibility(View.GONE);
		}
	}
}
