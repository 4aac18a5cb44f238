/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the crosshair line of an axis.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AACrosshair {

	/**
	 * Unlike the library, the view draws no crosshair, so these do nothing.
	 */
	public String dashStyle;
	public String color;
	public Float width;

	public AACrosshair dashStyle(String prop) {
		dashStyle = prop;
		return this;
	}

	public AACrosshair color(String prop) {
		color = prop;
		return this;
	}

	public AACrosshair width(Float prop) {
		width = prop;
		return this;
	}
}
