package com.belvalin.beans;

/**
 * Current weather of a location (and, in tomorrow, the next day's high, low and codes).
 * code is the server's condition code ("d04"); normalizedCode is that code without its day/night
 * letter, which picks the icon. Temperatures are whole degrees; updateTime is in seconds.
 */
public class WeatherInfo {
    public long locationId;
    public String weatherPage;
    public String code;
    public String normalizedCode;
    public String weatherName;
    public String station;
    public String localTime;
    public int temperature;
    public int feelsLike;
    public int uvIndex;
    public long updateTime;
    public int high;
    public int windSpeed;
    public int low;
    public int humidity;
    public WeatherInfo tomorrow;
}
