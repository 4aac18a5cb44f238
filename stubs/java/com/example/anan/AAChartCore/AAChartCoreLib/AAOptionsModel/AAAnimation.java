/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the drawing animation.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAAnimation {

	/**
	 * Unlike the library, the view never animates.
	 */
	public Integer duration;
	public String easing;

	public AAAnimation duration(Integer prop) {
		duration = prop;
		return this;
	}

	public AAAnimation easing(String prop) {
		easing = prop;
		return this;
	}
}
