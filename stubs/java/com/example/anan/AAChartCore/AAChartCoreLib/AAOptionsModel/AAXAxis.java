/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the x axis.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAXAxis {

	public Boolean visible;
	public Boolean reversed;
	public Boolean opposite;
	public String[] categories;
	public Integer linkedTo;
	public AALabels labels;
	public Float tickWidth;
	public Float lineWidth;
	public String lineColor;
	public Float gridLineWidth;
	public AACrosshair crosshair;
	public AATitle title;

	public AAXAxis visible(Boolean prop) {
		visible = prop;
		return this;
	}

	public AAXAxis reversed(Boolean prop) {
		reversed = prop;
		return this;
	}

	public AAXAxis opposite(Boolean prop) {
		opposite = prop;
		return this;
	}

	public AAXAxis categories(String[] prop) {
		categories = prop;
		return this;
	}

	public AAXAxis linkedTo(Integer prop) {
		linkedTo = prop;
		return this;
	}

	public AAXAxis labels(AALabels prop) {
		labels = prop;
		return this;
	}

	public AAXAxis tickWidth(Float prop) {
		tickWidth = prop;
		return this;
	}

	public AAXAxis lineWidth(Float prop) {
		lineWidth = prop;
		return this;
	}

	public AAXAxis lineColor(String prop) {
		lineColor = prop;
		return this;
	}

	public AAXAxis gridLineWidth(Float prop) {
		gridLineWidth = prop;
		return this;
	}

	public AAXAxis crosshair(AACrosshair prop) {
		crosshair = prop;
		return this;
	}

	public AAXAxis title(AATitle prop) {
		title = prop;
		return this;
	}
}
