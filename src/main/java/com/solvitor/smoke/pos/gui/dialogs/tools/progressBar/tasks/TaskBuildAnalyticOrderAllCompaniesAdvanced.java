/*
 * Builds analytic purchase orders for a set of companies with TaskBuildAnalyticOrderAdvanced,
 * giving each task an ordering mode and an optional budget from an allocation map. The constructor
 * resolves defaults: companies come from the database when none are given, and the mode comes from
 * SmokeUtils when none is set. doInBackground first removes stale analytic orders with the same
 * status. It then runs the per-company tasks either one by one in their own progress dialogs or
 * all on separate threads, which it polls in a round-robin queue. Finished orders go to pos and,
 * when a callback is set, to the callback as they arrive.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

public class TaskBuildAnalyticOrderAllCompaniesAdvanced extends TaskForProgressBar {

	private LinkedHashMap<Integer, Company>		companies	= null;
	private CallbackBuildAnalyticOrderAllCompanies callback = null;
	private LinkedList<PurchaseOrder>			pos			= new LinkedList<PurchaseOrder>();
	/**
	 * Shared by every per-company task; never null after the constructor, since a null argument is
	 * replaced by SmokeUtils.getAnalyticModeOrdering().
	 */
	private CompanyAnalyticOrderMode			mode = null;
	/**
	 * Per-company budgets looked up by Company key; when this map is present, the delete step
	 * drops its company filter.
	 */
	private HashMap<Company,Double>				allocations = null;
	/**
	 * Set only by the constructor.
	 */
	private boolean								showProgress = false;
	private boolean deleteAnalyticOrderForCompaniesNotInList = false;
	private Integer type = 4;
	private String status = "ANALYTIC";

	

	/**
	 * Uses every default: delete on, companies loaded from the database, no allocations, the
	 * stored ordering mode, type 4, status "ANALYTIC", background mode and no callback.
	 */
	public TaskBuildAnalyticOrderAllCompaniesAdvanced() {
		this(true, null, null, null, null, null, false, null);
	}
	
	public TaskBuildAnalyticOrderAllCompaniesAdvanced(boolean deleteAnalyticOrderForCompaniesNotInList, LinkedHashMap<Integer, Company> companies, HashMap<Company,Double> allocations, CompanyAnalyticOrderMode mode, Integer type, String status, boolean showProgress, CallbackBuildAnalyticOrderAllCompanies callback) {
		super("Creating Analytics for All Companies...");
		setLogTaskUpdates(false);
		setMinorTaskDescription("Initializing...");
		this.deleteAnalyticOrderForCompaniesNotInList = deleteAnalyticOrderForCompaniesNotInList;
		this.companies = companies;
		this.allocations = allocations;
		if(this.companies == null) {
			setMinorTaskDescription("Getting companies...");
			this.companies = SmokeUtils.getDB().getCompaniesOnlyActiveAndAutoAnalytic();
			// Companies loaded from the database force the delete step in doInBackground on.
			this.deleteAnalyticOrderForCompaniesNotInList = true;
		}
		setMinorTaskDescription("Initializing "+this.companies.size()+" Companies...");
		this.mode = mode;
		if(this.mode == null) {
			this.mode = SmokeUtils.getAnalyticModeOrdering();
		}
		if(type != null) {
			this.type = type;
		}
		if(status != null) {
			this.status = status;
		}
		this.callback = callback;
	}

	@Override
	public Void doInBackground() {
		try {
			if(deleteAnalyticOrderForCompaniesNotInList) {
				// Without allocations, only orders for companies outside the map are removed, e.g.
				// "companyId not in (3,7)"; with allocations, every order of this status is
				// removed. A single quote in status is doubled so it stays in the SQL literal.
				String q = "delete from analyticpurchaseorder where status = '"+status.replace("'", "''")+"'";
				if(allocations == null) {
					ArrayList<Integer> idsToDelete = new ArrayList<Integer>();
					for(Company c : companies.values()) {
						idsToDelete.add(c.getId());
					}
					q += " and companyId not in ("+Utils.convertCollectionToString(idsToDelete, ",")+")";
				}
				SmokeUtils.getDB().executeUpdateOrDelete(q);
			}
			if(showProgress) {
				runInProgressBars();
			} else {
				runInBackground();
			}
			// Also logged after a failure inside runInBackground, since that method catches its
			// own exceptions.
			LOGGER.info("All Advanced Analytic Orders are built!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached even after an exception, so the progress bar is always marked complete.
		setComplete();
		return null;
	}

	/**
	 * Runs companies one at a time, each task in its own DialogProgressBar, and reads its order
	 * once setVisible returns; the budget comes straight from allocations.get(c).
	 */
	private void runInProgressBars() {
		int cCount = 0;
		int totalSize = companies.size();
		for(Company c : companies.values()) {
			if(!canceled) {
				cCount++;
				String cText = "Building Analytic Orders ["+cCount+"/"+totalSize+"]";
				setMajorAndMinorTaskDescription(cText, c.getName());
				setProgressBarValue(cCount, totalSize);
				Double budget = allocations.get(c);
				LOGGER.info("MODE USED TO BUILD ORDERS: "+mode.getName());
				TaskBuildAnalyticOrderAdvanced t = new TaskBuildAnalyticOrderAdvanced(null, c, null, true, mode, budget, type, status);
				DialogProgressBar d = new DialogProgressBar((HBUser) SystemAccess.getSolvitorBAEUser(), t, true);
				d.setVisible(true);
				PurchaseOrder po = t.getPurchaseOrder();
				if(po != null) {
					pos.add(po);
				}
			}
		}
	}
	
	/**
	 * Rebuilt by each runInBackground call and drained as tasks finish.
	 */
	private Queue<TaskBuildAnalyticOrderAdvanced> tasks = new LinkedList<TaskBuildAnalyticOrderAdvanced>();
	
	private void runInBackground() {
		try {
			tasks = new LinkedList<TaskBuildAnalyticOrderAdvanced>();
			int cCount = 0;
			int totalSize = companies.size();
			for(Company c : companies.values()) {
				if(!canceled) {
					cCount++;
					Double budget = null;
					// Without an allocation map, or with no entry for this company, the task gets
					// a null budget.
					if(allocations != null) {
						budget = allocations.get(c);
					}
					LOGGER.info("MODE USED TO BUILD ORDERS: "+mode.getName());
					TaskBuildAnalyticOrderAdvanced t = new TaskBuildAnalyticOrderAdvanced(null, c, null, true, mode, budget, type, status);
					tasks.add(t);
				}
			}
			int totalTasks = tasks.size();
			LOGGER.info("Starting "+totalTasks+" Tasks...");
			cCount = 0;
			// Cancellation is checked only while tasks are built and once before any start; after
			// that, every started thread is awaited.
			if(!canceled) {
				HashMap<Integer, Integer> taskCompletionStatus = new HashMap<Integer, Integer>();
				for(TaskBuildAnalyticOrderAdvanced t : tasks) {
					cCount++;
					LOGGER.info("Starting "+cCount+"/"+tasks.size()+" Tasks...");
					taskCompletionStatus.put(t.getTaskId(), 0);
					// Each task runs on its own thread, so all companies are built at the same
					// time.
					Thread thread = new Thread(t);
					thread.setName("ANALYTIC -> "+t.getCompanyName());
					thread.start();
				}
				cCount = 0;
				// Cycle through the running tasks, re-queuing each one until it is done
				while(!tasks.isEmpty()) {
					updateTaskPercentage(taskCompletionStatus);
					TaskBuildAnalyticOrderAdvanced t = tasks.poll();
					String cText = "Building Analytic Orders ["+cCount+"/"+totalSize+" | "+pos.size()+" Orders]";
					// Counts tasks not back in the queue: with 4 companies all running, polling
					// one leaves 3, so the bar shows 1 of 4 until tasks finish and are not
					// re-added.
					setProgressBarValue(totalSize-tasks.size(), totalSize);
					if(t.isDone()) {
						taskCompletionStatus.put(t.getTaskId(), 100);
						cCount++;
						PurchaseOrder po = t.getPurchaseOrder();
						if(po != null) {
							if(callback != null) {
								// The callback receives each order as soon as its task is done, on
								// this worker thread, before the order is added to pos.
								callback.addPurchaseOrder(po);
							}
							pos.add(po);
							// Rebuilt after pos.add so that the order count shown includes the
							// order just added.
							cText = "Building Analytic Orders ["+cCount+"/"+totalSize+" | "+pos.size()+" Orders]";
							setMajorAndMinorTaskDescription(cText, t.getCompanyName()+" - "+Constants.CURRENCY.format(po.getTotal())+" Order");
						} else {
							setMajorAndMinorTaskDescription(cText, t.getCompanyName()+" - No Order");
						}
					} else {
						int progress = t.getProgress();
						if(progress > 0) {
							String minor = "";
							minor = t.getCompanyName()+" - "+progress+"%";
							setMajorAndMinorTaskDescription(cText, minor);
						}
						taskCompletionStatus.put(t.getTaskId(), progress);
						tasks.add(t);
						// Only a task with some progress triggers a one-second pause; a task still
						// at 0 is re-queued at once.
						if(progress > 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Averages the per-task percentages: 3 tasks at 100, 40 and 10 give 150*100/300 = 50. It is
	 * called only inside the polling loop, where the map holds every started task, so total is
	 * above zero.
	 */
	private void updateTaskPercentage(HashMap<Integer,Integer> taskCompletionStatus) {
		int total = taskCompletionStatus.size() * 100;
		int amountComplete = 0;
		for(Integer i : taskCompletionStatus.values()) {
			amountComplete += i;
		}
		int progress = amountComplete*100/total;
		setProgress(progress);
	}
	
	/**
	 * Returns the live list, which fills as tasks finish and holds every built order once
	 * doInBackground returns.
	 */
	public LinkedList<PurchaseOrder> getPurchaseOrders() {
		return pos;
	}

}
