/*
 * Fills a customer-facing panel for one account in the background. It sets the name, the
 * membership line, rewards progress, how much of the active cigar range the customer has tried,
 * and the last visit, recommendation and top item taken from the account's yearly stats. Each step
 * announces itself through the minor task description before it runs. An exception skips the
 * remaining steps and is both printed and shown to the user. The task is then marked complete.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.SmokeListItemModel;

import javax.swing.JProgressBar;

public class TaskLoadCustomerInterfaceForAccount extends TaskForProgressBar {

	//<editor-fold defaultstate="collapsed" desc="// global vars">
	private DatabaseAccessLocal db = null;
	private HBAccount account = null;
	private HBLabel lblAccountName = null;
	private HBLabel lblMember = null;
	private HBLabel lblCigarStatus = null;
	private HBLabel lblDaysSinceLastVisit = null;
	private HBLabel lblRecommendation = null;
	private HBLabel lblTopItem = null;
	private HBLabel lblRewardsNote = null;
	private JProgressBar progressBarRewards = null;
	private JProgressBar progressBarCigarStatus = null;
	//</editor-fold>

	public TaskLoadCustomerInterfaceForAccount(
			DatabaseAccessLocal db,
			HBAccount account,
			HBLabel lblAccountName,
			HBLabel lblMember,
			HBLabel lblCigarStatus,
			JProgressBar progressBarCigarStatus,
			HBLabel lblDaysSinceLastVisit,
			HBLabel lblRecommendation,
			HBLabel lblTopItem,
			HBLabel lblRewardsNote,
			JProgressBar progressBarRewards) {
		
		super("Loading Account Information...");
		// Silences the chime that would otherwise play when the task finishes.
		super.turnoffDoneChime();
		
		setLogTaskUpdates(true);
		// Calls toString on the account, so the account must be non-null when the task is built.
		setMinorTaskDescription(account.toString());
		
		this.db = db;
		this.account = account;
		this.lblAccountName = lblAccountName;
		this.lblMember = lblMember;
		this.lblCigarStatus = lblCigarStatus;
		this.lblDaysSinceLastVisit = lblDaysSinceLastVisit;
		this.lblRecommendation = lblRecommendation;
		this.lblTopItem = lblTopItem;
		this.lblRewardsNote = lblRewardsNote;
		this.progressBarRewards = progressBarRewards;

		this.progressBarCigarStatus = progressBarCigarStatus;
	}

	@Override
	public Void doInBackground() {

		try {

			setMinorTaskDescription("Loading Account Name");

			lblAccountName.setText(account.toString());

			setMinorTaskDescription("Loading Account Membership");

			// The level is looked up among active levels only; if the account's level is not
			// found, m is null and the next line throws, which skips every later step.
			AccountLevel m = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());

			if(m.isMembership()){
				lblMember.setText(m.getName());
				lblMember.setFontColor(Constants.GREEN);
			}else{
				lblMember.setText("Ask us how to become a member!");
				lblMember.setFontColor(Constants.RED);
			}

			setMinorTaskDescription("Loading Rewards");

			if(null != account){
				// The key carries the progress bar value as an integer and the value carries the
				// note text.
				KeyValuePair kvp  = account.getRewardsDisplayCustomerInterface();
				lblRewardsNote.setText(kvp.getValueAsString());
				progressBarRewards.setValue(kvp.getKeyAsInteger());
			}

			setMinorTaskDescription("Loading Cigar Statistics");

			// Counts the distinct product type 1 cigars across all of this account's transactions,
			// linked through the line items' pid.
			String queryUniqueCigars = "SELECT count(distinct(itemId)) FROm transaction,"
					+ "transactionlineitem, cigar where cigar.id = itemId and productType = 1"
					+ " and transaction.id = transactionlineitem.pid "
					+ " and accountId = ?";

			// The appended filter narrows the count to cigars still marked active.
			String queryUniqueCigarsThatAreActive = queryUniqueCigars + " and active = 1";

			// The denominator: every active product type 1 cigar, not tied to the account.
			String queryCurrentActiveCigars = "select count(*) from cigar where active = 1 and productType = 1";

			int uniqueCigars = db.getIntegerResult(queryUniqueCigars,account.getId());

			int uniqueCigarsThatAreActive = db.getIntegerResult(queryUniqueCigarsThatAreActive,account.getId());

			int currentActiveCigars = db.getIntegerResult(queryCurrentActiveCigars);

			//<editor-fold defaultstate="collapsed" desc="//update progress bar for cigars">
			lblCigarStatus.setText("You have smoked " + uniqueCigarsThatAreActive + 
					" of the " + currentActiveCigars + 
					" different cigars in our humidor! " + 
					"All time, you have smoked " + uniqueCigars + 
					" different cigars with us!");

			// The share is truncated to a whole percent; e.g. 7 of 40 active cigars gives 0.175 *
			// 100 = 17.5, shown as 17.
			int status = (int)(((double)uniqueCigarsThatAreActive/(double)currentActiveCigars)*100);

			progressBarCigarStatus.setValue(status);
			//</editor-fold>
			
			
			setMinorTaskDescription("Loading Recommendations");
			// Runs last and draws on the account's stats for the year.
			updateRecommendation();
			

		} catch (Exception ex) {
			ex.printStackTrace();
			// Besides printing the trace, an error dialog is shown to the user.
			Utils.showMessageError(ex);
		}

		setComplete();

		return null;
	}

	private void updateRecommendation(){
		SmokeListItemModel model = account.getStatsForYear(true,true,false);
		
		//<editor-fold defaultstate="collapsed" desc="//days since last visit">
		lblDaysSinceLastVisit.setObjectInLabel("Last Visit: " + model.getDaysSinceLastVisitDisplay(false), true);
		//</editor-fold>
		
		//<editor-fold defaultstate="collapsed" desc="//top vs. average vs. recommendation">
		lblRecommendation.setText(true, model.getRecommendation(db, false, true));
		// The recommendation is always shown in green.
		lblRecommendation.setFontColorToGreen();
		
		lblTopItem.setText(true, model.getTopItemDisplay(false, true));
		
		// Green wins over yellow when both hold; if neither holds, the label keeps whatever color
		// it already had.
		if(model.topIsRecommendedOrMoreExpensiveOption()){
			lblTopItem.setFontColorToGreen();
		}else if(model.topIsMoreThanAverage()){
			lblTopItem.setFontColorToYellow();
		}
		//</editor-fold>
	}

	@Override
	public String toString() {
		// A fixed name used wherever this task is printed.
		return "TASK - LOADING CUSTOMER INTERFACE FOR ACCOUNT";
	}
}
