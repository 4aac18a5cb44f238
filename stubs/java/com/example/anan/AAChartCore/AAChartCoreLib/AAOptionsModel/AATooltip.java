/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the tooltip.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AATooltip {

	public Boolean enabled;
	public Boolean shared;
	public String formatter;
	public String valueSuffix;
	public AAStyle style;

	public AATooltip enabled(Boolean prop) {
		enabled = prop;
		return this;
	}

	public AATooltip shared(Boolean prop) {
		shared = prop;
		return this;
	}

	public AATooltip formatter(String prop) {
		formatter = prop;
		return this;
	}

	public AATooltip valueSuffix(String prop) {
		valueSuffix = prop;
		return this;
	}

	public AATooltip style(AAStyle prop) {
		style = prop;
		return this;
	}
}
