package com.solvitor.websocket.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A request received over the web socket: {"action": "<name>"}, the name one of ACTIONS.
 */
public class WSAction {

	public static final String[] ACTIONS = { "GetProductTypesAction", "GetBrandsAction" };

	/**
	 * Bound to the "action" key; stays null when the key is absent.
	 */
	@JsonProperty("action")
	private String action;

	public String getAction() {
		return action;
	}
}
