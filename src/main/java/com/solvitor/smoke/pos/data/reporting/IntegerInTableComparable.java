/*
 * Wraps an int for table cells, showing zero as a blank while still sorting numerically.
 */
package com.solvitor.smoke.pos.data.reporting;

public class IntegerInTableComparable implements Comparable<IntegerInTableComparable>{

	int i =0;
	
	public IntegerInTableComparable(int i){
		this.i = i;
	}
	
	public String toString(){
		if( i == 0 ){
			return "";
		}
		return String.valueOf(i);
	}	

	@Override
	public int compareTo(IntegerInTableComparable o) {
		return new Integer(this.i).compareTo(new Integer(o.i));
	}		
}
