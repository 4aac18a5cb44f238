/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): a title (chart or axis).
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AATitle {

	public String text;
	public String align;
	public AAStyle style;

	public AATitle text(String prop) {
		text = prop;
		return this;
	}

	public AATitle align(String prop) {
		align = prop;
		return this;
	}

	public AATitle style(AAStyle prop) {
		style = prop;
		return this;
	}
}
