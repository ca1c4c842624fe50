/*
 * Shows a start and an end date as text in two labels inflated from a fixed layout; setTime fills
 * them with caller-formatted strings and clearTime blanks both.
 */
package com.peldebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldebex.tripple.R;

public class MingleDiscoverTimeView extends RelativeLayout {

    public MingleDiscoverTimeView(Context context) {
        super(context);
    }

    public MingleDiscoverTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated layout is attached to this view, so the two date labels that setTime and
        // clearTime look up by id become its children.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_mingle_discover_time, this);
    }

    public MingleDiscoverTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_mingle_discover_time, this);
    }

    /**
     * Looks the labels up on each call rather than caching them; the strings are shown exactly as
     * given, with no formatting here.
     */
    public void setTime(String startDate, String endDate) {
        TextView tvCurrentStartDate = (TextView) findViewById(R.id.tv_mingle_current_start_date);
        TextView tvCurrentEndDate = (TextView) findViewById(R.id.tv_mingle_current_end_date);

        tvCurrentStartDate.setText(startDate);
        tvCurrentEndDate.setText(endDate);
    }

    public void clearTime() {
        TextView tvCurrentStartDate = (TextView) findViewById(R.id.tv_mingle_current_start_date);
        TextView tvCurrentEndDate = (TextView) findViewById(R.id.tv_mingle_current_end_date);

        tvCurrentStartDate.setText("");
        tvCurrentEndDate.setText("");
    }
}
