/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the simple chart description AAOptionsConstructor turns into AAOptions.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger;

import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;

public class AAChartModel {

	/**
	 * Every field starts null here, while the library's AAChartModel constructor fills in
	 * defaults, such as a line chart type, for whatever the caller leaves unset.
	 */
	public String chartType;
	public String title;
	public String subtitle;
	public String yAxisTitle;
	public Boolean yAxisVisible;
	public Boolean xAxisVisible;
	public Float markerRadius;
	public Object backgroundColor;
	public Boolean dataLabelsEnabled;
	public Boolean tooltipEnabled;
	public Boolean legendEnabled;
	public String[] categories;
	public Object[] colorsTheme;
	public Object[] series;

	public AAChartModel chartType(String prop) {
		chartType = prop;
		return this;
	}

	public AAChartModel title(String prop) {
		title = prop;
		return this;
	}

	public AAChartModel subtitle(String prop) {
		subtitle = prop;
		return this;
	}

	public AAChartModel yAxisTitle(String prop) {
		yAxisTitle = prop;
		return this;
	}

	public AAChartModel yAxisVisible(Boolean prop) {
		yAxisVisible = prop;
		return this;
	}

	public AAChartModel xAxisVisible(Boolean prop) {
		xAxisVisible = prop;
		return this;
	}

	public AAChartModel markerRadius(Float prop) {
		markerRadius = prop;
		return this;
	}

	public AAChartModel backgroundColor(Object prop) {
		backgroundColor = prop;
		return this;
	}

	public AAChartModel dataLabelsEnabled(Boolean prop) {
		dataLabelsEnabled = prop;
		return this;
	}

	public AAChartModel tooltipEnabled(Boolean prop) {
		tooltipEnabled = prop;
		return this;
	}

	public AAChartModel legendEnabled(Boolean prop) {
		legendEnabled = prop;
		return this;
	}

	public AAChartModel categories(String[] prop) {
		categories = prop;
		return this;
	}

	public AAChartModel colorsTheme(Object[] prop) {
		colorsTheme = prop;
		return this;
	}

	public AAChartModel series(Object[] prop) {
		series = prop;
		return this;
	}
}
