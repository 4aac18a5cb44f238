/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the value labels drawn on the data.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AADataLabels {

	public Boolean enabled;
	/**
	 * The view reads only enabled; style, useHTML, distance, format and formatter, which the
	 * library applies, have no effect.
	 */
	public AAStyle style;
	public Boolean useHTML;
	public Float distance;
	public String format;
	public String formatter;

	public AADataLabels enabled(Boolean prop) {
		enabled = prop;
		return this;
	}

	public AADataLabels style(AAStyle prop) {
		style = prop;
		return this;
	}

	public AADataLabels useHTML(Boolean prop) {
		useHTML = prop;
		return this;
	}

	public AADataLabels distance(Float prop) {
		distance = prop;
		return this;
	}

	public AADataLabels format(String prop) {
		format = prop;
		return this;
	}

	public AADataLabels formatter(String prop) {
		formatter = prop;
		return this;
	}
}
