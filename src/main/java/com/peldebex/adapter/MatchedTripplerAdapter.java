/*
 * Pages through matched users, building one fragment per user from the list given at construction.
 */
package com.peldebex.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.peldebex.fragment.TripplerPageFragment;
import com.peldebex.model.UserProfileShort;

import java.util.ArrayList;

public class MatchedTripplerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<UserProfileShort> mTripplers;

	public MatchedTripplerAdapter(FragmentManager fragmentManager,
			ArrayList<UserProfileShort> tripplerIds) {
		super(fragmentManager);
		mTripplers = tripplerIds;
	}

	@Override
	public Fragment getItem(int position) {
		// Passes a 1-based page number and the total, e.g. position 0 of 4 users gives page 1 of
		// 4.
		return TripplerPageFragment.newInstance(mTripplers.get(position),
				position + 1, mTripplers.size());
	}

	@Override
	public int getCount() {
		return mTripplers.size();
	}

	/**
	 * Left empty, so saved page state is not restored.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

}
