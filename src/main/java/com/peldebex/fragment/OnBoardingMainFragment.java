/*
 * Shows the fixed onboarding main layout and nothing else, with no state, listeners or arguments;
 * the inflated view is not attached to the container here.
 */
package com.peldebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldebex.tripple.R;

public class OnBoardingMainFragment extends Fragment {
	
	public OnBoardingMainFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_onboarding_main, container, false);
	};
}
