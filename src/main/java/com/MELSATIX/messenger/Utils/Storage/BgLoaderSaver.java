package com.MELSATIX.messenger.Utils.Storage;

import android.content.Context;
import android.os.AsyncTask;

import com.MELSATIX.messenger.Listeners.OnFinishedListener;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;
import com.MELSATIX.messenger.R;

import java.util.ArrayList;

/**
 * Saves a list to DataStorage, or loads one, on a background thread. A loaded "LastOpened" list
 * goes to MessengerApps and an "OpenRate" list to MostOpenedMessengerApps, then the listener is
 * called on the main thread. Tasks run one after another, so a load sees every earlier save.
 */
public class BgLoaderSaver extends AsyncTask<Void, Void, ArrayList<String>> {
    private Context mContext;
    private OnFinishedListener mListener;
    private String mKey;
    private ArrayList<String> mListToSave;

    public BgLoaderSaver(Context context, String key, ArrayList<String> list) {
        mContext = context.getApplicationContext();
        mKey = key;
        // A copy, so later changes on the main thread do not race with the save.
        mListToSave = new ArrayList<>(list);
    }

    public BgLoaderSaver(Context context, OnFinishedListener listener, String key) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mKey = key;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        // The lists live under the app's name, where MostOpenedMessengerApps reads them.
        String name = mContext.getString(R.string.app_name);
        DataStorage storage = DataStorage.get(mContext);
        if (mListToSave != null) {
            storage.saveDataList(name, mKey, mListToSave);
            return null;
        }
        return storage.getDataList(name, mKey);
    }

    @Override
    protected void onPostExecute(ArrayList<String> loaded) {
        if (loaded == null) {
            return;
        }
        if (mKey.equals("LastOpened")) {
            MessengerApps.get(mContext).loadLastOpenedApps(loaded);
        } else if (mKey.equals("OpenRate")) {
            MostOpenedMessengerApps.get(mContext).initMostOpenedApps(loaded);
        }
        if (mListener != null) {
            mListener.onFinished();
        }
    }
}
