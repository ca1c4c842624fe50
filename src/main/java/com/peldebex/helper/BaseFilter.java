/*
 * Built on Android's Filter: performFiltering runs on a worker thread and reads the owner's full
 * list through IBaseFilter. publishResults then hands the result to the owner's
 * notifyDataSetChanged on the UI thread. Each model decides for itself whether it matches, through
 * IFilterModel. The static isMatchSearchKey helpers let models test their own strings or nested
 * models.
 */
package com.peldebex.helper;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the owner's full model list by a search key and hands the matches back to the owner.
 * An empty key gives the full list itself.
 */
public class BaseFilter<T extends IFilterModel> extends Filter {

    public interface IBaseFilter<T> {
        List<T> getTotalModels();

        void notifyDataSetChanged(List<T> models);
    }

    private final IBaseFilter<T> mOwner;

    public BaseFilter(IBaseFilter<T> owner) {
        mOwner = owner;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The key is trimmed and lower-cased once here, so every model receives it ready; for
        // example "  Paris " becomes "paris".
        String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        List<T> totalModels = mOwner.getTotalModels();
        FilterResults results = new FilterResults();
        if (key.isEmpty() || totalModels == null) {
            results.values = totalModels;
        } else {
            List<T> matches = new ArrayList<>();
            // The loop walks a copy of the owner's list taken at this point, not the list itself.
            for (T model : new ArrayList<>(totalModels)) {
                if (model.containsSearchKey(key)) {
                    matches.add(model);
                }
            }
            results.values = matches;
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        mOwner.notifyDataSetChanged((List<T>) results.values);
    }

    /**
     * Only the values are lower-cased, not the key, so the caller must pass a key that is already
     * lower-case, as performFiltering does. Null values are skipped.
     */
    public static boolean isMatchSearchKey(String key, String... values) {
        for (String value : values) {
            if (value != null && value.toLowerCase(Locale.getDefault()).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any nested model matches; a null list matches nothing.
     */
    public static boolean isMatchSearchKey(String key, List<? extends IFilterModel> models) {
        if (models != null) {
            for (IFilterModel model : models) {
                if (model.containsSearchKey(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
