/*
 * Declares the two text descriptions a commission rule supplies.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

public interface CommissionInterface {

    String getItemDescriptionThatCommissionWillApplyTo();

    String getDescription();

}
