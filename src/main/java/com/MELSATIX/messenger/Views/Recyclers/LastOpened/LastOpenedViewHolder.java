/*
 * Binds one app row's icon, title and clickable container, and reports taps on the container to
 * the listener with the row's adapter position.
 */
package com.MELSATIX.messenger.Views.Recyclers.LastOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MELSATIX.messenger.Listeners.OnItemClickListener;
import com.MELSATIX.messenger.R;

public class LastOpenedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected ImageView mAppIcon;
    protected TextView mAppTitle;
    protected LinearLayout mContainer;
    protected OnItemClickListener mOnItemClickListener;

    public LastOpenedViewHolder(View itemView, OnItemClickListener onItemClickListener) {
        super(itemView);

        mContainer = itemView.findViewById(R.id.itemLastOpenedContainer);
        mAppIcon = itemView.findViewById(R.id.appIconImageView);
        mAppTitle = itemView.findViewById(R.id.appTitleTextView);

        mOnItemClickListener = onItemClickListener;

        mContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The position counts the banner row, so the first app reports 1, not 0. It can also be
        // RecyclerView.NO_POSITION while the adapter is changing.
        mOnItemClickListener.onItemClicked(getAdapterPosition());
    }

}
