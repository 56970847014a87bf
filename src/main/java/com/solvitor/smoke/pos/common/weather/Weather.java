/*
 * Holds one weather reading: time, temperature, humidity, rain and snow flags, the type list and
 * an icon. The list constructor stamps the current time and derives the flags, the icon and a
 * pipe-joined id string from the WeatherType list. The second constructor rebuilds a reading from
 * stored values; it leaves the type list empty and the icon null. In both, temperature and
 * humidity stay null unless Utils.isValidDouble accepts them.
 */
package com.solvitor.smoke.pos.common.weather;

import com.solvitor.smoke.pos.common.Utils;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Weather {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final String BASE_URL = "http://api.openweathermap.org/data/2.5/";  
	public static final String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";

	/**
	 * Thunderstorm, Drizzle and Rain set the rain flag; Snow sets the snow flag.
	 */
	private static final String THUNDERSTORM = "Thunderstorm";
	private static final String DRIZZLE = "Drizzle";
	private static final String RAIN = "Rain";
	private static final String SNOW = "Snow";

	private DateTime date = null;
	private Double temp = null;
	private Double humidity = null;
	private Boolean rain = false;
	private Boolean snow = false;
	private ArrayList<WeatherType> weatherTypes = new ArrayList<WeatherType>();
	private String weatherTypeString = "";
	private String icon = null;

	public Weather(Double temp, Double humidity, ArrayList<WeatherType> weatherTypes) {

		this.date = new DateTime();

		setTempAndHumidity(temp, humidity);

		String iconToUse = null;
		// Each type appends its id and a pipe. For example, ids 3 and 7 build "3|7|", which is
		// trimmed to "3|7" after the loop.
		for (WeatherType wt : weatherTypes) {
			weatherTypeString = weatherTypeString + wt.getId() + "|";
			if (wt.getType().equals(THUNDERSTORM) || 
					wt.getType().equals(DRIZZLE) || 
					wt.getType().equals(RAIN)) {
				rain = true;
				iconToUse = wt.getImage();
			}
			else if (wt.getType().equals(SNOW)) {
				snow = true;
				iconToUse = wt.getImage();
			}
			// The icon ends up as the last type's image, unless a precipitation type set
			// iconToUse. For [Rain, Clouds] the loop leaves the Clouds image, and the check below
			// switches it to the Rain image.
			icon = wt.getImage();
			LOGGER.info(icon);
		}
		if (iconToUse != null) {
			icon = iconToUse;
			LOGGER.info("USING - " + icon);
		}
		// Trimming only a non-empty string keeps an empty type list from reaching the character
		// removal.
		if (weatherTypeString.length() > 0) {
			this.weatherTypeString = Utils.stringRemoveLastCharacter(weatherTypeString);
		}
		// The caller's list is stored by reference, so later changes to it show through here.
		this.weatherTypes = weatherTypes;
	}

	/**
	 * A rejected value leaves the field as it was, which is null on a new object.
	 */
	private void setTempAndHumidity(Double temp, Double humidity) {
		if (Utils.isValidDouble(temp)) {
			this.temp = temp;
		}
		if (Utils.isValidDouble(humidity)) {
			this.humidity = humidity;
		}
	}

	/**
	 * The flags and the id string are taken as given, without checking them against any types.
	 */
	public Weather(DateTime dateTime, Double temp, Double humidity, Boolean rain, Boolean snow,
			String weatherTypesString) {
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
		return "Weather [date=" + date + ", temp=" + temp + ", humidity=" + humidity + ", rain=" + rain + ", snow="
				+ snow + ", weatherTypeString=" + weatherTypeString + ", weatherTypes=" + weatherTypes + "]";
	}

	public String getImage() {
		return this.icon;
	}

	public Boolean getRain() {
		return rain;
	}

	public Boolean getSnow() {
		return snow;
	}

	public DateTime getDate() {
		return date;
	}


}
