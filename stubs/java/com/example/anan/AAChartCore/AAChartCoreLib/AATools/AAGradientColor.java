/*
 * Stand-in for the com.example.anan.AAChartCore chart library (not served by any registry here): gradient colours, as maps {"linearGradient": {x1, y1, x2, y2}, "stops": [[0, colour],
 * [1, colour]]} (fractions of the shape's box), accepted wherever a colour is.
 */
package com.example.anan.AAChartCore.AAChartCoreLib.AATools;

import java.util.LinkedHashMap;
import java.util.Map;

public class AAGradientColor {

	public static Map<String, Object> linearGradient(AALinearGradientDirection direction, String startColor, String endColor) {
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		switch (direction == null ? AALinearGradientDirection.ToTop : direction) {
			case ToTop:
				y1 = 1;
				break;
			case ToBottom:
				y2 = 1;
				break;
			case ToLeft:
				x1 = 1;
				break;
			case ToRight:
				x2 = 1;
				break;
			case ToTopLeft:
				x1 = 1;
				y1 = 1;
				break;
			case ToTopRight:
				y1 = 1;
				x2 = 1;
				break;
			case ToBottomLeft:
				x1 = 1;
				y2 = 1;
				break;
			case ToBottomRight:
				x2 = 1;
				y2 = 1;
				break;
			default:
				break;
		}
		Map<String, Object> box = new LinkedHashMap<String, Object>();
		box.put("x1", x1);
		box.put("y1", y1);
		box.put("x2", x2);
		box.put("y2", y2);
		Map<String, Object> gradient = new LinkedHashMap<String, Object>();
		gradient.put("linearGradient", box);
		gradient.put("stops", new Object[][]{{0, startColor}, {1, endColor}});
		return gradient;
	}

	public static Map<String, Object> linearGradient(String startColor, String endColor) {
		return linearGradient(AALinearGradientDirection.ToTop, startColor, endColor);
	}

	public static Map<String, Object> oceanBlueColor() {
		return linearGradient("#2E3192", "#1BFFFF");
	}

	public static Map<String, Object> sanguineColor() {
		return linearGradient("#D4145A", "#FBB03B");
	}

	public static Map<String, Object> lusciousLimeColor() {
		return linearGradient("#009245", "#FCEE21");
	}

	public static Map<String, Object> purpleLakeColor() {
		return linearGradient("#662D8C", "#ED1E79");
	}

	public static Map<String, Object> freshPapayaColor() {
		return linearGradient("#ED1C24", "#FCEE21");
	}

	public static Map<String, Object> deepSeaColor() {
		return linearGradient("#4F00BC", "#29ABE2");
	}
}
