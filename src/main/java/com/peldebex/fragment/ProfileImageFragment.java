/*
 * Shows one profile image inside the profile carousel. newInstance stores the image URL in the
 * arguments, and onCreateView downloads it with a Volley ImageRequest. On success the bitmap is
 * shown and the placeholder hidden. On an error, or when no URL was given, only the placeholder is
 * shown.
 */
package com.peldebex.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;

public class ProfileImageFragment extends Fragment {

	private ImageView ivProfileImage;
	private ImageView ivPlaceHolder;
	/**
	 * Argument key shared by newInstance and onCreateView.
	 */
	private static String IMAGE_URL = "image_url";

	public static ProfileImageFragment newInstance(String mImageURL) {
		ProfileImageFragment fragmentFirst = new ProfileImageFragment();
		// A null URL leaves the fragment without arguments, which sends onCreateView to the
		// placeholder branch.
		if (mImageURL != null) {
			Bundle args = new Bundle();
			args.putString(IMAGE_URL, mImageURL);
			fragmentFirst.setArguments(args);
		}
		return fragmentFirst;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_profile_image, container, false);

		ivProfileImage = (ImageView) view.findViewById(R.id.img_profile_image);
		ivPlaceHolder = (ImageView) view.findViewById(R.id.iv_profile_image_place_holder);
		// The returned image loader is not used; the download below goes through an ImageRequest
		// instead.
		MyVolleySingleton.getInstance(getActivity()).getImageLoader();

		if (getArguments() != null) {
			String imageUrl = getArguments().getString(IMAGE_URL);
			// Width and height limits of 0 mean the bitmap is decoded without scaling down. Both
			// callbacks swap which of the two image views is visible.
			ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					ivProfileImage.setImageBitmap(bitmap);
					ivProfileImage.setVisibility(View.VISIBLE);
					ivPlaceHolder.setVisibility(View.INVISIBLE);
				}
			}, 0, /* no maxWidth */
					0, /* no maxHeight */
					null, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ivPlaceHolder.setVisibility(View.VISIBLE);
							ivProfileImage.setVisibility(View.INVISIBLE);
						}
					});

			// The request is queued through the shared singleton queue, and the callbacks fire
			// once it completes.
			MyVolleySingleton.addToRequestQueue(getActivity(), request);
		} else {
			ivPlaceHolder.setVisibility(View.VISIBLE);
			ivProfileImage.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
