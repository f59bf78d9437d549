/*
 * Caches the banner ImageView from an inflated row so both list adapters can put their own banner
 * drawable into it.
 */
package com.MELSATIX.messenger.Views.Recyclers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.MELSATIX.messenger.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public ImageView mTopBanner;

    public BannerViewHolder(View itemView) {
        super(itemView);

        mTopBanner = itemView.findViewById(R.id.bannerTop);
    }

}
