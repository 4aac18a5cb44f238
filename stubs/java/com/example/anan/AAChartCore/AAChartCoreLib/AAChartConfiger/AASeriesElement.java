/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): one data series: name, values, colour (a colour string or gradient map), fill and line width.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger;

import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;

public class AASeriesElement {

	public String type;
	public String name;
	public Object[] data;
	public Object color;
	public Object fillColor;
	public Float lineWidth;
	/**
	 * The view never reads a series' own dataLabels, so setting them here shows no labels, unlike
	 * the library.
	 */
	public AADataLabels dataLabels;

	public AASeriesElement type(String prop) {
		type = prop;
		return this;
	}

	public AASeriesElement name(String prop) {
		name = prop;
		return this;
	}

	public AASeriesElement data(Object[] prop) {
		data = prop;
		return this;
	}

	public AASeriesElement color(Object prop) {
		color = prop;
		return this;
	}

	public AASeriesElement fillColor(Object prop) {
		fillColor = prop;
		return this;
	}

	public AASeriesElement lineWidth(Float prop) {
		lineWidth = prop;
		return this;
	}

	public AASeriesElement dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}
}
