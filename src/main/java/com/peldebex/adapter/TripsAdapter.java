/*
 * Supplies the rows and sticky section headers for a list of trips. It keeps the shown trips in a
 * list that skips duplicates, sorted by end date. In my-trips mode it also regroups them so
 * planning trips come before the rest. After each change, section start positions and header names
 * are rebuilt from runs of equal header names, and the section lookups read those. A second
 * reference holds the full set for searches: the filter reads it through getTotalModels and
 * replaces the shown rows through notifyDataSetChanged(List).
 */
package com.peldebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peldebex.helper.BaseFilter;
import com.peldebex.helper.UiHelper;
import com.peldebex.helper.Utils;
import com.peldebex.model.Trip;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.FlightTimeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TripsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, Filterable, BaseFilter.IBaseFilter<Trip> {
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Trips currently shown, in display order; every position-based method indexes into it, and
     * clear() and the my-trips regrouping replace it with a new instance rather than changing it
     * in place.
     */
    private UniqueTripList mModels;
    /**
     * Ascending start position of each section within mModels; empty after clear(), and null when
     * a rebuild finds no trips.
     */
    private int[] mSectionIndices;
    private String[] mSectionStrings;
    private IOnItemListClickListener callback;
    private BaseFilter<Trip> mFilter;
    /**
     * Full trip set for filtering; null until updateTripList is called with true or addNewTrip
     * runs, and it may be the very same object as mModels.
     */
    private UniqueTripList mOriginalModels;
    /**
     * When true, rows can show the yes/no layout and trips are regrouped planning-first.
     */
    private boolean isMyTripsType;

    public TripsAdapter(Context context, List<Trip> models, boolean isMyTripsType, IOnItemListClickListener callback) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Runs before any adapter call so that mModels is never null when getCount or getView
        // reads it.
        clear();
        this.isMyTripsType = isMyTripsType;
        this.callback = callback;
        mFilter = new BaseFilter<Trip>(this);
    }

    /**
     * Walks mModels once and records where each run of equal header names starts, so headers
     * A,A,B,B,C give [0,2,4]. A name that comes back after another one starts a new section.
     * Returns null rather than an empty array when there are no trips.
     */
    private int[] getSectionIndices() {
        int[] sectionIndices = null;
        if (mModels.size() > 0) {
            ArrayList<Integer> sectionIndicesArrayList = new ArrayList<>();
            String lastHeaderName = mModels.get(0).getHeaderName();
            sectionIndicesArrayList.add(0);
            for (int i = 1; i < mModels.size(); i++) {
                if (mModels.get(i).getHeaderName().compareTo(lastHeaderName) != 0) {
                    lastHeaderName = mModels.get(i).getHeaderName();
                    sectionIndicesArrayList.add(i);
                }
            }
            sectionIndices = new int[sectionIndicesArrayList.size()];
            for (int i = 0; i < sectionIndicesArrayList.size(); i++) {
                sectionIndices[i] = sectionIndicesArrayList.get(i);
            }
        }
        return sectionIndices;
    }

    /**
     * Takes the header name of the trip at each section start, so indices [0,2,4] above give
     * [A,B,C]; null when the indices are null.
     */
    private String[] getSectionHeaders() {
        String[] strings = null;
        if (mSectionIndices != null) {
            strings = new String[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                strings[i] = mModels.get(mSectionIndices[i]).getHeaderName();
            }
        }
        return strings;
    }

    /**
     * Splits the sorted list into planning and other trips, each keeping its end-date order, and
     * returns a new list with planning trips first. Every trip is also marked MY_TRIP on the way.
     * The input list itself is left unchanged.
     */
    private UniqueTripList arrangeMyTripsToPlanningAndPast(UniqueTripList models) {
        UniqueTripList planningModels = new UniqueTripList();
        UniqueTripList pastModels = new UniqueTripList();
        for (Trip model : models) {
            model.setTripType(Trip.TripType.MY_TRIP);
            if (model.isPlanning()) {
                planningModels.add(model);
            } else {
                pastModels.add(model);
            }
        }
        planningModels.addAll(pastModels);
        return planningModels;
    }

    public void updateAndMoveToPast(Trip model) {
        model.setAcceptingResponse(false);
        model.setStatus("past");
        // Keep the current list before clear() swaps in a new instance, so its trips can be
        // re-added. Re-sorting and re-partitioning moves the trip into the past group. The
        // originals hold the same trip and stay whole while a search shows only some trips.
        final List<Trip> listUpdate = mModels;
        clear();
        updateTripList(listUpdate, false);
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row's holder when one is passed in, so each field has to be set on every
     * call or it keeps the value from the trip bound there before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        final Trip model = mModels.get(position);
        // A new listener per bind carries this trip and position, and one instance is shared by
        // the avatar, the no and yes icons and the whole row.
        final CustomOnClickListener customOnClickListener = new CustomOnClickListener(model, callback, position);
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = mInflater.inflate(R.layout.layout_trip_item, parent, false);
            holder.imgBg = (ImageView) convertView.findViewById(R.id.img_trip_item_bg);
            holder.customAvatar = (CustomAvatar) convertView.findViewById(R.id.view_custom_avatar);
            holder.flightTimeView = (FlightTimeView) convertView.findViewById(R.id.view_flight_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_trip_item_title);
            holder.tvTaggedFriends = (TextView) convertView.findViewById(R.id.tv_trip_item_tagged_friends);
            holder.layoutIsTripCompleted = convertView.findViewById(R.id.layout_is_trip_completed_yes_no);
            // Set once at inflation; in my-trips mode it is set again below for each trip.
            holder.layoutIsTripCompleted.setVisibility(isMyTripsType ? View.VISIBLE : View.GONE);
            holder.imgNo = (ImageView) convertView.findViewById(R.id.iv_no);
            holder.imgYes = (ImageView) convertView.findViewById(R.id.iv_yes);
            holder.vDivider = convertView.findViewById(R.id.view_divider);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        if (model == null) {
            holder.customAvatar.clearData();
            holder.flightTimeView.clearData();
            holder.tvTitle.setText("");
            holder.tvTaggedFriends.setText("");
            holder.tvTaggedFriends.setText("");
            holder.vDivider.setVisibility(View.VISIBLE);
            holder.layoutIsTripCompleted.setVisibility(isMyTripsType ? View.VISIBLE : View.GONE);
        } else {

            if (model.getLocation() != null) {
                UiHelper.loadLocationImage(holder.imgBg, model.getLocation().getImage());
                holder.tvTitle.setText(model.getLocation().getCityCountryNameWithComma());
            }

            if (model.getUser() == null) {
                holder.customAvatar.setVisibility(View.GONE);
            } else {
                holder.customAvatar.setVisibility(View.VISIBLE);
                holder.customAvatar.updateData(model.getUser());
                holder.customAvatar.updateTime(model.getUpdateTime());
            }
            holder.flightTimeView.setTimeFrom(model.getStartDate());
            holder.flightTimeView.setTimeTo(model.getEndDate());
            if (!Utils.isEmpty(model.getTaggedFriends())) {
                StringBuilder builder = new StringBuilder();
                final List<UserProfileShort> taggedFriends = model.getTaggedFriends();
                final int count = taggedFriends.size();
                // First names Ann and Bo give "@Ann, @Bo"; the separator goes only between names.
                for (int i = 0; i < count; i++) {
                    final UserProfileShort taggedFriend = taggedFriends.get(i);
                    builder.append("@").append(taggedFriend.getFirstName());
                    if (i < count - 1) {
                        builder.append(", ");
                    }
                }
                holder.tvTaggedFriends.setText(builder.toString());
            } else {
                holder.tvTaggedFriends.setText("");
            }
            if (isMyTripsType) {
                holder.layoutIsTripCompleted.setVisibility(model.isTripReadyToResponse() ? View.VISIBLE : View.GONE);
            }
            // Hide the divider on the last item, before a new section, or when the yes/no layout is shown
            final int nextPos = position + 1;
            // With header ids 1,1,2, the divider shows on position 0, hides on 1 because position
            // 2 starts a new section, and hides on 2 as the last row. Any row showing the yes/no
            // layout has no divider either.
            if (position == getCount() - 1 || (nextPos >= 0 && nextPos < mModels.size() && mModels.get(position + 1).getHeaderId() != model.getHeaderId()) || holder.layoutIsTripCompleted.getVisibility() == View.VISIBLE) {
                holder.vDivider.setVisibility(View.GONE);
            } else {
                holder.vDivider.setVisibility(View.VISIBLE);
            }
            holder.customAvatar.setOnClickListener(customOnClickListener);
            holder.imgNo.setOnClickListener(customOnClickListener);
            holder.imgYes.setOnClickListener(customOnClickListener);
            convertView.setOnClickListener(customOnClickListener);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_trip_list_section, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tv_section_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        final String header = mModels.get(position).getHeaderName();
        holder.text.setText(header);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return mModels.get(position).getHeaderId();
    }

    /**
     * Clamps the section into range before the lookup; with [0,2,4], section 7 gives 4 and section
     * -1 gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }

        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    /**
     * Finds the first section that starts after the position and returns the one before it. With
     * [0,2,4], position 3 returns 1 and position 5 returns 2; a negative position returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        return mSectionStrings;
    }

    /**
     * Makes new instances instead of emptying the old ones, so a caller still holding the old list
     * keeps its trips; updateAndMoveToPast relies on this.
     */
    public void clear() {
        mModels = new UniqueTripList();
        mSectionIndices = new int[0];
        mSectionStrings = new String[0];
    }

    /**
     * Adds to the current list and skips trips it already holds, so a caller that wants a
     * replacement calls clear() first.
     */
    public void updateTripList(List<Trip> models, boolean needToUpdateOriginals) {
        mModels.addAll(models);
        sortTripListBaseOnEarlierEndDate(mModels);
        if (needToUpdateOriginals) {
            // Points at the sorted list before the my-trips regrouping, which returns a new list;
            // the originals therefore keep plain end-date order without the planning split.
            mOriginalModels = mModels;
        }
        if (isMyTripsType) {
            mModels = arrangeMyTripsToPlanningAndPast(mModels);
        }
        mSectionIndices = getSectionIndices();
        mSectionStrings = getSectionHeaders();
        // Sections are rebuilt before the notify, so anything reading them after the redraw sees
        // the new layout.
        notifyDataSetChanged();
    }

    public void addNewTrip(Trip trip) {
        // The list holds a new Trip filled by update(trip), not the object passed in.
        Trip newTrip = new Trip();
        newTrip.update(trip);
        if (mModels.isEmpty()) {
            mModels.add(newTrip);
        } else {
            // Sorting first and then inserting at index 0 puts the new trip ahead of all others
            // whatever its end date, until a later updateTripList sorts it into place. The
            // index-based insert is inherited from ArrayList, so it does not run the duplicate
            // check.
            sortTripListBaseOnEarlierEndDate(mModels);
            mModels.add(0, newTrip);
        }
        // A full list kept apart from the shown one (a search may show only some trips) takes the
        // new trip too.
        if (mOriginalModels != null && mOriginalModels != mModels)
            mOriginalModels.add(0, newTrip);
        else
            mOriginalModels = mModels;
        if (isMyTripsType) {
            mModels = arrangeMyTripsToPlanningAndPast(mModels);
        }
        mSectionIndices = new int[0];
        mSectionStrings = new String[0];
        mSectionIndices = getSectionIndices();
        // This method does not call notifyDataSetChanged, so the caller has to trigger the redraw.
        mSectionStrings = getSectionHeaders();
    }

    private void sortTripListBaseOnEarlierEndDate(List<Trip> trips) {
        Comparator<Trip> comparator = new Comparator<Trip>() {

            @Override
            public int compare(Trip trip, Trip trip2) {
                // Earlier end dates come first; equal ones keep their order.
                return trip.getEndDate().compareTo(trip2.getEndDate());
            }
        };
        Collections.sort(trips, comparator);
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Child views cached in each row's tag so that findViewById runs only when a row is inflated.
     */
    class ItemViewHolder {
        ImageView imgBg;
        CustomAvatar customAvatar;
        FlightTimeView flightTimeView;
        TextView tvTitle;
        TextView tvTaggedFriends;
        View layoutIsTripCompleted;
        ImageView imgNo;
        ImageView imgYes;
        View vDivider;
    }

    @Override
    public Filter getFilter() {
        // BaseFilter is built around this adapter as its IBaseFilter; getTotalModels gives it the
        // full set, and notifyDataSetChanged(List) rebuilds the shown rows from the trips it
        // passes back.
        return mFilter;
    }

    @Override
    public List<Trip> getTotalModels() {
        // Null until trips are loaded with needToUpdateOriginals true or one is added.
        return mOriginalModels;
    }

    @Override
    public void notifyDataSetChanged(List<Trip> models) {
        // Only the shown list is rebuilt; clear() leaves mOriginalModels alone. A null list leaves
        // the adapter empty.
        clear();
        if (models != null) {
            updateTripList(models, false);
        }
    }

    // List that ignores trips it already contains
    private class UniqueTripList extends ArrayList<Trip> {
        @Override
        public boolean add(Trip object) {
            // Duplicates are judged by contains, which uses Trip.equals; a refused trip returns
            // false and leaves the list unchanged.
            if (contains(object))
                return false;
            return super.add(object);
        }

        /**
         * An overload of addAll that takes a List and sends each trip through the checking add; it
         * returns true if at least one trip was added.
         */
        public boolean addAll(List<Trip> collection) {
            boolean result = false;
            for (Trip trip : collection) {
                if (add(trip))
                    result = true;
            }
            return result;
        }
    }
}
