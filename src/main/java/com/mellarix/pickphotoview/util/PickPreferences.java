/*
 * Keeps the picker's settings and scan result in a process-wide singleton built on the application
 * context. pickData is loaded lazily: from memory first, then the stored JSON, then a fresh
 * PickData with defaults, so getPickData never returns null. The scan result lives only in memory,
 * and getListImage hands out an empty GroupImage until a scan has been saved.
 */
package com.mellarix.pickphotoview.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mellarix.pickphotoview.model.GroupImage;
import com.mellarix.pickphotoview.model.PickData;

/**
 * Keeps the picker's settings and the last media scan in memory. The settings are also written as
 * JSON to the "pick_photo_preferences" SharedPreferences, so a picker restored after the system
 * killed the process still finds them; the scan is redone by the picker then.
 */
public class PickPreferences {

    private static final String PREFS_NAME = "pick_photo_preferences";
    private static final String KEY_PICK_DATA = "pick_data";

    private static PickPreferences instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private PickData pickData;
    private GroupImage listImage;

    private PickPreferences(Context context) {
        // The application context is used, so the singleton holds no Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PickPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PickPreferences(context);
        }
        return instance;
    }

    public void savePickData(PickData data) {
        pickData = data;
        // apply() writes in the background; later reads use the in-memory copy set just before.
        preferences.edit().putString(KEY_PICK_DATA, gson.toJson(data)).apply();
    }

    public PickData getPickData() {
        if (pickData == null) {
            String json = preferences.getString(KEY_PICK_DATA, null);
            pickData = json == null ? new PickData() : gson.fromJson(json, PickData.class);
        }
        return pickData;
    }

    public void saveImageList(GroupImage groupImage) {
        listImage = groupImage;
    }

    public GroupImage getListImage() {
        if (listImage == null) {
            // The empty group is kept, so every caller before the scan shares it until
            // saveImageList replaces it.
            listImage = new GroupImage();
        }
        return listImage;
    }
}
