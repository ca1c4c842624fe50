/*
 * Drives the trip details list: row 0 is a header showing the trip, followed either by one row per
 * suggestion or, when there are none, by a single footer. The adapter has two modes, to-do and
 * suggestions, held in mTripDetailsType and read by both inner holders. The field starts as to-do
 * (0), so setTripDetailsType must be called before setModelsAndNotify for the suggestions filter
 * to apply. In suggestions mode, to-do-only suggestions are dropped on the way in, the header
 * shows city, dates, activities and tagged friends, and the footer is visible. Clicks on the
 * header avatar and on the footer go to the shared OnItemClickListener with a null model and
 * position -1.
 */
package com.peldebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.helper.UiHelper;
import com.peldebex.model.Trip;
import com.peldebex.model.TripSuggestion;
import com.peldebex.model.UserProfileShort;
import com.peldebex.tripple.R;
import com.peldebex.view.ActivitiesView;
import com.peldebex.view.CustomAvatar;
import com.peldebex.view.FlightTimeView;

import java.util.Iterator;
import java.util.List;

public class TripDetailsSuggestionsAdapter extends BaseRecyclerAdapter<TripSuggestion> {

  /**
   * Mode values for setTripDetailsType; they are kept separate from the view type codes below.
   */
  public static final int TRIP_DETAILS_TYPE_TODO = 0;
  public static final int TRIP_DETAILS_TYPE_SUGGESTIONS = 1;

  private static final int TYPE_HEADER = 2;
  private static final int TYPE_ITEM = 3;
  private static final int TYPE_FOOTER = 4;

  private Trip mTrip;
  private int mTripDetailsType;

  private UiHelper.FragmentActivityCoordinator coordinator;

  public TripDetailsSuggestionsAdapter(UiHelper.FragmentActivityCoordinator coordinator, Trip trip, OnItemClickListener listener) {
    super(listener);
    this.coordinator = coordinator;
    mTrip = trip;
  }

  /**
   * Uses the hashCode of the suggestion's id, reached through getItem, so position 1 maps to the
   * first model.
   */
  public long getItemId(int position) {
    return getItem(position).getId().hashCode();
  }

  /**
   * In suggestions mode, removes to-do-only entries from the caller's own list before storing it.
   * It uses the iterator's remove so the loop is not broken by the change. In to-do mode the list
   * passes through whole.
   */
  @Override public void setModelsAndNotify(List<TripSuggestion> models) {
    if (models != null && models.size() > 0 && getTripDetailsType() == TRIP_DETAILS_TYPE_SUGGESTIONS) {
      for (Iterator<TripSuggestion> iterator = models.iterator(); iterator.hasNext(); ) {
        TripSuggestion tripSuggestion = iterator.next();
        if (tripSuggestion.isTodoOnly()) {
          iterator.remove();
        }
      }
    }
    super.setModelsAndNotify(models);
  }

  @Override public int getItemCount() {
    // Adds one row for the header when there are suggestions, otherwise returns a fixed two rows
    // for header and footer. Example: 3 suggestions give 4 rows (header at 0, items at 1 to 3);
    // none give the header at 0 and the footer at 1.
    return getModels() != null && getModels().size() > 0 ? mModels.size() + 1 : 2;
  }

  @Override public int getItemViewType(int position) {
    return isPositionHeader(position) ? TYPE_HEADER
                          : isPositionFooter(position) ? TYPE_FOOTER
                            : TYPE_ITEM;
  }

  private boolean isPositionHeader(int position) {
    return position == 0;
  }

  private boolean isPositionFooter(int position) {
    // The footer exists only when the list is empty, so when models are present the last row is an
    // ordinary item.
    return getModels().size() == 0 && position == getItemCount() - 1;
  }

