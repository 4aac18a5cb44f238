/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the chart's subtitle.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AASubtitle {

	public String text;
	public String align;
	public AAStyle style;

	public AASubtitle text(String prop) {
		text = prop;
		return this;
	}

	public AASubtitle align(String prop) {
		align = prop;
		return this;
	}

	public AASubtitle style(AAStyle prop) {
		style = prop;
		return this;
	}
}
