/*
 * Holds one cash payroll row: id, table, user, date, rate and hours. It turns the row into a table
 * row whose total is rate times hours, passed through Utils.round.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.Utils;

import java.sql.Date;
import java.util.Vector;

public class PayrollCash {

	int id = 0;
	String table = null;
	int userId = -1;
	Date date = null;
	double rate = 0;
	double hours = 0;
	double total = 0;
	
	public PayrollCash(int id, String table, int userId, Date date, double rate, double hours) {
		this.id = id;
		this.table = table;
		this.userId = userId;
		this.date = date;
		this.rate = rate;
		this.hours = hours;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTable() {
		return table;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public Date getDate() {
		return date;
	}
	
	public double getRate() {
		return rate;
	}
	
	public double getHours() {
		return hours;
	}
	
	public Vector<Object> getTableArray() {
		
		// total is set only here, so getTotal returns 0 until getTableArray has run. For example,
		// rate 12.5 and hours 8 give 100 before rounding.
		total = Utils.round(rate*hours, 0);
		
		Vector<Object> v = new Vector<Object>();
		v.add(Integer.valueOf(id));
		// The object itself fills the second column and shows as its date through toString, which
		// needs a non-null date.
		v.add(this);
		v.add(Double.valueOf(hours));
		v.add(Double.valueOf(rate));
		v.add(Double.valueOf(total));
		return v;
	}

	@Override
	public String toString() {
		return date.toString();
	}

	public double getTotal() {
		return total;
	}
	
}
