/*
 * Feeds Google Places autocomplete suggestions, held as JSON objects, into a list whose rows show
 * each suggestion's description. Typing drives getFilter: performFiltering fetches suggestions for
 * the typed text, then publishResults swaps them into the inherited mModels list and refreshes the
 * rows. The getSelectedItem methods then read the description or reference of the chosen row from
 * that same list.
 */
package com.peldebex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.peldebex.helper.GeoCoderHelper;
import com.peldebex.helper.Utils;
import com.peldebex.tripple.R;
import com.peldebex.view.CustomTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAdapter extends BaseAdapter2<JSONObject> implements Filterable {

    public GooglePlacesAdapter(Context context) {
        super(context);
    }

    @Override
    public void setModelsAndNotify(List<JSONObject> models) {
        // Replaces the list by assignment, without copying, so later changes to the caller's list
        // show up here too.
        this.mModels = models;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, which publishResults treats as
                // no results.
                if (constraint != null) {
                    // Retrieve the autocomplete results. publishResults swaps them in on the UI
                    // thread.
                    List<JSONObject> places = GeoCoderHelper.getGooglePlacesAutoComplete(constraint.toString());
                    filterResults.values = places;

                    // count stays 0 for an empty result, so an empty list invalidates the data set
                    // rather than changing it.
                    if (!Utils.isEmpty(places)) {
                        filterResults.count = places.size();
                    }
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is swapped only for a real query; with a null constraint the old rows
                // stay in mModels.
                if (constraint != null && results != null) {
                    mModels = (List<JSONObject>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Reads from mModels, so pos must index the list as last published; a missing key throws
     * JSONException.
     */
    public String getSelectedItemDes(int pos) throws JSONException {
        return mModels.get(pos).getString("description");
    }

    public String getSelectedItemRef(int pos) throws JSONException{
        return mModels.get(pos).getString("reference");
    }

    @Override
    public IViewHolder<JSONObject> getViewHolder(int position) {
        return new TextItemHolder();
    }

    public class TextItemHolder implements IViewHolder<JSONObject> {

        @InjectView(R.id.tv_item_content)
        CustomTextView tvContent;

        @Override
        public int getLayoutId() {
            return R.layout.layout_text_item;
        }

        @Override
        public void initView(View contentView, int position) {
            // initView has to run before resetView or initData, since tvContent is null until
            // injection.
            ButterKnife.inject(this, contentView);
        }

        @Override
        public void resetView(int position) {
            tvContent.setText("");
        }

        @Override
        public void initData(JSONObject object, int position) {
            try {
                tvContent.setText(object.getString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
