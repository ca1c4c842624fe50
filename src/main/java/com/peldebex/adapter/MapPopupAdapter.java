/*
 * Gives Google Maps the inner contents of a marker's info window, filled from the marker's title
 * and snippet.
 */
package com.peldebex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peldebex.tripple.R;

/**
 * Info window of the suggestion map: the place name over its address, in the default window frame.
 */
public class MapPopupAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater mInflater;

    public MapPopupAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default window frame and ask getInfoContents for
        // what goes inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // No parent is passed, because the map takes the returned view as it is.
        View popup = mInflater.inflate(R.layout.layout_map_popup, null);
        ((TextView) popup.findViewById(R.id.tv_map_popup_title)).setText(marker.getTitle());
        ((TextView) popup.findViewById(R.id.tv_map_popup_snippet)).setText(marker.getSnippet());
        return popup;
    }
}
