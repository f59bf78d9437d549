package com.MELSATIX.messenger.Views.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.MELSATIX.messenger.Model.MostOpenedMessengerApps;

/**
 * Pie chart of the displayed most opened apps: one slice per app, with the angles from
 * MessengerOpenRatesCalculation, read again on every draw.
 */
public class Chart extends View {
    private static final int[] SLICE_COLORS = {
            Color.parseColor("#1E88E5"), Color.parseColor("#43A047"), Color.parseColor("#FB8C00"),
            Color.parseColor("#E53935"), Color.parseColor("#9E9E9E")
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no opens the angles have nothing to divide by, and the empty-chart image shows.
        if (MostOpenedMessengerApps.get(getContext()).getTotalOpenRate() == 0) {
            return;
        }
        float[] angles = MessengerOpenRatesCalculation.getPercentageArray(getContext());

        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mBounds.set(left, top, left + size, top + size);

        float start = -90;
        for (int i = 0; i < angles.length; i++) {
            mPaint.setColor(SLICE_COLORS[i % SLICE_COLORS.length]);
            canvas.drawArc(mBounds, start, angles[i], true, mPaint);
            start += angles[i];
        }
    }
}
