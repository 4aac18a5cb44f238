/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): named colours as colour strings.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AATools;

public class AAColor {

	public static String blackColor() {
		return "#000000";
	}

	public static String whiteColor() {
		return "#ffffff";
	}

	public static String grayColor() {
		return "#808080";
	}

	public static String lightGrayColor() {
		return "#d3d3d3";
	}

	public static String redColor() {
		return "#ff0000";
	}

	public static String greenColor() {
		return "#00ff00";
	}

	public static String blueColor() {
		return "#0000ff";
	}

	public static String yellowColor() {
		return "#ffff00";
	}

	public static String orangeColor() {
		return "#ffa500";
	}

	public static String purpleColor() {
		return "#800080";
	}
}
