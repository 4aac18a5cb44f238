/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): options for all series.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AASeries {

	public AAAnimation animation;
	public String stacking;

	public AASeries animation(AAAnimation prop) {
		animation = prop;
		return this;
	}

	public AASeries stacking(String prop) {
		stacking = prop;
		return this;
	}
}
