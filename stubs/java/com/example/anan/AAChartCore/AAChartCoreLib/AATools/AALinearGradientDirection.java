/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): the direction of a linear gradient colour.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AATools;

public enum AALinearGradientDirection {
	ToTop, ToBottom, ToLeft, ToRight, ToTopLeft, ToTopRight, ToBottomLeft, ToBottomRight
}
