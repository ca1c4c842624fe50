/*
 * Shows trip activities from a catalogue that is fetched once and cached in preferences, as a
 * column of TextViews that is rebuilt from scratch whenever the mode or the selection changes. The
 * selection is a list of activity ids kept in tap order. buildViews combines it with the catalogue
 * to make the items, and onClick edits the selection and restyles only the tapped item. Views that
 * need the catalogue while it is still being fetched register in a shared static list and are
 * rebuilt when the reply arrives, so a view shows nothing until then.
 */
package com.peldebex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldebex.adapter.OnItemClickListener;
import com.peldebex.helper.PreferenceHelper;
import com.peldebex.helper.UiUtils;
import com.peldebex.model.TripActivityModel;
import com.peldebex.request.GetTripActivitiesRequest;
import com.peldebex.tripple.MyVolleySingleton;
import com.peldebex.tripple.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip activities as a column of labels. With a selection limit above 0 it is a picker showing the
 * whole catalogue, where a tap toggles an activity; otherwise it shows only the selected ones.
 */
public class ActivitiesView extends LinearLayout implements View.OnClickListener {
    /** The views that asked for the catalogue while it is fetched; null when no fetch is in flight. */
    private static List<ActivitiesView> sWaiting;

    /**
     * Selected ids in the order they were added; getSelectedActivityIDs returns them in that same
     * order.
     */
    private final List<Integer> mSelectedIds = new ArrayList<Integer>();
    /**
     * A value of 0 or less means display mode, where only selected activities appear and items
     * take no taps.
     */
    private int mSelectedLimit;
    private OnItemClickListener<TripActivityModel> mOnItemClickListener;

    public ActivitiesView(Context context) {
        this(context, null);
    }

    public ActivitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * A limit above 0 turns the view into a picker allowing that many activities.
     */
    public void setSelectedLimit(int selectedLimit) {
        mSelectedLimit = selectedLimit;
        // Rebuilds because the limit decides both which items appear and whether they respond to
        // taps.
        buildViews();
    }

    public void setOnItemClickListener(OnItemClickListener<TripActivityModel> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setSelectedActivities(int[] ids) {
        // A null array just clears the selection; ids that are not in the catalogue are kept but
        // draw no item, because buildViews walks the catalogue.
        mSelectedIds.clear();
        if (ids != null) {
            for (int id : ids) {
                mSelectedIds.add(id);
            }
        }
        buildViews();
    }

    public int[] getSelectedActivityIDs() {
        int[] ids = new int[mSelectedIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mSelectedIds.get(i);
        }
        return ids;
    }

    public void clearData() {
        mSelectedIds.clear();
        buildViews();
    }

    /**
     * True when at least one activity is selected; otherwise prompts for one.
     */
    public boolean isDataAvailable() {
        if (mSelectedIds.isEmpty()) {
            UiUtils.makeShortToast(getContext(), R.string.choose_activity);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every clickable item carries its TripActivityModel as its tag, set in buildViews.
        TripActivityModel activity = (TripActivityModel) v.getTag();
        Integer id = activity.getId();
        // Toggles the tapped activity: a selected id is removed, and an unselected one is added
        // only while below the limit. With a limit of 2 and {3, 5} selected, a tap on 7 changes
        // nothing and tells no listener, while a tap on 3 leaves {5}.
        if (mSelectedIds.contains(id)) {
            // id is a boxed Integer, so this removes that value rather than the element at that
            // index.
            mSelectedIds.remove(id);
        } else if (mSelectedIds.size() < mSelectedLimit) {
            mSelectedIds.add(id);
        } else {
            return;
        }
        // Only the tapped item is restyled; the column is not rebuilt.
        updateItem((TextView) v, mSelectedIds.contains(id));
        if (mOnItemClickListener != null) {
            // The position is the item's child index, which in picker mode follows the catalogue
            // order.
            mOnItemClickListener.onItemClick(v, activity, indexOfChild(v));
        }
    }

    private void buildViews() {
        List<TripActivityModel> activities = getActivities();
        // Old items are removed before the null check, so a view without a catalogue is left empty
        // rather than showing stale items.
        removeAllViews();
        if (activities == null) {
            return;
        }
        // With a padding of 16 px, items get 16 px on each side, 8 px at the top and bottom, and
        // an 8 px gap below.
        int padding = getResources().getDimensionPixelSize(R.dimen.activities_view_item_padding);
        for (TripActivityModel activity : activities) {
            boolean selected = mSelectedIds.contains(activity.getId());
            // In picker mode every activity gets an item; otherwise only the selected ones do.
            if (mSelectedLimit > 0 || selected) {
                TextView item = new TextView(getContext());
                item.setText(activity.getName());
                item.setTag(activity);
                item.setPadding(padding, padding / 2, padding, padding / 2);
                if (mSelectedLimit > 0) {
                    // Display-mode items get no click listener, so onClick only ever runs in
                    // picker mode.
                    item.setOnClickListener(this);
                }
                updateItem(item, selected);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin = padding / 2;
                addView(item, params);
            }
        }
    }

    private void updateItem(TextView item, boolean selected) {
        item.setSelected(selected);
        item.setBackgroundColor(getResources().getColor(selected
                ? R.color.activities_view_selected_bg : R.color.activities_view_normal_bg));
        item.setTextColor(getResources().getColor(selected
                ? R.color.activities_view_selected_text : R.color.activities_view_normal_text));
    }

    /**
     * The catalogue stored by GetTripActivitiesRequest; fetched once when nothing is stored yet, and
     * every view that asked meanwhile is filled when it arrives.
     */
    private List<TripActivityModel> getActivities() {
        // A fetch is started only when nothing is stored and no other view already has one in
        // flight.
        if (TextUtils.isEmpty(PreferenceHelper.getTripActivities())) {
            // The waiting list is created only when the queueing call returns true; otherwise
            // sWaiting stays null and this view is not registered.
            if (sWaiting == null && MyVolleySingleton.addToRequestQueue(getContext(), new GetTripActivitiesRequest(getContext(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Views that were waiting stay empty. The next getActivities call that
                            // finds nothing stored starts a new fetch.
                            sWaiting = null;
                        }
                    }, new Response.Listener<List<TripActivityModel>>() {
                        @Override
                        public void onResponse(List<TripActivityModel> response) {
                            // Fills the views still waiting, if any.
                            if (sWaiting != null) {
                                for (ActivitiesView view : sWaiting) {
                                    view.buildViews();
                                }
                            }
                            // Cleared only after the loop. A rebuilt view that still finds nothing
                            // stored sees sWaiting set and already holding it, so it neither
                            // queues another fetch nor changes the list being iterated.
                            sWaiting = null;
                        }
                    }))) {
                sWaiting = new ArrayList<ActivitiesView>();
            }
            // Registers each view once, whether it started the fetch or joined one already in
            // flight.
            if (sWaiting != null && !sWaiting.contains(this)) {
                sWaiting.add(this);
            }
        }
        // Read again rather than reused, since the reply may be stored by now; empty data gives
        // null, which buildViews treats as nothing to show.
        String data = PreferenceHelper.getTripActivities();
        return TextUtils.isEmpty(data) ? null : GetTripActivitiesRequest.parseData(data);
    }
}
