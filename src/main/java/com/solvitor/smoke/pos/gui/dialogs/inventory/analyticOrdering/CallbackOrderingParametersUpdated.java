/*
 * Declares the methods through which an implementer receives updated analytic ordering parameters
 * for a mode id and answers queries about company-wide defaults and the current mode ids.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;

public interface CallbackOrderingParametersUpdated {
	public void panelUpdated(Integer iAnalyticOrderingModeId, CompanyAnalyticParameters companyAnalyticParameters);
	public boolean isDefaultForAllCompany(int companyId, Integer analyticOrderingModeCompanySpecificId);
	public CompanyAnalyticParameters getAllCompanyDefault(int companyId);
	public Integer getModeCompanySpecficId();
	public Integer getModeId();
}
