/*
 * The drawable id travels in the fragment's arguments, so instances must be created through
 * newInstance. onCreateView reads the id back and builds the ImageView in code, without a layout
 * file.
 */
package com.peldebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One tutorial page: a single image filling the page over a transparent background.
 */
public class TutorialOverlayItemFragment extends Fragment {
    private static final String DRAWABLE_RES_ID = "drawable_res_id";

    /**
     * Arguments survive when the system recreates the fragment, which constructor parameters would
     * not.
     */
    public static TutorialOverlayItemFragment newInstance(int drawableResId) {
        TutorialOverlayItemFragment f = new TutorialOverlayItemFragment();
        Bundle args = new Bundle();
        args.putInt(DRAWABLE_RES_ID, drawableResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to the page along both axes, so its aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(getArguments().getInt(DRAWABLE_RES_ID));
        return imageView;
    }
}
