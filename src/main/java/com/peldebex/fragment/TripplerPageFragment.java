/*
 * Displays one matched trippler as a page: the avatar, the first name and a "position/total"
 * label. newInstance stores the trippler, position and total in the arguments, onCreate reads them
 * back and onCreateView binds them. A tap opens the trippler's profile.
 */
package com.peldebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.peldebex.helper.UiHelper;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomTextView;

public class TripplerPageFragment extends Fragment {
	/**
	 * Argument keys shared by newInstance and onCreateView.
	 */
	private final static String TRIPPLER_TRIPPLER_KEY = "TRIPPLER";
	private final static String TRIPPLER_POSITION_KEY = "TRIPPLER_POSITION";
	private final static String TRIPPLER_TOTAL_KEY = "TRIPPLER_TOTAL";

	private Bundle bundle;

	// convert constructor to static factory
	public static TripplerPageFragment newInstance(UserProfileShort trippler,
			int position, int totalOfTrippler) {
		TripplerPageFragment tripplerPageFragment = new TripplerPageFragment();

		// send arguments in a bundle
		Bundle bundle = new Bundle();
		bundle.putParcelable(TRIPPLER_TRIPPLER_KEY, trippler);
		bundle.putInt(TRIPPLER_POSITION_KEY, position);
		bundle.putInt(TRIPPLER_TOTAL_KEY, totalOfTrippler);
		tripplerPageFragment.setArguments(bundle);

		return tripplerPageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached for onCreateView, which reads it without a null check. The fragment therefore has
		// to be created through newInstance.
		bundle = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// inflate the trippler item layout
		View layout = inflater.inflate(R.layout.layout_matched_trippler_item,
				container, false);

		// get data from bundle
		final UserProfileShort trippler = bundle
				.getParcelable(TRIPPLER_TRIPPLER_KEY);

		// bind data to view
		NetworkImageView nivImage = (NetworkImageView) layout
				.findViewById(R.id.niv_trippler_avatar);
		nivImage.setImageUrl(trippler.getProfileImage(), MyVolleySingleton
				.getInstance(nivImage.getContext()).getImageLoader());

		CustomTextView tvName = (CustomTextView) layout
				.findViewById(R.id.tv_trippler_name);
		tvName.setText(trippler.getFirstName());

		CustomTextView tvOrder = (CustomTextView) layout
				.findViewById(R.id.tv_trippler_order);
		// Shows the numbers as passed: position 2 and total 5 give "2/5", with no offset added.
		tvOrder.setText(String.valueOf(bundle.getInt(TRIPPLER_POSITION_KEY))
				+ "/" + String.valueOf(bundle.getInt(TRIPPLER_TOTAL_KEY)));

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// The host activity must implement UiHelper.FragmentActivityCoordinator, or this
				// cast throws ClassCastException. Request code 1 is passed with the trippler.
				UiHelper.startProfileFragmentActivity(
						(UiHelper.FragmentActivityCoordinator) getActivity(),
						1, trippler);
			}
		});

		return layout;
	}
}
