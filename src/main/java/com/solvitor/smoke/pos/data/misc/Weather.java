/*
 * A weather snapshot: temperature, humidity, rain and snow flags, a pipe-joined string of weather
 * type ids, and an icon. The first constructor derives these from a list of weather types and
 * stamps the current time. The second rebuilds them from stored values, leaving the icon null and
 * the type list empty.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.pos.common.weather.WeatherType;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Weather {
	private final static Logger LOGGER = LogManager.getLogger();

	public final static String BASE_URL = "http://api.openweathermap.org/data/2.5/";
	public final static String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";
	private final static String THUNDERSTORM = "Thunderstorm";
	private final static String DRIZZLE = "Drizzle";
	private final static String RAIN = "Rain";
	private final static String SNOW = "Snow";

	private DateTime date = null;
	private Double temp = null;
	private Double humidity = null;
	/**
	 * These are Boolean objects, and the second constructor can set them to null.
	 */
	private Boolean rain = false;
	private Boolean snow = false;
	private ArrayList<WeatherType> weatherTypes = new ArrayList<WeatherType>();
	private String weatherTypeString = "";
	private String icon = null;

	/**
	 * Weather Types:
	 * 
	 * if: 
	 * 	Thunderstorm - rain
	 * 	Drizzle - rain
	 * 	Rain - rain
	 * 	Snow - snow
	 */
	public Weather(Double temp, Double humidity, ArrayList<WeatherType> weatherTypes) {

		// This is the time the object is constructed, not the time of the observation.
		this.date = new DateTime();
		
		setTempAndHumidity(temp, humidity);

		String iconToUse = null;
		// Rain-like types and snow types set their flag and become the icon candidate, with the
		// last such type winning. Otherwise the icon ends as the last type's image. For a Rain
		// type with id 7 followed by another type with id 9, the string becomes "7|9|", rain is
		// true and the icon is the Rain image.
		for (WeatherType wt : weatherTypes) {
			weatherTypeString += wt.getId() + "|";
			if (wt.getType().equals(THUNDERSTORM) || wt.getType().equals(DRIZZLE) || wt.getType().equals(RAIN)) {
				rain = true;
				iconToUse = wt.getImage();
			} else if (wt.getType().equals(SNOW)) {
				snow = true;
				iconToUse = wt.getImage();
			}
			this.icon = wt.getImage();
			LOGGER.info(this.icon);
		}
		
		// if rain or snow make the icon an icon of one of those
		if(iconToUse != null) {
			this.icon = iconToUse;
			LOGGER.info("USING - " + this.icon);
		}

		if (weatherTypeString.length() > 0) {
			// Drops the trailing pipe, so "7|9|" becomes "7|9". An empty list leaves "".
			weatherTypeString = weatherTypeString.substring(0, weatherTypeString.length() - 1);
		}

		this.weatherTypes = weatherTypes;

	}

	/**
	 * A value that fails Utils.isValidDouble leaves its field null.
	 */
	private void setTempAndHumidity(Double temp, Double humidity) {
		if(Utils.isValidDouble(temp)) {
			this.temp = temp;
		}
		if(Utils.isValidDouble(humidity)) {
			this.humidity = humidity;
		}
	}

	public Weather(DateTime dateTime, Double temp, Double humidity, Boolean rain, Boolean snow, String weatherTypesString) {
		this.date = dateTime;
		
		setTempAndHumidity(temp, humidity);
		
		this.snow = snow;
		this.rain = rain;
		this.weatherTypeString = weatherTypesString;
	}

	public Double getTemp() {
		return temp;
	}

	public Double getHumidity() {
		return humidity;
	}

	public String getWeatherTypeString() {
		return weatherTypeString;
	}

	@Override
	public String toString() {
		return "Weather [date=" + date + ", temp=" + temp + ", humidity=" + humidity + ", rain=" + rain + ", snow=" + snow + ", weatherTypes=" + weatherTypes + "]";
	}

	/**
	 * Returns the image of the rain or snow weather type if there is one,
	 * otherwise the image of the last weather type.
	 */
	public String getImage() {
		return icon;
	}

	public Boolean getRain() {
		return rain;
	}

	public Boolean getSnow() {
		return snow;
	}
}
