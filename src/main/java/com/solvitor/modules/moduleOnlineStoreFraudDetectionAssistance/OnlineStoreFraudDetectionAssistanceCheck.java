/*
 * A row model for one fraud detection check: an index into
 * OnlineStoreFraudDetectionAssistanceModule.CHECKS and a weight stored as a fraction of 1.
 * getMetaData defines a two-column table. getV supplies each row: the object itself, shown through
 * toString as the check's name, and its weight. getCheck returns the index, which callers filter
 * on.
 */
package com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnlineStoreFraudDetectionAssistanceCheck extends HBObject {

	/**
	 * Class.hashCode is an identity hash, so this id is constant within one run but not fixed
	 * across runs.
	 */
	public static final int MDI_BASIC = OnlineStoreFraudDetectionAssistanceCheck.class.hashCode();

	private static final Logger LOGGER = LogManager.getLogger();

	private int checkIndex = 0;

	/**
	 * The constructor always replaces this default.
	 */
	private Double setting = 1.0;

	public OnlineStoreFraudDetectionAssistanceCheck(int checkIndex, Double weight) {
		this.checkIndex = checkIndex;
		this.setting = weight;
	}

	public Double getWeight() {
		return setting;
	}

	/**
	 * The order of values must match the columns in getMetaData: the check first, then the weight.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();

		v.add(this);
		v.add(setting);

		return v;
	}

	public String toString() {
		// checkIndex must be a valid index into CHECKS, or this throws.
		return OnlineStoreFraudDetectionAssistanceModule.CHECKS[checkIndex];
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>Check</html>"
				, OnlineStoreFraudDetectionAssistanceCheck.class
				, null
				, 0
				, 300);

		HBTableColumn tc1 = new HBTableColumn("<html><center>Weight</html>"
				, Double.class
				, 2
				, 0
				, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);

		// Marks the first column as holding the row object itself, which matches the first value
		// in getV.
		tc0.setAsObjectColumn();

		data.setFontSize(12);

		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public void setWeight(double setting) {
		this.setting = setting;
	}
	
	public int getCheck() {
		return checkIndex;
	}
}
