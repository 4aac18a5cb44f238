/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): area series options.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAArea {

	public AADataLabels dataLabels;

	public AAArea dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}
}
