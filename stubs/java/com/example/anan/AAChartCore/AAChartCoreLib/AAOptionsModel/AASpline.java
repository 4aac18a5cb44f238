/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): spline series options.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AASpline {

	public AADataLabels dataLabels;

	public AASpline dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}
}
