/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): legend item text style.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAItemStyle {

	/**
	 * Legend text here is always dark grey at 11sp; the library applies these.
	 */
	public String color;
	public Float fontSize;
	public String fontWeight;

	public AAItemStyle color(String prop) {
		color = prop;
		return this;
	}

	public AAItemStyle fontSize(Float prop) {
		fontSize = prop;
		return this;
	}

	public AAItemStyle fontWeight(String prop) {
		fontWeight = prop;
		return this;
	}
}
