/*
 * Shows one on-boarding page: a background image, an icon, a title and a description. All four
 * come from resource ids passed in the fragment's arguments. newBundle builds those arguments with
 * the same four keys that initData reads back. The views are filled after ButterKnife injection in
 * onCreateView.
 */
package com.peldebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.tripple.R;

public class OnBoardingPageFragment extends Fragment {

	/** Views */
	@InjectView(R.id.onboarding_bg) protected ImageView imgBg;
	@InjectView(R.id.onboarding_icon) protected ImageView imgIcon;
	@InjectView(R.id.onboarding_title) protected TextView tvTitle;
	@InjectView(R.id.onboarding_description) protected TextView tvDesc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
		// Injection must come before initData, because initData writes into the injected view
		// fields.
		ButterKnife.inject(this, rootView);
		initData();
		return rootView;
	}
	
	/**
	 * The keys here must stay identical to the ones read in initData. A mismatch silently reads 0.
	 */
	public static Bundle newBundle(int bgId, int iconId, int strTitleId, int strDescId) {
		Bundle bundle = new Bundle();
		bundle.putInt("BG_ID", bgId);
		bundle.putInt("ICON_ID", iconId);
		bundle.putInt("TITLE_ID", strTitleId);
		bundle.putInt("DESC_ID", strDescId);
		return bundle;
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		// Without arguments the views keep whatever the layout gives them.
		if (bundle != null) {
			imgBg.setImageResource(bundle.getInt("BG_ID"));
			imgIcon.setImageResource(bundle.getInt("ICON_ID"));
			tvTitle.setText(bundle.getInt("TITLE_ID"));
			tvDesc.setText(bundle.getInt("DESC_ID"));
		}
	}
	
}
