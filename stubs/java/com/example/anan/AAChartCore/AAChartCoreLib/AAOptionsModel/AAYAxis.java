/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the y axis.
 * Public fields hold what the chained setters set.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel;

public class AAYAxis {

	public Boolean visible;
	public Boolean reversed;
	public Float gridLineWidth;
	public AATitle title;
	public AALabels labels;
	public Float min;
	public Float max;
	public Boolean opposite;
	public Float tickWidth;
	public Float lineWidth;
	public String lineColor;
	public AACrosshair crosshair;

	public AAYAxis visible(Boolean prop) {
		visible = prop;
		return this;
	}

	public AAYAxis reversed(Boolean prop) {
		reversed = prop;
		return this;
	}

	public AAYAxis gridLineWidth(Float prop) {
		gridLineWidth = prop;
		return this;
	}

	public AAYAxis title(AATitle prop) {
		title = prop;
		return this;
	}

	public AAYAxis labels(AALabels prop) {
		labels = prop;
		return this;
	}

	public AAYAxis min(Float prop) {
		min = prop;
		return this;
	}

	public AAYAxis max(Float prop) {
		max = prop;
		return this;
	}

	public AAYAxis opposite(Boolean prop) {
		opposite = prop;
		return this;
	}

	public AAYAxis tickWidth(Float prop) {
		tickWidth = prop;
		return this;
	}

	public AAYAxis lineWidth(Float prop) {
		lineWidth = prop;
		return this;
	}

	public AAYAxis lineColor(String prop) {
		lineColor = prop;
		return this;
	}

	public AAYAxis crosshair(AACrosshair prop) {
		crosshair = prop;
		return this;
	}
}
