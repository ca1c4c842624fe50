/*
 * A search bar with two states. When idle, a tappable overlay shows the hint; when searching, the
 * edit field and the cancel and clear icons appear, and an external grey overlay covers other
 * content. Tapping the overlay enters search, cancel returns to idle, and clear empties the field.
 * Every text change re-evaluates the clear icon and the grey overlay and forwards the text to the
 * listener. The host must supply the grey overlay and the listener before the user taps in, since
 * the click and text paths use them directly. isOnSearch guards cancel and decides the overlay's
 * visibility.
 */
package com.peldebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.helper.UiHelper;
import com.peldebex.helper.UiUtils;
import com.peldebex.tripple.R;

public class CustomSearchBox extends RelativeLayout implements
        View.OnClickListener {

    @InjectView(R.id.iv_cancel_search)
    protected View ivCancelSearch;
    @InjectView(R.id.txt_search_input)
    protected CustomEditText txtSearchInput;
    @InjectView(R.id.iv_search_bar_ico_clear)
    protected View ivClear;
    @InjectView(R.id.view_search_overlay)
    protected View viewOverlay;
    @InjectView(R.id.tv_search_text_overlay)
    protected TextView tvOverlay;

    //Boolean whether on Search mode
    private boolean isOnSearch = false;
    //Listener to provide functionality
    private OnCustomSearchListener onCustomSearchListener;

    /**
     * External view set by setSearchGreyOverlay; shown while searching with an empty query.
     */
    private View searchGreyOverlay;

    public CustomSearchBox(Context context, AttributeSet attrs) {
        // Inflation and binding must come before attributes, because setSearchHint writes to the
        // bound children.
        super(context, attrs, 0);
        initView();
        setCustomAttributes(attrs);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_search, this);
        ButterKnife.inject(this);

        // The watcher also fires on text changes made by this class, such as the clears in
        // requestEditTextFocus and onSearchCancel, so the listener sees those too.
        txtSearchInput.addTextChangedListener(UiHelper.getTextWatcher(null, null, new Runnable() {
            @Override
            public void run() {
                String inputString = txtSearchInput.getText().toString();
                ivClear.setVisibility(inputString.length() == 0 ? View.GONE : View.VISIBLE);
                // Example: in search mode with an empty query the grey overlay shows; typing one
                // character hides it and shows the clear icon.
                searchGreyOverlay.setVisibility(isOnSearch && inputString.length() == 0
                        ? View.VISIBLE : View.GONE);
                onCustomSearchListener.onSearchTextChange(inputString);
            }
        }));
        viewOverlay.setOnClickListener(this);
        ivCancelSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }


    private void setCustomAttributes(AttributeSet attrs) {
        // A missing hint attribute gives null, which setSearchHint replaces with the search_hint
        // string.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSearchBox, 0, 0);
        String searchBarHint = typedArray.getString(R.styleable.CustomSearchBox_hint);
        setSearchHint(searchBarHint);
        typedArray.recycle();
    }

    public void setSearchGreyOverlay(View overlay) {
        searchGreyOverlay = overlay;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by the id of the clicked child; the three children register this object as
        // their listener in initView.
        switch (v.getId()) {
            case R.id.view_search_overlay:
                onSearch();
                break;
            case R.id.iv_cancel_search:
                onSearchCancel();
                break;
            case R.id.iv_search_bar_ico_clear:
                onSearchClear();
                break;
            default:
                break;
        }
    }

    /**
     * Run search mode
     */
    private void onSearch() {
        isOnSearch = true;
        // The overlay's listener is removed while searching and restored by onSearchCancel.
        viewOverlay.setOnClickListener(null);
        viewOverlay.setVisibility(View.GONE);
        ivCancelSearch.setVisibility(View.VISIBLE);
        txtSearchInput.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.GONE);
        searchGreyOverlay.setVisibility(View.VISIBLE);
        // Focus and the keyboard are requested before the listener check, so a missing listener
        // throws only after the UI has switched.
        requestEditTextFocus();
        if (onCustomSearchListener == null) {
            throw new IllegalStateException("Using class must OnCustomSearchListener for this view");
        }
        onCustomSearchListener.onSearchFocus();
        
    }

    /**
     * Run mode off search - back to UI normal
     */
    public void onSearchCancel() {
        // Calling cancel while idle does nothing, so repeated calls change nothing.
        if (!isOnSearch) {
            return;
        }
        isOnSearch = false;
        viewOverlay.setOnClickListener(this);
        viewOverlay.setVisibility(View.VISIBLE);
        ivCancelSearch.setVisibility(View.GONE);
        // isOnSearch is already false, so the watcher run by this clear hides the grey overlay and
        // passes an empty string to the listener before the null below.
        txtSearchInput.setText("");
        txtSearchInput.setVisibility(View.GONE);
        ivClear.setVisibility(View.GONE);
        searchGreyOverlay.setVisibility(View.GONE);
        UiUtils.hideKeyboard(getContext(), txtSearchInput);
        // null signals that the query was dropped; onSearchLeave follows it.
        onCustomSearchListener.onSearchTextChange(null);
        onCustomSearchListener.onSearchLeave();
    }

    /**
     * Clearing in place keeps search mode; the watcher then hides the clear icon and shows the
     * grey overlay.
     */
    protected void onSearchClear() {
        txtSearchInput.getText().clear();
    }

    public void setOnSearchTextChangeListener(OnCustomSearchListener onCustomSearchListener) {
        this.onCustomSearchListener = onCustomSearchListener;
    }

    public void setSearchHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            hint = getResources().getString(R.string.search_hint);
        }
        tvOverlay.setText(hint);
        txtSearchInput.setHint(hint);
    }

    /**
     * The resource-id variant has no fallback to the default hint.
     */
    public void setSearchHint(int resId) {
        tvOverlay.setText(resId);
        txtSearchInput.setHint(resId);
    }

    /**
     * Clears any text before showing the keyboard, so entering search always starts with an empty
     * query.
     */
    public void requestEditTextFocus() {
        txtSearchInput.requestFocus();
        txtSearchInput.getText().clear();
        UiHelper.showKeyboard(txtSearchInput);
    }

    /**
     * onSearchTextChange receives the current query, an empty string after clears, and null on
     * cancel.
     */
    public interface OnCustomSearchListener {
        public void onSearchTextChange(String text);

        public void onSearchFocus();

        public void onSearchLeave();
    }
}
