/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the legend.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AALegend {

	public Boolean enabled;
	public AAItemStyle itemStyle;
	public Boolean floating;
	public String align;
	public String verticalAlign;
	public String layout;

	public AALegend enabled(Boolean prop) {
		enabled = prop;
		return this;
	}

	public AALegend itemStyle(AAItemStyle prop) {
		itemStyle = prop;
		return this;
	}

	public AALegend floating(Boolean prop) {
		floating = prop;
		return this;
	}

	public AALegend align(String prop) {
		align = prop;
		return this;
	}

	public AALegend verticalAlign(String prop) {
		verticalAlign = prop;
		return this;
	}

	public AALegend layout(String prop) {
		layout = prop;
		return this;
	}
}
