package com.solvitor.smoke.pos.gui.dialogs.report;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

/**
 * Builds the line charts of the sales statistics: one line per series of the dataset over its
 * periods, with a legend.
 */
public class ChartBuilder {

	public static JFreeChart createChart(CategoryDataset dataset, String title, String categoryAxisLabel, String valueAxisLabel) {
		// A vertical plot with a legend and tooltips but no URLs. The dataset's row keys become
		// the lines and its column keys the periods along the axis.
		return ChartFactory.createLineChart(title, categoryAxisLabel, valueAxisLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
	}
}
