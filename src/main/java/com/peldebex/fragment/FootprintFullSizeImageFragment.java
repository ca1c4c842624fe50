/*
 * Displays one footprint photo full screen on a black action bar with a white close button. It
 * takes the image URL from a parameter map in the fragment arguments, strips the cropped marker
 * from it and loads the result through the shared Volley image loader. The close button finishes
 * the hosting activity.
 */
package com.peldebex.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.android.volley.toolbox.NetworkImageView;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;

import java.util.HashMap;

public class FootprintFullSizeImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Map key under which callers such as FootprintDetailFragment pass the image URL.
     */
    public static final String  FOOTPRINT_FULL_IMAGE_URL = "url";

    @InjectView(R.id.iv_footprint_full_image)
    protected NetworkImageView  ivFullImage;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // @formatter:off
        getParentCustomActionBar()
            .reset()
            .setBackgroundAndTitleColor(getResources().getColor(android.R.color.black), Color.WHITE)
            .setImageActionRight(R.drawable.ico_nav_close_white_selector, this);
        // @formatter:on

        setContentView(inflater.inflate(R.layout.fragment_footprint_full_image, container, false));
        initView();
        return getContentView();
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // Without arguments nothing is loaded. With arguments, the parameter map is required, and
        // its absence throws.
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> params = (HashMap<String, String>) bundle.getSerializable("FRAGMENT_PARAMS");
            if (params == null) throw new IllegalStateException("User's Info must be included!");

            // Load the full-size image instead of the cropped one
            String url = params.get(FOOTPRINT_FULL_IMAGE_URL).replace("_cropped", "");
            ivFullImage.setImageUrl(url, MyVolleySingleton.getInstance(getActivity()).getImageLoader());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The close icon is the only handled click, and it finishes the activity rather than
        // popping the fragment.
        case R.id.iv_right_actionbar:
            getActivity().finish();
            break;
        }
    }
}