  @Override public TripSuggestion getItem(int position) {
    // Shifts by one to skip the header row; only item positions (1 and up) are valid here.
    return getModels().get(position - 1);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh = null;
    if (viewType == TYPE_ITEM) {
      vh = TripSuggestionViewHolder.newInstance(parent, onItemClickListener);
    } else if (viewType == TYPE_HEADER) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trip_details_general_info, parent, false);
      vh = new TripDetailsHeaderViewHolder(view, onItemClickListener);
    } else if (viewType == TYPE_FOOTER) {
      View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trip_details_footer, parent, false);
      vh = new TripDetailsFooterViewHolder(newView, onItemClickListener);
    } else {
      throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }
    return vh;
  }

  /**
   * Header and footer both bind from the adapter's current trip rather than from a model in the
   * list.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof TripSuggestionViewHolder) {
        TripSuggestionViewHolder holder = (TripSuggestionViewHolder) viewHolder;
        holder.onBind(getItem(position));
      } else if (viewHolder instanceof TripDetailsHeaderViewHolder) {
      TripDetailsHeaderViewHolder holder = (TripDetailsHeaderViewHolder) viewHolder;
      holder.onBind(mTrip);
    } else if (viewHolder instanceof TripDetailsFooterViewHolder) {
      TripDetailsFooterViewHolder holder = (TripDetailsFooterViewHolder) viewHolder;
      holder.onBind(mTrip);
    }
  }

  /**
   * Non-static, so onBind can read the adapter's current mode and the friend views can reach its
   * coordinator.
   */
  public class TripDetailsHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @InjectView(R.id.layout_trip_details_city_time)
    protected RelativeLayout layoutTripDetailsCityTime;
    @InjectView(R.id.view_trip_details_creator)
    protected CustomAvatar mTripCreator;
    @InjectView(R.id.tv_trip_details_city)
    protected TextView mTvCity;
    @InjectView(R.id.view_trip_details_flight_time)
    protected FlightTimeView mViewTime;
    @InjectView(R.id.layout_trip_details_activities)
    protected ActivitiesView mLayoutActivities;

    @InjectView(R.id.ll_trip_details_tripplers)
    protected LinearLayout mLayoutListTripplers;

    OnItemClickListener onItemClickListener;

    public TripDetailsHeaderViewHolder(View itemView, OnItemClickListener onItemClickListener) {
      super(itemView);
      ButterKnife.inject(this, itemView);
      this.onItemClickListener = onItemClickListener;
      mTripCreator.setOnClickListener(this);
    }

    /**
     * Shows the trip details block only in suggestions mode and collapses it in to-do mode; any
     * other mode value leaves visibility as it was. Creator, city and dates are filled in either
     * mode. A null trip leaves every view unchanged.
     */
    public void onBind(Trip trip) {
      if (trip != null) {
        if(getTripDetailsType() == TRIP_DETAILS_TYPE_SUGGESTIONS) {
          layoutTripDetailsCityTime.setVisibility(View.VISIBLE);
          mLayoutActivities.setVisibility(View.VISIBLE);

          mLayoutListTripplers.setVisibility(View.VISIBLE);
        } else if (getTripDetailsType() == TRIP_DETAILS_TYPE_TODO) {
          layoutTripDetailsCityTime.setVisibility(View.GONE);
          mLayoutActivities.setVisibility(View.GONE);

          mLayoutListTripplers.setVisibility(View.GONE);
        }

        mTripCreator.updateData(trip.getUser());
        mTvCity.setText(trip.getLocation().getCityCountryNameWithComma());
        mViewTime.setTimeFrom(trip.getStartDate());
        mViewTime.setTimeTo(trip.getEndDate());

        // Clears the old activities first, so a recycled header does not keep a previous trip's
        // selection.
        mLayoutActivities.clearData();
        mLayoutActivities.setSelectedActivities(trip.getActivities());
        mLayoutActivities.invalidate();

        createListTripplers(trip);
      }
    }

    @Override public void onClick(View v) {
      onItemClickListener.onItemClick(v, null, -1);
    }

    private void createListTripplers(Trip trip) {
      // Emptied before refilling, because a recycled header would otherwise keep the friends of
      // the trip it showed last.
      mLayoutListTripplers.removeAllViews();
      new TripplerView(itemView.getContext(), onItemClickListener);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      // Margins are in pixels, and the same params object is given to every friend view.
      params.setMargins(10, 0, 10, 0);
      if (trip.getTaggedFriends() != null) {
        for (UserProfileShort user : trip.getTaggedFriends()) {
          TripplerView tripplerView = new TripplerView(itemView.getContext(), onItemClickListener);
          tripplerView.updateData(user);
          tripplerView.setLayoutParams(params);
          mLayoutListTripplers.addView(tripplerView);
        }
      }
    }

    /**
     * Shows one tagged friend's avatar; tapping anywhere on it opens that user's profile through
     * the adapter's coordinator.
     */
    private class TripplerView extends FrameLayout implements View.OnClickListener{

      private CustomAvatar trippler;
      private UserProfileShort user = null;
      private OnItemClickListener onItemClickListener;

      public TripplerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_trippler_item, this);
        initView();
      }

      public TripplerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_trippler_item, this);
        initView();
      }
      public TripplerView(Context context, OnItemClickListener onItemClick) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_trippler_item, this);
        initView();
        this.onItemClickListener = onItemClick;
      }

      private void initView() {
        setOnClickListener(this);
        // The shared trippler layout includes a delete icon, which is not offered here.
        findViewById(R.id.iv_del).setVisibility(View.GONE);
        trippler = (CustomAvatar) findViewById(R.id.view_custom_avatar);
      }

      public void updateData(UserProfileShort user) {
        this.user = user;
        trippler.clearData();
        trippler.updateData(user);
      }

      @Override
      public void onClick(View v) {
        UiHelper.startProfileFragmentActivity(coordinator, 0, user);
      }
    }

  }

  public class TripDetailsFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @InjectView(R.id.layout_trip_details_no_suggestion)
    protected LinearLayout layoutTripDetailsFooter;
    OnItemClickListener onItemClickListener;

    public TripDetailsFooterViewHolder(View itemView, OnItemClickListener onItemClickListener) {
      super(itemView);
      ButterKnife.inject(this, itemView);
      this.onItemClickListener = onItemClickListener;
      itemView.setOnClickListener(this);
    }

    public void onBind(Trip trip) {
      // INVISIBLE rather than GONE keeps the footer's space in to-do mode; every other mode shows
      // it.
      if (getTripDetailsType() == TRIP_DETAILS_TYPE_TODO) {
        layoutTripDetailsFooter.setVisibility(View.INVISIBLE);
      } else {
        layoutTripDetailsFooter.setVisibility(View.VISIBLE);
      }
    }

    @Override public void onClick(View v) {
      onItemClickListener.onItemClick(v, null, -1);
    }
  }

  public int getTripDetailsType() {
    return mTripDetailsType;
  }

  /**
   * Does not refilter models already set or refresh rows; the new mode affects later
   * setModelsAndNotify calls and binds.
   */
  public void setTripDetailsType(int tripDetailsType) {
    mTripDetailsType = tripDetailsType;
  }

  public Trip getTrip() {
    return mTrip;
  }

  /**
   * Does not notify the list; the header and footer show the new trip only when next bound.
   */
  public void setTrip(Trip trip) {
    mTrip = trip;
  }
}
