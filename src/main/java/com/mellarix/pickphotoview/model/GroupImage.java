/*
 * Holds the scan result as an insertion-ordered map from group name to its items; it is kept in
 * PickPreferences and read by the grid and the album list.
 */
package com.mellarix.pickphotoview.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The media found on the device, grouped by directory name. The "all photos" group (key
 * R.string.pick_all_photo) holds every item, newest first.
 */
public class GroupImage implements Serializable {

    private static final long serialVersionUID = 1L;

    public LinkedHashMap<String, List<Photo>> mGroupMap = new LinkedHashMap<>();
}
