/*
 * Groups sales for a date range into named non-cigar items, a combined NON CIGAR line, a cigar
 * line and an overall total, and formats them as text. Each addNonCigarDRI call recomputes the
 * combined line from every stored item.
 */
package com.solvitor.smoke.pos.data.reporting;

import com.solvitor.smoke.pos.common.Utils;

import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class DetailedReport{
	private Date start = null;
	private Date end = null;
	private LinkedHashMap<String,DetailedReportItem> nonCigarDRIs = new LinkedHashMap<String,DetailedReportItem>();
	private DetailedReportItem nonCigar = null;
	private DetailedReportItem cigar = null;
	private double total = 0;
	
	public DetailedReport(DateTime start_, DateTime end_, double total_){
		// The DateTime values become java.sql.Date, whose toString prints yyyy-mm-dd, so
		// getInterval gives text like "2015-01-01 - 2015-01-31".
		start = new Date(start_.getMillis());
		end = new Date(end_.getMillis());
		total=total_;
	}

	public String getInterval(){
		return start + " - " + end;
	}
	
	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * Returns the live map, so changes made through it skip the NON CIGAR recomputation.
	 */
	public HashMap<String,DetailedReportItem> getNonCigarDRIs() {
		return nonCigarDRIs;
	}

	
	
	public DetailedReportItem getCigar() {
		return cigar;
	}

	public void setCigar(DetailedReportItem cigar) {
		this.cigar = cigar;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
	
	
	public void addNonCigarDRI(DetailedReportItem dri){
		// Items are keyed by description, so a repeated description replaces the earlier item
		// instead of adding to it.
		nonCigarDRIs.put(dri.getDescription(), dri);
		double nonCigarTotal = 0;
		for( DetailedReportItem driNonCigar:nonCigarDRIs.values() ){
			nonCigarTotal += driNonCigar.getAmount();
		}
		// The percent is a fraction of the total: items of 30 and 20 with a total of 200 give 50
		// and 0.25 before rounding. A zero total yields an infinite or NaN percent, and a later
		// setTotal does not refresh this line.
		nonCigar = new DetailedReportItem("NON CIGAR",Utils.round(nonCigarTotal),Utils.round(nonCigarTotal/this.total));
	}
	
	public DetailedReportItem getNonCigar(){
		return nonCigar;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(start.toString()+" - "+end.toString()+" Detailed Sales"+"\n");
		for( DetailedReportItem dri:nonCigarDRIs.values()){
			sb.append(dri.getDescription()+" = "+dri.getAmount()+" ["+dri.getPercent()+"]"+"\n");
		}
		
		// toString needs at least one non-cigar item and a cigar item set beforehand, or nonCigar
		// or cigar is null here.
		sb.append(nonCigar.getDescription()+" = "+nonCigar.getAmount()+" ["+nonCigar.getPercent()+"]");
		sb.append("\n");
		sb.append(cigar.getDescription()+" = "+cigar.getAmount()+" ["+cigar.getPercent()+"]");
		sb.append("\n");
		sb.append("Total = "+total);
		sb.append("\n");
		sb.append("\n");
		return sb.toString();
	}
}
