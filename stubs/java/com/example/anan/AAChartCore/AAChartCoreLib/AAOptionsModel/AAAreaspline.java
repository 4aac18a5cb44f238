/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): areaspline series options.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAAreaspline {

	public AADataLabels dataLabels;

	public AAAreaspline dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}
}
