/*
 * Holds one most-opened row's icon image, app name and open count text; MostOpenedAdapter fills
 * them and may replace the icon at position 6.
 */
package com.MELSATIX.messenger.Views.Recyclers.MostOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.MELSATIX.messenger.R;

public class MostOpenedViewHolder extends RecyclerView.ViewHolder {
    protected ImageView mDot;
    protected TextView mTitle;
    protected TextView mOpenRate;

    public MostOpenedViewHolder(View itemView) {
        super(itemView);

        mDot = itemView.findViewById(R.id.dot);
        mTitle = itemView.findViewById(R.id.mostOpenedAppTitle);
        mOpenRate = itemView.findViewById(R.id.appOpenRate);
    }
}
