/*
 * Builds analytic purchase orders for a set of companies, one TaskBuildAnalyticOrder per company,
 * and gathers the orders they produce. The constructor fixes the company map, loading active
 * auto-analytic companies from the database when none is given, and the order parameters.
 * doInBackground may first delete stale analytic orders for companies outside the map, then runs
 * the per-company tasks. In the background path each task runs on its own thread while this task
 * polls them in a round-robin queue. It merges their progress into one percentage and passes each
 * finished order to pos and the optional callback.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

public class TaskBuildAnalyticOrderAllCompanies extends TaskForProgressBar {

	/**
	 * Only the values are read, iterated in insertion order, so companies are processed in the
	 * order they were put in the map.
	 */
	private LinkedHashMap<Integer, Company>		companies	= null;
	/**
	 * Passed to every per-company task; the constructor overwrites this 500.0 default with its
	 * argument, even when that argument is null.
	 */
	private Double								minAmount	= 500.0;
	private boolean								automaticGeneration	= true;
	private CallbackBuildAnalyticOrderAllCompanies callback = null;
	private LinkedList<PurchaseOrder>			pos			= new LinkedList<PurchaseOrder>();
	private boolean								showProgress = false;
	private boolean deleteAnalyticOrderForCompaniesNotInList = false;
	/**
	 * These defaults are kept when the constructor gets null; both go to each per-company task,
	 * and status also picks which analyticpurchaseorder rows the delete removes.
	 */
	private Integer type = 4;
	private String status = "ANALYTIC";

	

	public TaskBuildAnalyticOrderAllCompanies(boolean deleteAnalyticOrderForCompaniesNotInList, boolean automaticGeneration, LinkedHashMap<Integer, Company> companies, Double minAmount, Integer type, String status, CallbackBuildAnalyticOrderAllCompanies callback) {
		super("Creating Analytics for All Companies...");
		setLogTaskUpdates(false);
		setMinorTaskDescription("Initializing...");
		this.companies = companies;
		this.deleteAnalyticOrderForCompaniesNotInList = deleteAnalyticOrderForCompaniesNotInList;
		if(this.companies == null) {
			setMinorTaskDescription("Getting companies...");
			this.companies = SmokeUtils.getDB().getCompaniesOnlyActiveAndAutoAnalytic();
			// Companies loaded from the database force the delete step in doInBackground on.
			this.deleteAnalyticOrderForCompaniesNotInList = true;
		}
		setMinorTaskDescription("Initializing "+this.companies.size()+" Companies...");
		this.minAmount = minAmount;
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
				ArrayList<Integer> idsToDelete = new ArrayList<Integer>();
				for(Company c : companies.values()) {
					idsToDelete.add(c.getId());
				}
				// Example: companies with ids 3 and 7 give "companyId not in (3,7)", removing
				// orders of this status for every other company; a single quote in status is
				// doubled so it stays inside the SQL literal.
				String q = "delete from analyticpurchaseorder where companyId not in ("+Utils.convertCollectionToString(idsToDelete, ",")+") and status = '"+status.replace("'", "''")+"'";
				SmokeUtils.getDB().executeUpdateOrDelete(q);
			}
			if(showProgress) {
				runInProgressBars();
			} else {
				runInBackground();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached even after an exception, so the progress bar is always marked complete.
		setComplete();
		return null;
	}

	/**
	 * Runs companies one at a time: each company's task gets its own DialogProgressBar, and its
	 * order is read once setVisible returns; the outer bar counts companies, e.g. 2 of 5.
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
				TaskBuildAnalyticOrder t = new TaskBuildAnalyticOrder(null, c, null, true, minAmount, type, status);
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
	private Queue<TaskBuildAnalyticOrder> tasks = new LinkedList<TaskBuildAnalyticOrder>();
	
	private void runInBackground() {
		tasks = new LinkedList<TaskBuildAnalyticOrder>();
		int cCount = 0;
		int totalSize = companies.size();
		// Cancellation is checked only while tasks are created and once before they start; after
		// that, every started thread is awaited to the end.
		for(Company c : companies.values()) {
			if(!canceled) {
				cCount++;
				TaskBuildAnalyticOrder t = new TaskBuildAnalyticOrder(null, c, null, automaticGeneration, minAmount, type, status);
				tasks.add(t);
			}
		}
		int totalTasks = tasks.size();
		LOGGER.info("Starting "+totalTasks+" Tasks...");
		cCount = 0;
		if(!canceled) {
			HashMap<Integer, Integer> taskCompletionStatus = new HashMap<Integer, Integer>();
			for(TaskBuildAnalyticOrder t : tasks) {
				cCount++;
				LOGGER.info("Starting "+cCount+"/"+tasks.size()+" Tasks...");
				taskCompletionStatus.put(t.getTaskId(), 0);
				// Each task runs on its own thread, so all companies are built at the same time.
				Thread thread = new Thread(t);
				thread.setName("ANALYTIC -> "+t.getCompanyName());
				thread.start();
			}
			cCount = 0;
			// Cycle through the running tasks, re-queuing each one until it is done
			while(!tasks.isEmpty()) {
				updateTaskPercentage(taskCompletionStatus);
				TaskBuildAnalyticOrder t = tasks.poll();
				String cText = "Building Analytic Orders ["+cCount+"/"+totalSize+" | "+pos.size()+" Orders]";
				// Counts tasks no longer in the queue: with 3 companies all running, polling one
				// leaves 2, so the bar shows 1 of 3 until some tasks finish and are not re-added.
				setProgressBarValue(totalSize-tasks.size(), totalSize);
				if(t.isDone()) {
					taskCompletionStatus.put(t.getTaskId(), 100);
					cCount++;
					PurchaseOrder po = t.getPurchaseOrder();
					if(po != null) {
						// The callback receives each order as soon as its task is done, on this
						// worker thread, before the order is added to pos.
						if(callback != null) {
							callback.addPurchaseOrder(po);
						}
						pos.add(po);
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
					// Only a task that reports some progress causes a one-second pause; a task
					// still at 0 is re-queued with no wait.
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
	}

	/**
	 * Averages the per-task percentages: 4 tasks at 100, 50, 0 and 0 give 150*100/400 = 37. It is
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
