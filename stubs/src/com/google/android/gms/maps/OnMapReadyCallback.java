// Stand-in for the Google Maps Android API renderer (not served here): only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
