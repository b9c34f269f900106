/*
 * Stores the last weather reading and the city coordinates as separate keys in the "local-config"
 * SharedPreferences file, behind one process-wide instance. Each setter writes one key with apply,
 * which returns before the disk write completes. Each getter reads afresh and returns "" for a
 * missing string or 0 for a missing number. clear() empties the whole file, including any other
 * keys kept there.
 */
package com.belvalin.mvp.ui.localnews.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;

public class WeatherStore {

    /**
     * Created eagerly. The instance holds no fields, so every call fetches the preferences again.
     */
    private static WeatherStore instance = new WeatherStore();

    private WeatherStore(){
    }

    public static WeatherStore getInstance(){
        return instance;
    }

    public void setTemp(int temp){
        getPrefs().edit().putInt("weather-temp", temp).apply();
    }

    public void setUpdateTime(long updateTime){
        getPrefs().edit().putLong("weather-update", updateTime).apply();
    }

    public void setLocationId(String locationId){
        getPrefs().edit().putString("weather-lid", locationId).apply();
    }

    /**
     * Requires SdkCore.getAppContext to return a context before any getter or setter runs.
     */
    public SharedPreferences getPrefs(){
        Context context = SdkCore.getAppContext();
        return context.getSharedPreferences("local-config",
                Context.MODE_PRIVATE);
    }

    public void setHighTemp(int highTemp){
        getPrefs().edit().putInt("weather-hightemp", highTemp).apply();
    }

    /**
     * Coordinates are stored as strings, so callers parse them and must handle the "" returned
     * when none was saved.
     */
    public void setLatitude(String latitude){
        getPrefs().edit().putString("city-lat", latitude).apply();
    }

    public String getLocationId(){
        return getPrefs().getString("weather-lid", "");
    }

    public void setLowTemp(int lowTemp){
        getPrefs().edit().putInt("weather-lowtemp", lowTemp).apply();
    }

    public void setLongitude(String longitude){
        getPrefs().edit().putString("city-lng", longitude).apply();
    }

    public String getLatitude(){
        return getPrefs().getString("city-lat", "");
    }

    public void setRawCode(String rawCode){
        getPrefs().edit().putString("weather-rawcode", rawCode).apply();
    }

    public String getLongitude(){
        return getPrefs().getString("city-lng", "");
    }

    public void setCode(String code){
        getPrefs().edit().putString("weather-code", code).apply();
    }

    /**
     * Returns 0 when no update was ever stored, so now minus this value equals the whole current
     * timestamp and exceeds any freshness limit.
     */
    public long getUpdateTime(){
        return getPrefs().getLong("weather-update", 0);
    }

    public void setPage(String page){
        getPrefs().edit().putString("weather-page", page).apply();
    }

    public String getRawCode(){
        return getPrefs().getString("weather-rawcode", "");
    }

    public String getCode(){
        return getPrefs().getString("weather-code", "");
    }

    public String getPage(){
        return getPrefs().getString("weather-page", "");
    }

    /**
     * The default of 0 cannot be told apart from a stored reading of 0; the high and low
     * temperatures below behave the same way.
     */
    public int getTemp(){
        return getPrefs().getInt("weather-temp", 0);
    }

    public int getHighTemp(){
        return getPrefs().getInt("weather-hightemp", 0);
    }

    public int getLowTemp(){
        return getPrefs().getInt("weather-lowtemp", 0);
    }

    public void clear(){
        getPrefs().edit().clear().apply();
    }
}
