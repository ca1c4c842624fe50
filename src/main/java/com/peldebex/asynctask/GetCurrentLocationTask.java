/*
 * Reverse-geocodes a location off the main thread into a city name and a country name, then hands
 * them to a listener on the main thread. The context and listener are held weakly, so the task
 * does not keep them alive and makes no callback once the listener has been collected.
 */
package com.peldebex.asynctask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.peldebex.helper.LogUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetCurrentLocationTask extends AsyncTask<Void, Void, List<String>>{

    private WeakReference<OnGeocoderFinishedListener> mListener;
    private WeakReference<Context> mCtx;
    private Location mLocation;

    public GetCurrentLocationTask(Context context, OnGeocoderFinishedListener listener, Location location){
        mListener = new WeakReference<OnGeocoderFinishedListener>(listener);
        mCtx = new WeakReference<Context>(context);
        mLocation = location;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        double lat = mLocation.getLatitude();
        double lon = mLocation.getLongitude();

        Geocoder geocoder = new Geocoder (mCtx.get(), Locale.getDefault());
        List<String> addressList = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 10);
            if (addresses.isEmpty()) {
                return null;
            }
            Address chosenAdd = addresses.get(0);
            // Picks the address whose non-null locality is alphabetically greatest; a chosen
            // address with a null locality is replaced by the next one. Example: localities null,
            // "B", "A" end with "B", because "A" compares lower.
            for(Address add : addresses){
                if (chosenAdd.getLocality()==null){
                    chosenAdd = add;
                }else {
                    if ((add.getLocality()!=null)&&(add.getLocality().compareTo(chosenAdd.getLocality())>0)){
                        chosenAdd = add;
                    }
                }
            }

            // The result always holds two entries, locality then country, and either may be null.
            addressList = new ArrayList<String>(2);
            addressList.add(chosenAdd.getLocality());
            addressList.add(chosenAdd.getCountryName());

        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return  null;
        }catch (NullPointerException ex) {
            LogUtils.printStackTrace(ex);
            return null;
        }
        return addressList;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // A null result, from no address or from a failure, produces no callback at all.
        if ((mListener.get()!=null)&&(result!=null)){
            mListener.get().onGeocoderFinished(result.get(0), result.get(1));
        }
    }

    public interface OnGeocoderFinishedListener{
        void onGeocoderFinished(String city, String country);
    }
}
