/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): bar series options.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AABar {

	public AADataLabels dataLabels;
	/**
	 * The view ignores border width and radius; the library applies them.
	 */
	public Float borderWidth;
	public Float borderRadius;

	public AABar dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}

	public AABar borderWidth(Float prop) {
		borderWidth = prop;
		return this;
	}

	public AABar borderRadius(Float prop) {
		borderRadius = prop;
		return this;
	}
}
