/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): options per series type.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAPlotOptions {

	public AASeries series;
	public AAColumn column;
	public AABar bar;
	public AALine line;
	public AASpline spline;
	public AAArea area;
	public AAAreaspline areaspline;
	public AAPie pie;

	public AAPlotOptions series(AASeries prop) {
		series = prop;
		return this;
	}

	public AAPlotOptions column(AAColumn prop) {
		column = prop;
		return this;
	}

	public AAPlotOptions bar(AABar prop) {
		bar = prop;
		return this;
	}

	public AAPlotOptions line(AALine prop) {
		line = prop;
		return this;
	}

	public AAPlotOptions spline(AASpline prop) {
		spline = prop;
		return this;
	}

	public AAPlotOptions area(AAArea prop) {
		area = prop;
		return this;
	}

	public AAPlotOptions areaspline(AAAreaspline prop) {
		areaspline = prop;
		return this;
	}

	public AAPlotOptions pie(AAPie prop) {
		pie = prop;
		return this;
	}
}
