/*
 * Opening a screen takes two steps. newFragmentActivityIntent packs the fragment class name, a
 * request code, a Parcelable, string params and two animation ids into extras. onCreate then
 * instantiates that class with the whole extras bundle as its arguments. Back presses are offered
 * first to a BaseFragment, which keeps the activity open by returning false.
 */
package com.peldebex.tripple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.peldebex.fragment.BaseFragment;
import com.peldebex.helper.UiHelper;

import java.util.HashMap;

/**
 * Hosts one fragment, named in the intent, with the intent extras as its arguments.
 */
public class SubFragmentActivity extends BaseActivity {

    public static Intent newFragmentActivityIntent(Activity from, Class clazz, int requestCode, Parcelable data, HashMap<String, String> params, int animStopIn, int animStopOut) {
        Intent intent = new Intent(from, SubFragmentActivity.class);
        // Stores the class name because Fragment.instantiate rebuilds the fragment by reflection,
        // so the class needs a public no-argument constructor.
        intent.putExtra(UiHelper.ACTIVITY_FRAGMENT_CLASS, clazz.getName());
        intent.putExtra(UiHelper.REQUEST_CODE, requestCode);
        intent.putExtra(UiHelper.DATA_BUNDLE, data);
        intent.putExtra(UiHelper.FRAGMENT_PARAMS, params);
        intent.putExtra(UiHelper.ACTIVITY_ANIM_STOP_IN, animStopIn);
        intent.putExtra(UiHelper.ACTIVITY_ANIM_STOP_OUT, animStopOut);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_fragment);
        initCustomActionBar();
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, extras.getString(UiHelper.ACTIVITY_FRAGMENT_CLASS), extras);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_sub_fragment_content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_sub_fragment_content);
        // A fragment that is not a BaseFragment never blocks Back.
        if (!(fragment instanceof BaseFragment) || ((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
