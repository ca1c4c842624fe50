/*
 * Holds a user's country, city and image URL, and turns them into display text, a search match, a
 * JSON object and a Parcel. Every text form is built from the city and country pair, and each
 * falls back to whichever part is non-empty. The Parcel constructor and writeToParcel must use the
 * same field order.
 */
package com.peldebex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.peldebex.helper.BaseFilter;
import com.peldebex.helper.IFilterModel;
import com.peldebex.helper.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLocation implements Parcelable, IFilterModel {
	@SerializedName("country")
	private String country;

	@SerializedName("city")
	private String city;

	@SerializedName("image")
	private String image;

	public UserLocation(String country, String city, String image) {
		this.country = country;
		this.city = city;
		this.image = image;
	}

	@Override
	public boolean containsSearchKey(String searchKey) {
		return BaseFilter.isMatchSearchKey(searchKey, getCity(), getCountry());
	}

	@Override
	public String toString() {
		// Concatenating with an empty string turns a null result into the text "null". This
		// happens, for example, when the city is empty and the country is null.
		return "" + getCityCountryNameWithSpace();
	}

	public JSONObject createJsonObject() {
		JSONObject joLocation = new JSONObject();
		try {
			joLocation.put("country", getCountry());
			// Only country and city go into the JSON, and image is left out. If a put fails, the
			// exception is logged and the object comes back with whatever keys were set before the
			// failure.
			joLocation.put("city", getCity());
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}

		return joLocation;
	}

	// Parcelable
	public UserLocation(Parcel in) {
		// Reads in the order writeToParcel writes: country, city, image. Reordering either side
		// swaps the field values on the way back.
		this.country = (String) in.readValue(String.class.getClassLoader());
		this.city = (String) in.readValue(String.class.getClassLoader());
		this.image = (String) in.readValue(String.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(country);
		dest.writeValue(city);
		dest.writeValue(image);
	}

	public static final Parcelable.Creator<UserLocation> CREATOR = new Parcelable.Creator<UserLocation>() {

		@Override
		public UserLocation createFromParcel(Parcel source) {
			return new UserLocation(source);
		}

		@Override
		public UserLocation[] newArray(int size) {
			return new UserLocation[size];
		}
	};

	public String getCityCountryNameWithComma(){
		// An empty or null city yields the country alone, even when that is null. An empty country
		// yields the city. Otherwise both are joined, so "Paris" and "France" give "Paris,
		// France".
		return TextUtils.isEmpty(city) ? country :
				(TextUtils.isEmpty(country) ? city : String.format("%s, %s", city, country));
	}

	public String getCityCountryNameWithSpace(){
		// Uses the same fallbacks as the comma form but joins with a space, so "Paris" and
		// "France" give "Paris France".
		return TextUtils.isEmpty(city) ? country :
				(TextUtils.isEmpty(country) ? city : String.format("%s %s", city, country));
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
