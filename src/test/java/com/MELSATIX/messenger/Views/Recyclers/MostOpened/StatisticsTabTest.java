/*
 * Robolectric tests of the most-opened list on the second tab: open counts are stored under
 * "OpenRate" for the four installed messengers and others, the tab is selected, and then the rows,
 * the chart item and the colours the Chart really draws are checked. NATIVE graphics mode lets the
 * Chart paint real pixels into a bitmap. The h1000dp qualifier gives a tall screen, so the rows up
 * to position 6 are laid out; findViewHolderForAdapterPosition returns null for positions that are
 * not laid out.
 */
package com.MELSATIX.messenger.Views.Recyclers.MostOpened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.MELSATIX.messenger.AppDevice;
import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Views.CustomViews.Chart;
import com.MELSATIX.messenger.Views.CustomViews.MessengerOpenRatesCalculation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class StatisticsTabTest {

    @Before
    public void setUp() throws Exception {
        AppDevice.newProcess();
        // Both rights are granted so the launch shows no permission dialog.
        AppDevice.grant(true, true);
        AppDevice.install("com.viber.voip", "Viber");
        AppDevice.install("com.whatsapp", "WhatsApp");
        AppDevice.install("com.skype.raider", "Skype");
        AppDevice.install("com.imo.android.imoim", "imo");
    }

    @Test
    public void chartHasASliceForEachTopAppAndOthers() throws Exception {
        // Entries take the form title:package:count, 21 opens in all; the four installed apps keep
        // their own rows, and Kik and Line, at 1 + 1, make up the Others row of 2.
        AppDevice.store("OpenRate", "WhatsApp:com.whatsapp:9", "Viber:com.viber.voip:5",
                "Skype:com.skype.raider:3", "imo:com.imo.android.imoim:2", "Kik:kik.android:1",
                "Line:jp.naver.line.android:1");
        RecyclerView stats = statisticsTab();

        List<String> rows = new ArrayList<>();
        // Positions 0 and 1 are not app rows (1 holds the chart), so the app rows start at 2.
        for (int position = 2; position < stats.getAdapter().getItemCount(); position++) {
            MostOpenedViewHolder row = (MostOpenedViewHolder) stats.findViewHolderForAdapterPosition(position);
            rows.add(row.mTitle.getText() + " " + row.mOpenRate.getText());
            assertNotNull(row.mDot.getDrawable());
        }
        assertEquals(Arrays.asList("WhatsApp 9 x", "Viber 5 x", "Skype 3 x", "imo 2 x", "Others 2 x"), rows);
        MostOpenedViewHolder others = (MostOpenedViewHolder) stats.findViewHolderForAdapterPosition(6);
        assertEquals(R.drawable.others_icon, shadowOf(others.mDot.getDrawable()).getCreatedFromResId());

        ChartViewHolder chart = (ChartViewHolder) stats.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, chart.mEmptyChart.getVisibility());
        assertEquals(View.GONE, chart.mNoOpenedMessengerYet.getVisibility());
        // The check accepts angles that add up to more than 360, but not fewer. An exact split of
        // 21 opens would give WhatsApp 9/21 of 360, about 154.3 degrees.
        float[] angles = MessengerOpenRatesCalculation.getPercentageArray(stats.getContext());
        float sum = 0;
        for (float angle : angles) {
            sum += angle;
        }
        assertTrue(sum >= 360);
        // Five distinct colours means each slice, Others included, is painted in its own colour.
        assertEquals(5, sliceColors(chart.mChart, angles).size());
    }

    @Test
    public void noOpensShowTheEmptyChart() throws Exception {
        RecyclerView stats = statisticsTab();

        // With nothing stored, only the two fixed items remain.
        assertEquals(2, stats.getAdapter().getItemCount());
        ChartViewHolder chart = (ChartViewHolder) stats.findViewHolderForAdapterPosition(1);
        assertNotNull(chart.mEmptyChart.getDrawable());
        assertEquals(View.VISIBLE, chart.mNoOpenedMessengerYet.getVisibility());
        // A single probe over the whole circle, straight below the centre, reads 0, a fully
        // transparent pixel, so the Chart paints no slice when there are no opens.
        assertEquals(new HashSet<>(Arrays.asList(0)), sliceColors(chart.mChart, new float[]{360}));
    }

    private static RecyclerView statisticsTab() throws Exception {
        Activity screen = AppDevice.launch().get();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs the main looper's pending tasks, so work queued by the tab switch is done before
        // the recycler is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.mostOpenedAppsRecycler);
    }

    /**
     * Draws the chart and reads the colour in the middle of each slice.
     */
    private static Set<Integer> sliceColors(Chart chart, float[] angles) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // The probe lies a quarter of the smaller side away from the centre.
        double radius = Math.min(chart.getWidth(), chart.getHeight()) / 4.0;
        // A set keeps distinct colours only, so two slices with the same colour count once.
        Set<Integer> colors = new HashSet<>();
        // Angles start at -90, the top of the view, since y grows downward. With {180, 180}, the
        // probes fall at 0 degrees (right) and 180 degrees (left).
        float start = -90;
        for (float angle : angles) {
            double middle = Math.toRadians(start + angle / 2);
            colors.add(bitmap.getPixel((int) (chart.getWidth() / 2 + radius * Math.cos(middle)),
                    (int) (chart.getHeight() / 2 + radius * Math.sin(middle))));
            start += angle;
        }
        return colors;
    }
}
