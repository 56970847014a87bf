/*
 * Loads all weather types from the database once, at class initialization, into a static map keyed
 * by id. Membership is tested by id alone.
 */
package com.solvitor.smoke.pos.common.weather;

import com.solvitor.smoke.pos.common.SmokeUtils;

import java.util.HashMap;

public class WeatherLookup {

	public static HashMap<Integer, WeatherType> weatherTypes = 
			SmokeUtils.getDB().getWeatherTypes();

	public static boolean contains(WeatherType wt) {
		return weatherTypes.containsKey(wt.getId());
	}

}
