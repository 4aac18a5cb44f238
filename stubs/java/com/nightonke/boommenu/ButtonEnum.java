/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): the kind of buttons a BoomMenuButton shows.
 */
package com.nightonke.boommenu;

public enum ButtonEnum {
	SimpleCircle, TextInsideCircle, TextOutsideCircle, Ham, Unknown
}
