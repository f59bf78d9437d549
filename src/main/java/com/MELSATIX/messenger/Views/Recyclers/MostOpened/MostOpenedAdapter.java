/*
 * Lays out a RecyclerView as a banner at position 0, the pie chart card at position 1, and one row
 * per app from the MostOpenedMessengerApps display list from position 2 on. The row count comes
 * from MessengerOpenRatesCalculation, which reads the same singleton list, so the count and the
 * rows bound here stay in step. View types are chosen purely by position, and onBindViewHolder
 * casts holders by the same position rules, so both methods must change together. updateChart lets
 * the host repaint the chart after the open rates change.
 */
package com.MELSATIX.messenger.Views.Recyclers.MostOpened;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MELSATIX.messenger.Model.MessengerApp;
import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;
import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Views.CustomViews.MessengerOpenRatesCalculation;
import com.MELSATIX.messenger.Views.Recyclers.BannerViewHolder;

public class MostOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item view types; getItemViewType returns them by position and onCreateViewHolder inflates
     * the matching layout for each.
     */
    private static final int REGULAR_APP_ICON = 0;
    private static final int GRAPH = 1;
    private static final int BANNER = 2;

    private Context mContext;
    private ChartViewHolder mChartViewHolder;
    private BannerViewHolder mBannerViewHolder;
    private MostOpenedViewHolder mMostOpenedViewHolder;

    public MostOpenedAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BANNER) {
            //  return banner
            View bannerView = LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false);

            return new BannerViewHolder(bannerView);

        } else if (viewType == GRAPH){
            View chartView = LayoutInflater.from(mContext).inflate(R.layout.item_chart, parent, false);

            return new ChartViewHolder(chartView);

        } else {
            View mostOpenedItemView = LayoutInflater.from(mContext).inflate(R.layout.item_opened_most, parent, false);

            return new MostOpenedViewHolder(mostOpenedItemView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            mBannerViewHolder = (BannerViewHolder) holder;

            Drawable graphBanner = ContextCompat.getDrawable(mContext, R.drawable.banner_graph);
            mBannerViewHolder.mTopBanner.setImageDrawable(graphBanner);

        } else if (position == 1) {
            //  1st position graph

            mChartViewHolder = (ChartViewHolder) holder;

            //  if no message opened yet, display info picture
            if (MostOpenedMessengerApps.get(mContext).getTotalOpenRate() == 0) {
                // A zero total means nothing has been opened yet, so the empty-chart image is set
                // and its text is made visible.
                Drawable noMessageOpenedYetImage = ContextCompat
                        .getDrawable(mContext, R.drawable.chart_empty);

                mChartViewHolder.mEmptyChart.setImageDrawable(noMessageOpenedYetImage);
                mChartViewHolder.mNoOpenedMessengerYet.setVisibility(View.VISIBLE);
            } else {
                // With some opens recorded, both empty markers are hidden, leaving the chart view
                // to draw the rates.
                mChartViewHolder.mNoOpenedMessengerYet.setVisibility(View.GONE);
                mChartViewHolder.mEmptyChart.setVisibility(View.GONE);
            }

        } else {
            //  for header is position - 2
            //  first one is banner and second one is graph

            mMostOpenedViewHolder = (MostOpenedViewHolder) holder;
            // For example, position 2 binds the app at index 0 of the display list, and position 6
            // binds the app at index 4.
            MessengerApp messengerApp = MostOpenedMessengerApps.get(mContext)
                    .getMostOpenedAppsToDisplay().get(position - 2);

            mMostOpenedViewHolder.mDot.setImageDrawable(messengerApp.getAppIcon());
            mMostOpenedViewHolder.mTitle.setText(messengerApp.getAppName());
            mMostOpenedViewHolder.mOpenRate.setText(messengerApp.getOpenRate() + " x");

            // Position 6 is the fifth app row. Its icon is swapped for the others icon after the
            // app's own icon was set, while its name and count stay as bound.
            if (position == 6) {
                //  make the icon "others icon"
                Drawable others = ContextCompat.getDrawable(mContext, R.drawable.others_icon);
                mMostOpenedViewHolder.mDot.setImageDrawable(others);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return BANNER;

        } else if (position == 1) {

            //  position one - Pie Chart
            return GRAPH;
        }

        //  regular item
        return REGULAR_APP_ICON;
    }

    /**
     * Read on every call, so the count follows the display list without rebuilding the adapter.
     * Before the splash has built that list, only the banner and the empty chart show.
     */
    @Override
    public int getItemCount() {
        //  +2 cause one is mTopBanner and the other one is a graph
        return MessengerOpenRatesCalculation.getNumberOfItemsToDisplay(mContext) + 2;
    }

    /**
     * Only the chart holder bound last is redrawn, and nothing happens before the chart row has
     * been bound once; invalidate schedules a fresh draw of the chart view.
     */
    public void updateChart() {
        if (mChartViewHolder != null && mChartViewHolder.mChart != null) {
            mChartViewHolder.mChart.invalidate();
        }
    }
}
