/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): a pie series: name, inner hole size (e.g. "40%"), labels and {name, value} data.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAPie {

	public String type = "pie";
	public String name;
	public String innerSize;
	public AADataLabels dataLabels;
	public Object[] data;

	public AAPie type(String prop) {
		type = prop;
		return this;
	}

	public AAPie name(String prop) {
		name = prop;
		return this;
	}

	public AAPie innerSize(String prop) {
		innerSize = prop;
		return this;
	}

	public AAPie dataLabels(AADataLabels prop) {
		dataLabels = prop;
		return this;
	}

	public AAPie data(Object[] prop) {
		data = prop;
		return this;
	}
}
