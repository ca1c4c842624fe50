/*
 * Shows a flight's start and end dates, each split into separate day, month and year texts inside
 * a clickable layout, and lets the user pick them through a date dialog. Construction inflates the
 * layout, binds its views and applies the text-colour and editable attributes. A click on either
 * date layout goes to an external OnDateClickedListener when one is set. Otherwise the view
 * remembers which layout was clicked and opens the picker preset to that end's time. onDateSet
 * checks the chosen day against today and the other end, then stores it through setTimeFrom or
 * setTimeTo, which also split the formatted date across the three texts.
 */
package com.peldebex.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.helper.UiHelper;
import com.peldebex.tripple.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class FlightTimeViewFull extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    @InjectView(R.id.tv_flight_day_from) protected CustomTextView tvFlightDayFrom;
    @InjectView(R.id.tv_flight_month_from) protected CustomTextView tvFlightMonthFrom;
    @InjectView(R.id.tv_flight_year_from) protected CustomTextView tvFlightYearFrom;
    @InjectView(R.id.tv_flight_day_to) protected CustomTextView tvFlightDayTo;
    @InjectView(R.id.tv_flight_month_to) protected CustomTextView tvFlightMonthTo;
    @InjectView(R.id.tv_flight_year_to) protected CustomTextView tvFlightYearTo;
    @InjectView(R.id.layout_date_from) protected LinearLayout layoutDateFrom;
    @InjectView(R.id.layout_date_to) protected LinearLayout layoutDateTo;
    @InjectView(R.id.tv_flight_time_text_from) protected TextView tvTimeFrom;
    @InjectView(R.id.tv_flight_time_text_to) protected TextView tvTimeTo;

    /**
     * Start and end are stored as UTC milliseconds, and 0 means not chosen. The ordering checks,
     * showTimePicker and isDataAvailable all test for that 0.
     */
    private long timeFrom;
    private long timeTo;

    private boolean isDataChanged = false;

    private Calendar calendar;
    /**
     * Records which date layout opened the current dialog; it is only set when no
     * OnDateClickedListener is installed.
     */
    private LinearLayout layoutSelectedTime;
    /**
     * Holds the moment of construction, the only value both today checks compare against.
     */
    private long timeToday;

    private boolean isNotAllowDateSoonerToday = false;
    private boolean isNotAllowDateLaterToday = false;

    public FlightTimeViewFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public FlightTimeViewFull(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs,R.styleable.FlightTimeViewFull);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.layout_flight_time_full, this);
        ButterKnife.inject(this);

        // This needs the injected layouts, so it must follow ButterKnife.inject;
        // setCustomAttributes then replaces this value with the editable setting.
        setSelected(true);
        
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        timeToday = calendar.getTimeInMillis();
        
        setCustomAttributes(typeArray);
        typeArray.recycle();

        // Edit-mode previews keep the layout's own texts; at run time all six date texts start
        // empty.
        if (!isInEditMode())
            clearData();
    }

    private void setCustomAttributes(TypedArray typeArray) {
        boolean isEditable = typeArray.getBoolean(R.styleable.FlightTimeViewFull_editable, false);
        int textColor = typeArray.getColor(R.styleable.FlightTimeViewFull_textColor, 0);

        // Set color of text
        if (textColor != 0) {
            // Only the two label views get the colour, not the six date texts, and a colour of 0
            // counts as unset.
            tvTimeFrom.setTextColor(textColor);
            tvTimeTo.setTextColor(textColor);
        }

        // This class overrides no touch interception. With editable false, the default, it is
        // setSelected dropping both click listeners that stops dates from being picked.
        setEnabled(isEditable);
        setSelected(isEditable);
    }

    public void clearData() {
        tvFlightDayFrom.setText("");
        tvFlightMonthFrom.setText("");
        tvFlightYearFrom.setText("");

        tvFlightDayTo.setText("");
        tvFlightMonthTo.setText("");
        tvFlightYearTo.setText("");
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected wires both date layouts to this view's onClick; unselected clears them, so
        // neither the listener nor the dialog runs.
        if (selected) {
            layoutDateFrom.setOnClickListener(this);
            layoutDateTo.setOnClickListener(this);
        } else {
            layoutDateFrom.setOnClickListener(null);
            layoutDateTo.setOnClickListener(null);
        }
    }

    public interface OnDateClickedListener {
        public void onDateClicked(View v);
    }

    /**
     * When this listener is set it takes over every click on the date layouts, and this class
     * opens no dialog; the caller can still store a date through setTimeFrom or setTimeTo.
     */
    private OnDateClickedListener mDateListener = null;

    @Override
    public void onClick(View v) {
        if (mDateListener != null) {
            mDateListener.onDateClicked(v);
        } else {
            switch(v.getId()) {
            case R.id.layout_date_from:
                layoutSelectedTime = (LinearLayout)v;
                showTimePicker(timeFrom);
                break;
            case R.id.layout_date_to:
                layoutSelectedTime = (LinearLayout)v;
                showTimePicker(timeTo);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // This is the last second of the chosen day in UTC. Equal start and end dates therefore
        // pass, and today passes both the sooner-than-today and the later-than-today checks.
        calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        long currentTime = calendar.getTimeInMillis();

        // I'm checking if date is allowed to set for later date from today: a later day's last
        // second is a whole day or more after now
        if (isNotAllowDateLaterToday 
                && currentTime - DateUtils.DAY_IN_MILLIS >= timeToday) {
            // Example: choosing tomorrow tests today's last second, which lies after the
            // construction instant, so the toast shows and neither time changes.
            UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_date_not_later_than_today);
            return;
        }
        // I'm checking for being allowed to choose this date or not
        if (layoutSelectedTime == layoutDateFrom) {
            // The start must not be before now while that limit is on, and must not fall after an
            // end that is already chosen. An end of 0 skips the second test.
            if (isNotAllowDateSoonerToday 
                    && currentTime < timeToday) {
                UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_start_date_not_sooner_than_today);
                return;
            } else if (timeTo != 0 && currentTime > timeTo) {
                UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_start_date_unavailable);
                return;
            }
            timeFrom = currentTime;
            // setTimeFrom stores the value again and fills the three start texts from it.
            setTimeFrom(timeFrom);
        } else if (layoutSelectedTime == layoutDateTo) {
            // The end is refused only when it is earlier than a chosen start; equal values pass.
            if (timeFrom != 0 && timeFrom > currentTime) {
                UiHelper.makeShortToast(getContext(), R.string.flight_time_prompt_select_end_date_unavailable);
                return;
            }
            timeTo = currentTime;
            setTimeTo(timeTo);
        }

        // Changed data
        isDataChanged = true;
    }
    
    private void showTimePicker(long milisecond) {
        // With nothing stored the dialog gets no calendar. Otherwise the shared calendar is moved
        // to the stored time and passed as its preset.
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
        if (time > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd MMM yyy", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The US-locale pattern gives a two-digit day, a space, a three-letter month, a space
            // and the year. So characters 0 to 1 are the day, 3 to 5 the month and 7 onward the
            // year, and another locale or pattern would break these fixed offsets.
            String fullDate = dateFormat.format(time);
            tvFlightDayFrom.setText(fullDate.substring(0, 2));
            tvFlightMonthFrom.setText(fullDate.substring(3, 6));
            tvFlightYearFrom.setText(fullDate.substring(7));
        } else {
            // A value of 0 or below clears all three texts, but the value is still stored.
            tvFlightDayFrom.setText("");
            tvFlightMonthFrom.setText("");
            tvFlightYearFrom.setText("");
        }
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
            // This uses the same fixed-offset split as setTimeFrom, applied to the end texts; it
            // makes no check against the start.
            String fullDate = dateFormat.format(time);
            tvFlightDayTo.setText(fullDate.substring(0, 2));
            tvFlightMonthTo.setText(fullDate.substring(3, 6));
            tvFlightYearTo.setText(fullDate.substring(7));
        } else {
            tvFlightDayTo.setText("");
            tvFlightMonthTo.setText("");
            tvFlightYearTo.setText("");
        }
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
            // The start is tested first, so when both dates are missing only the start prompt
            // appears.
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
    
    /**
     * Passing null restores the built-in date dialog on the next click.
     */
    public void setDateListener(OnDateClickedListener listener) {
        mDateListener = listener;
    }
    
    public OnDateClickedListener getDateListener() {
        return mDateListener;
    }
}
