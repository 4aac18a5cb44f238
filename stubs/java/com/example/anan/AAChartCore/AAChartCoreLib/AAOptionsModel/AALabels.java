/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): axis labels.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AALabels {

	/**
	 * The view never reads axis labels, so these settings do nothing here, unlike in the library.
	 */
	public Boolean enabled;
	public Integer step;
	public Boolean useHTML;
	public String formatter;
	public String format;
	public AAStyle style;

	public AALabels enabled(Boolean prop) {
		enabled = prop;
		return this;
	}

	public AALabels step(Integer prop) {
		step = prop;
		return this;
	}

	public AALabels useHTML(Boolean prop) {
		useHTML = prop;
		return this;
	}

	public AALabels formatter(String prop) {
		formatter = prop;
		return this;
	}

	public AALabels format(String prop) {
		format = prop;
		return this;
	}

	public AALabels style(AAStyle prop) {
		style = prop;
		return this;
	}
}
