/*
 * Holds the pie chart view, the empty-chart image and its text; MostOpenedAdapter shows or hides
 * the latter two by the total open rate and redraws the chart through updateChart.
 */
package com.MELSATIX.messenger.Views.Recyclers.MostOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Views.CustomViews.Chart;

public class ChartViewHolder extends RecyclerView.ViewHolder {

    protected Chart mChart;
    protected ImageView mEmptyChart;
    protected TextView mNoOpenedMessengerYet;

    public ChartViewHolder(View itemView) {
        super(itemView);

        mChart = itemView.findViewById(R.id.customChart);
        mEmptyChart = itemView.findViewById(R.id.emptyChart);
        mNoOpenedMessengerYet = itemView.findViewById(R.id.emptyChartText);
    }
}
