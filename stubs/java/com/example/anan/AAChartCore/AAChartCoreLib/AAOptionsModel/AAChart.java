/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the chart's type and background.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAChart {

	public String type;
	public Object backgroundColor;
	/**
	 * The view ignores inverted and polar; the library swaps or wraps the axes.
	 */
	public Boolean inverted;
	public Boolean polar;

	public AAChart type(String prop) {
		type = prop;
		return this;
	}

	public AAChart backgroundColor(Object prop) {
		backgroundColor = prop;
		return this;
	}

	public AAChart inverted(Boolean prop) {
		inverted = prop;
		return this;
	}

	public AAChart polar(Boolean prop) {
		polar = prop;
		return this;
	}
}
