/*
 * Holds an item together with its id, a numeric reason code and a reason text. The values are set
 * only in the constructor and read back through getters.
 */
package com.solvitor.smoke.pos.data.item;

public class HBItemForSyncing
	{
	private HBItem item = null;
	private Integer itemId = null;
	private Integer reasonCode = null;
	private String reason = null;
	public HBItemForSyncing(HBItem item, Integer itemId, Integer reasonCode, String reason) { this.item = item; this.itemId = itemId; this.reasonCode = reasonCode; this.reason = reason; }
	public HBItem getItem() { return item; }
	public Integer getItemId() { return itemId; }
	public Integer getReasonCode() { return reasonCode; }
	public String getReason() { return reason; }
	}
