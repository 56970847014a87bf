/*
 * A percentage commission rule that passes its three numbers through the superclass's generic
 * value slots: percent goes to value, the discount cut-off to value2 and the ratio to value3, and
 * the private getters read them back under those names.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import org.joda.time.DateTime;

public class CommissionPercent extends Commission {


    public CommissionPercent(Integer id,
                             String type,
                             Integer idForCommission,
                             Integer idForCommissionType,
                             Double percent,
                             Double excludeItemsDiscountedAbovePercent,
                             Double percentOfTransactionsRatio,
                             boolean active,
                             DateTime start,
                             DateTime end) {
        super(id, type, idForCommission, idForCommissionType, percent, excludeItemsDiscountedAbovePercent, percentOfTransactionsRatio, active, start, end);
    }

    private Double getPercent() {
        return value;
    }

    private Double getExcludeItemsDiscountedAbovePercent() {
        return value2;
    }

    private Double getPercentOfTransactionsRatio() {
        return value3;
    }

}
