/*
 * Loads all weather types from the database once, at class initialization, keyed by id; contains
 * matches by id only.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.common.weather.WeatherType;

import java.util.HashMap;

public class WeatherLookup {
	
	public static HashMap<Integer, WeatherType> weatherTypes = SmokeUtils.getDB().getWeatherTypes();
	
	public static boolean contains(WeatherType wt) {
		return weatherTypes.containsKey(wt.getId());
	}
}
