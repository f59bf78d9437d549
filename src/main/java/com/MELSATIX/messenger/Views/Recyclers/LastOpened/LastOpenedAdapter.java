/*
 * Feeds a RecyclerView with one banner row followed by one row per messenger app, each showing
 * that app's icon and name. Position 0 maps to view type 0 and a BannerViewHolder. Every later
 * position maps to type 1 and a LastOpenedViewHolder, whose clicks go to the listener passed in
 * here. Binding reads the app list from the MessengerApps singleton again on every call, shifted
 * by one for the banner.
 */
package com.MELSATIX.messenger.Views.Recyclers.LastOpened;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MELSATIX.messenger.Listeners.OnItemClickListener;
import com.MELSATIX.messenger.Model.MessengerApp;
import com.MELSATIX.messenger.Model.MessengerApps;
import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Views.Recyclers.BannerViewHolder;

public class LastOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "updateChart";

    private Context mContext;
    private int size;
    private BannerViewHolder mBannerViewHolder;
    private LastOpenedViewHolder mLastOpenedViewHolder;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The row count is taken once here, so if the app list grows or shrinks later the adapter
     * keeps the old count until a new adapter is built; for three apps it reports 4.
     */
    public LastOpenedAdapter(Context context, OnItemClickListener onItemClickListener) {
        mContext = context;
        mOnItemClickListener = onItemClickListener;

        //  + 1 because of List header
        size = MessengerApps.get(mContext).getMessengerApps().size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View bannerView = LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false);
            return new BannerViewHolder(bannerView);
        } else {
            View lastOpenedItemView = LayoutInflater.from(mContext).inflate(R.layout.item_opened_last, parent, false);
            return new LastOpenedViewHolder(lastOpenedItemView, mOnItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            mBannerViewHolder = (BannerViewHolder) holder;

            Drawable banner = ContextCompat.getDrawable(mContext, R.drawable.banner_messenger_videocall);
            mBannerViewHolder.mTopBanner.setImageDrawable(banner);

        } else {
            // The cast relies on getItemViewType giving every nonzero position type 1. For
            // example, position 3 shows the app at index 2.
            mLastOpenedViewHolder = (LastOpenedViewHolder) holder;

            //  position - 1 cause first item is header
            MessengerApp messengerApp = MessengerApps.get(mContext).getMessengerApps().get(position - 1);

            mLastOpenedViewHolder.mAppIcon.setImageDrawable(messengerApp.getAppIcon());
            mLastOpenedViewHolder.mAppTitle.setText(messengerApp.getAppName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {

            //  banner image
            return 0;
        }

        //  regular item
        return 1;
    }

    @Override
    public int getItemCount() {
        return size;
    }

}
