/*
 * Lets the user pick a city from a searchable list of locations and returns it to the calling
 * activity. Locations are cached in TrippleApplication. On each resume, loadData either shows the
 * cached list at once and refreshes it quietly, or, if the cache is empty, shows a loading dialog
 * until GetLocationsRequest answers. onResponse replaces the cache and redraws the adapter.
 * Tapping a city finishes the activity with the chosen item.
 */
package com.peldebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.peldebex.adapter.CitiesAdapter;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.UiUtils;
import com.peldebex.helper.Utils;
import com.peldebex.model.LocationsResponse;
import com.peldebex.request.GetLocationsRequest;
import com.peldebex.tripple.BaseActivity;
import com.peldebex.tripple.R;
import com.peldebex.tripple.TrippleApplication;

public class SelectCityFragment extends BaseSearchFragment implements OnItemClickListener,
		Response.Listener<LocationsResponse> {

	private CitiesAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		((BaseActivity) getActivity()).initCustomActionBar().setTitle(R.string.select_city_title)
				.setImageActionLeft(R.drawable.ico_arrow_left_black_selector, (BaseActivity) getActivity());
		setContentView(inflater.inflate(R.layout.fragment_search, container, false) );
		initView();
		return getContentView();
	}

	@Override
	protected void initView() {
		super.initView();
		mAdapter = new CitiesAdapter(this);
		// Stores the adapter's filter in the inherited mFilter field, so that searching filters
		// this adapter's list.
		mFilter = mAdapter.getFilter();
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen refreshes the list again.
		loadData();
	}

	private void loadData() {
		if (Utils.isEmpty(TrippleApplication.getLocations())) {
			boolean isLoading = addToVolleyRequestQueue(new GetLocationsRequest(getActivity(), this, this));
			if (isLoading) {
				showLoadingDialog();
			}
		} else {
			notifyDataChanged();
			// The cached list is already shown, so this refresh runs with no loading dialog. Its
			// response overwrites the cache and redraws the list.
			addToVolleyRequestQueue(new GetLocationsRequest(getActivity(), this, this));
		}
	}

	private void notifyDataChanged() {
		mAdapter.setModelsAndNotify(TrippleApplication.getLocations());
	}

	@Override
	public void onResponse(LocationsResponse locationsResponse) {
		dismissLoadingDialog();
		TrippleApplication.setLocations(locationsResponse.getLocations());
		notifyDataChanged();
	}

	@Override
	public void onItemClick(View view, Object data, int position) {
		UiUtils.hideKeyboard(getActivity(), view);
		// The item comes from the adapter by position, and the data argument is not used.
		finishWithResult(mAdapter.getItem(position));
	}

	private void finishWithResult(Parcelable data) {
		Intent intent = new Intent();
		Bundle fragmentBundle = new Bundle();
		fragmentBundle.putParcelable("DATA_BUNDLE", data);
		intent.putExtras(fragmentBundle);
		// The chosen location is returned under "DATA_BUNDLE" with RESULT_OK, and the hosting
		// activity is closed.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
