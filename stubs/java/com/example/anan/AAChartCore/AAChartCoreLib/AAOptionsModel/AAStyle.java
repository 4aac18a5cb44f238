/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): text style.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAStyle {

	public String color;
	public Float fontSize;
	public String fontWeight;
	public String textOutline;

	public AAStyle color(String prop) {
		color = prop;
		return this;
	}

	public AAStyle fontSize(Float prop) {
		fontSize = prop;
		return this;
	}

	public AAStyle fontWeight(String prop) {
		fontWeight = prop;
		return this;
	}

	public AAStyle textOutline(String prop) {
		textOutline = prop;
		return this;
	}
}
