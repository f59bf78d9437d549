package com.MELSATIX.messenger.Utils.Storage;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps lists of strings in the shared preferences file given by name, each under its key as a
 * JSON array, so the order of the list is kept.
 */
public class DataStorage {
    private static DataStorage sDataStorage;

    private Context mContext;

    private DataStorage(Context context) {
        mContext = context;
    }

    public static DataStorage get(Context context) {
        if (sDataStorage == null) {
            sDataStorage = new DataStorage(context.getApplicationContext());
        }
        return sDataStorage;
    }

    /**
     * Returns the stored list, or an empty list when nothing is stored under the key.
     */
    public ArrayList<String> getDataList(String name, String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
        if (stored == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveDataList(String name, String key, ArrayList<String> list) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString(key, new JSONArray(list).toString()).commit();
    }
}
