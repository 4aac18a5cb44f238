/*
 * Plain holder for one location search result row: all four fields are public and set once in the
 * constructor, with the coordinates kept as the map library's point object.
 */
package org.renvomex.wenote.chat.chatlocation;

import com.amap.api.services.core.LatLonPoint;

/**
 * One place in a location search list: its title (POI name), address line, whether it is
 * the chosen row, and its coordinates.
 */
public class SearchAddressInfo {

    public String title;
    public String addressName;
    public boolean isChoose;
    public LatLonPoint latLonPoint;

    public SearchAddressInfo(String title, String addressName, boolean isChoose, LatLonPoint latLonPoint) {
        this.title = title;
        this.addressName = addressName;
        this.isChoose = isChoose;
        this.latLonPoint = latLonPoint;
    }
}
