/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): line series options.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AALine {

	public AADataLabels dataLabels;

	public AALine dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}
}
