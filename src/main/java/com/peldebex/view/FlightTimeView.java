/*
 * Shows a flight's start and end dates as two buttons and lets the user pick each one through a
 * date dialog. Construction inflates one of two layouts, binds its views, then applies XML
 * attributes for padding, margins, icon, text colour and editability. A button click records which
 * button was pressed and opens the picker preset to that end's stored time. onDateSet turns the
 * chosen day into UTC milliseconds and checks it against today and the other end; only if it
 * passes does it store the value, relabel the button and mark the data changed.
 */
package com.peldebex.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.helper.UiHelper;
import com.peldebex.tripple.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FlightTimeView extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    @InjectView(R.id.root_view) protected View vRoot;
    @InjectView(R.id.img_plane) protected ImageView imgPlane;
    @InjectView(R.id.tv_flight_time_text_from) protected TextView tvTimeFrom;
    @InjectView(R.id.tv_flight_time_text_to) protected TextView tvTimeTo;
    @InjectView(R.id.btn_flight_time_from) protected Button btnTimeFrom;
    @InjectView(R.id.btn_flight_time_to) protected Button btnTimeTo;

    /**
     * Start and end are stored as UTC milliseconds, and 0 means not chosen yet. The ordering
     * checks in onDateSet, showTimePicker and isDataAvailable all test for that 0.
     */
    private long timeFrom;
    private long timeTo;

    /**
     * Only a successful onDateSet sets this to true; setTimeFrom and setTimeTo leave it alone, and
     * callers clear it through setIsDataChanged.
     */
    private boolean isDataChanged = false;
    
    /**
     * This calendar is shared: showTimePicker loads a stored time into it to preset the dialog,
     * and onDateSet overwrites its date fields with the chosen day.
     */
    private Calendar calendar;
    private Button vSelectedTimeView;
    /**
     * Holds the moment of construction, which both today checks use as now; nothing refreshes it
     * afterwards.
     */
    private long timeToday;
    
    /**
     * Both limits stay off until a caller enables them through the setters. The sooner limit
     * applies only to the start date, while the later limit applies to either date.
     */
    private boolean isNotAllowDateSoonerToday = false;
    private boolean isNotAllowDateLaterToday = false;

    public FlightTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public FlightTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs,R.styleable.FlightTimeView);
        // Wrap content attribute
        boolean isWrapContent = typeArray.getBoolean(R.styleable.FlightTimeView_wrapContent, false);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The wrapContent attribute only chooses which layout is inflated, so both layouts must
        // contain every id bound below.
        vi.inflate(isWrapContent ? R.layout.layout_flight_time_wrap_content : R.layout.layout_flight_time, this);
        ButterKnife.inject(this);
        
        // This must follow injection because the overridden setSelected dereferences both buttons.
        // setCustomAttributes later replaces this value with the editable setting.
        setSelected(true);
        
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        timeToday = calendar.getTimeInMillis();
        
        setCustomAttributes(typeArray);
        typeArray.recycle();
        
        // In the layout editor preview the button texts from the layout stay visible; at run time
        // both buttons start empty.
        if (!isInEditMode())
            clearData();
    }

    private void setCustomAttributes(TypedArray typeArray) {
        boolean isEditable = typeArray.getBoolean(R.styleable.FlightTimeView_editable, false);
        // Padding Attributes
        int layoutPadding = (int) typeArray.getDimension(R.styleable.FlightTimeView_layoutPadding, 0);
        // The value comes from the marginTop attribute and is applied as the top margin of both
        // buttons, not as padding.
        int componentPadding = (int) typeArray.getDimension(R.styleable.FlightTimeView_marginTop, 0);

        // Image Plane Attributes
        int iconPlaneWidth = (int) typeArray.getDimension(R.styleable.FlightTimeView_planeSize, 0);
        int nameColor = typeArray.getColor(R.styleable.FlightTimeView_textColor, 0);
        Drawable iconPlane = typeArray.getDrawable(R.styleable.FlightTimeView_travelIcon);

        // Set Padding value
        if (layoutPadding != 0) {
            vRoot.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
        }
        
        // The casts below require each button's parent to be a LinearLayout and the plane icon's
        // parent to be a RelativeLayout, in both layouts.
        if (componentPadding != 0) {
            // Set component margin value
            LayoutParams layoutParams = (LinearLayout.LayoutParams) btnTimeFrom.getLayoutParams();
            layoutParams.setMargins(0, componentPadding, 0, 0);
            btnTimeFrom.setLayoutParams(layoutParams);
            
            layoutParams = (LinearLayout.LayoutParams) btnTimeTo.getLayoutParams();
            layoutParams.setMargins(0, componentPadding, 0, 0);
            btnTimeTo.setLayoutParams(layoutParams);
        }

        // Set Plane Image
        if (iconPlaneWidth != 0) {
            RelativeLayout.LayoutParams layoutPlaneParams = (RelativeLayout.LayoutParams) imgPlane.getLayoutParams();
            layoutPlaneParams.width = iconPlaneWidth;
            layoutPlaneParams.height = iconPlaneWidth;
            imgPlane.setLayoutParams(layoutPlaneParams);
        }

        // Set color of text
        if (nameColor != 0) {
            // A colour of 0 (fully transparent) counts as unset and leaves the layout's colours in
            // place; any other colour goes to both buttons and both labels.
            btnTimeFrom.setTextColor(nameColor);
            btnTimeTo.setTextColor(nameColor);

            tvTimeFrom.setTextColor(nameColor);
            tvTimeTo.setTextColor(nameColor);
        }

        // Set icon plane of date
        if (iconPlane != null) {
            imgPlane.setImageDrawable(iconPlane);
        }

        // Editable defaults to false. Disabled makes onInterceptTouchEvent swallow touches before
        // the buttons see them, and not selected removes their click listeners, so a view without
        // editable set to true is read-only.
        setEnabled(isEditable);
        setSelected(isEditable);
    }

    public void clearData() {
        btnTimeFrom.setText("");
        btnTimeTo.setText("");
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The selection state is also the switch for click handling: selected registers this view
        // on both buttons, and unselected clears them.
        if (selected) {
            btnTimeFrom.setOnClickListener(this);
            btnTimeTo.setOnClickListener(this);
        } else {
            btnTimeFrom.setOnClickListener(null);
            btnTimeTo.setOnClickListener(null);
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the view is disabled every touch is intercepted, so the child buttons never
        // receive it; an enabled view passes touches through.
        return !isEnabled();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_flight_time_from:
            vSelectedTimeView = (Button)v;
            showTimePicker(timeFrom);
            break;
        case R.id.btn_flight_time_to:
            vSelectedTimeView = (Button)v;
            showTimePicker(timeTo);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The chosen day is taken as its last second in UTC. Picking today therefore passes the
        // start and the later-than-today checks against timeToday, and a start and end on the same
        // day compare equal and are both accepted.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        long currentTime = calendar.getTimeInMillis();
        
        // I'm checking if date is allowed to set for later date from today: a later day's last
        // second is a whole day or more after now
        if (isNotAllowDateLaterToday 
                && currentTime - DateUtils.DAY_IN_MILLIS >= timeToday) {
            // Example: for tomorrow the tested value is today's last second, which lies after the
            // construction instant, so the toast shows and no field changes.
            UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_date_not_later_than_today);
            return;
        }
        // I'm checking for being allowed to choose this date or not
        if (vSelectedTimeView == btnTimeFrom) {
            // The start is rejected if it is before now while the sooner limit is on, or if it is
            // after an end that is already chosen. An end of 0 skips the second test.
            if (isNotAllowDateSoonerToday 
                    && currentTime < timeToday) {
                UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_start_date_not_sooner_than_today);
                return;
            } else if (timeTo != 0 && currentTime > timeTo) {
                UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_start_date_unavailable);
                return;
            }
            timeFrom = currentTime;
        } else if (vSelectedTimeView == btnTimeTo) {
            // The end is refused only when it is earlier than a chosen start; it has no today
            // check beyond the later-than-today one above.
            if (timeFrom != 0 && timeFrom > currentTime) {
                UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_end_date_unavailable);
                return;
            }
            timeTo = currentTime;
        }
        
        // Changed data
        isDataChanged = true;
        // Change text view date, in UTC like the selected time
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        vSelectedTimeView.setText(dateFormat.format(new Date(currentTime)));
    }
    
    private void showTimePicker(long milisecond) {
        // A stored 0 means there is no date yet, so the dialog gets no calendar. Otherwise the
        // shared calendar is moved to the stored time and passed as the preset.
        if (0 == milisecond) {
            UiHelper.popupDialogDatePicker(getContext(), this, null);
        } else {
            calendar.setTimeInMillis(milisecond);
            UiHelper.popupDialogDatePicker(getContext(), this, calendar);
        }
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long time) {
        this.timeFrom = time;
        // Any positive time is shown in UTC as day, three-letter US month and year. A value of 0
        // or below clears the label but is still stored, and isDataAvailable treats 0 as missing.
        if (time > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat( 
                    "dd MMM yyy", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            btnTimeFrom.setText(dateFormat.format(time));
        }
        else
            btnTimeFrom.setText("");
    }

    public long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(long time) {
        this.timeTo = time;
        if (time > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat( 
                    "dd MMM yyy", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            btnTimeTo.setText(dateFormat.format(time));
        }
        else
            btnTimeTo.setText("");
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setIsDataChanged(boolean isDataChanged) {
        this.isDataChanged = isDataChanged;
    }

    public boolean isDataAvailable() {
        // Check if time is from or time to is available
        // It should not be empty
        if (timeFrom == 0) {
            UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_start_date);
            return false;
        } else if (timeTo == 0) {
            UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_end_date);
            return false;
        }
        
        return true;
    }
    
    public void setIsNotAllowDateSoonerToday(boolean isNotAllowDateSoonerToday) {
        this.isNotAllowDateSoonerToday = isNotAllowDateSoonerToday;
    }
    
    public void setIsNotAllowDateLaterToday(boolean isNotAllowDateLaterToday) {
        this.isNotAllowDateLaterToday = isNotAllowDateLaterToday;
    }
}
