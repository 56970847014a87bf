/*
 * Pairs a company with a brand for display in a table and has no database binding of its own.
 * getMetaData and getV both key on MDI_BASIC: the metadata declares five columns and getV returns
 * five matching values. The first value is the link itself, which the table shows through toString
 * as the company name. The other values read active flags and the brand's item count from the two
 * referenced objects each time a row is built.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CompanyBrandsLink extends HBObject {
	
	//--Static Variables
	public final static int MDI_BASIC = CompanyBrandsLink.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}

	private Company company = null;
	private Brand brand = null;
	
	//--Constructors
	public CompanyBrandsLink(Company company, Brand brand) {
		this.company = company;
		this.brand = brand;
	}

	//--Overrides
	@Override
	public String toString() {return company.getName();}

	//--JTable / JTree
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, boolean allowMultipleSelection) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("Company"			,Company.class		, null, 2, 300);
			HBTableColumn t1 = new HBTableColumn("Company Active"	,Boolean.class		, null, 0, 100);
			HBTableColumn t2 = new HBTableColumn("Brand"			,Brand.class		, null, 2, 300);
			HBTableColumn t3 = new HBTableColumn("Brand Active"		,Boolean.class		, null, 0, 100);
			HBTableColumn t4 = new HBTableColumn("Active Items"		,Integer.class		, null, 0, 100);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.setFontSize(16);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		// Other indices get no layout.
		return null;
	}
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			v.add(this);
			v.add(company.isActive());
			v.add(brand.getName());
			v.add(brand.isActive());
			// Passes true to getItemCount to fill the Active Items column.
			v.add(brand.getItemCount(true));
		}
		return v;
	}
	
	//--Methods:Other
	public Brand getBrand() 	{return brand;}
	public Company getCompany() {return company;}
	
}
