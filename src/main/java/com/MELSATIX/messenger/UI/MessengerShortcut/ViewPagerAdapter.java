/*
 * Pages between two screens: page 0 shows last-opened messengers and page 1 shows the most-opened
 * statistics. instantiateItem inflates a page, adds it to the container and returns the view
 * itself as the key. isViewFromObject matches that key by identity, and destroyItem removes it.
 * The recycler and adapter references stay in fields so the presenter side can refresh the
 * statistics page. The most-opened adapter is created once and reused, while the last-opened
 * adapter is rebuilt each time its page is created.
 */
package com.MELSATIX.messenger.UI.MessengerShortcut;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MELSATIX.messenger.Listeners.OnItemClickListener;
import com.MELSATIX.messenger.R;
import com.MELSATIX.messenger.Views.Recyclers.LastOpened.LastOpenedAdapter;
import com.MELSATIX.messenger.Views.Recyclers.MostOpened.MostOpenedAdapter;

public class ViewPagerAdapter extends PagerAdapter{

    private static final String TAG = "VIEW PAGER";

    private Context mContext;
    private RecyclerView mLastOpenedRecycler;
    private LastOpenedAdapter mLastOpenedAdapter;
    /**
     * Passed to every LastOpenedAdapter this pager creates, so clicks reach the caller's listener.
     */
    private OnItemClickListener mOnLastItemClickListener;

    private RecyclerView mMostOpenedRecyclerView;
    private MostOpenedAdapter mMostOpenedAdapter;

    public ViewPagerAdapter(Context context,
                            OnItemClickListener listener) {
        mContext = context;
        mOnLastItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at two pages. instantiateItem treats every position other than 0 as the statistics
        // page.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View pageView;
        if (position == 0){
            pageView = getAppsView(collection);
        } else {
            pageView = getStatisticsView(collection);
        }

        collection.addView(pageView);
        return pageView;
    }

    private View getAppsView(ViewGroup parent) {
        // Inflated with attachToRoot false because instantiateItem adds the view itself. Adding a
        // view that already has a parent would throw.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_apps, parent, false);

        mLastOpenedRecycler = v.findViewById(R.id.lastOpeneRecycler);
        mLastOpenedAdapter = new LastOpenedAdapter(mContext,
                mOnLastItemClickListener);
        // Example with three spans: item 0 takes a full row, items 1–3 share the next row, and
        // items 4–6 the one after.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        // The first item spans the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        mLastOpenedRecycler.setLayoutManager(gridLayoutManager);
        mLastOpenedRecycler.setAdapter(mLastOpenedAdapter);

        return v;
    }

    private View getStatisticsView(ViewGroup parent) {
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_statistics, parent, false);

        mMostOpenedRecyclerView = v.findViewById(R.id.mostOpenedAppsRecycler);
        // Reused when the page is recreated, so the adapter and its chart survive page swaps.
        if (mMostOpenedAdapter == null) {
            mMostOpenedAdapter = new MostOpenedAdapter(mContext);
        }

        mMostOpenedRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMostOpenedRecyclerView.setAdapter(mMostOpenedAdapter);

        return v;
    }

    /**
     * Both fields are set only in getStatisticsView, so the statistics page must have been
     * instantiated before this is called.
     */
    public void updateMostOpenedMessengers() {
        mMostOpenedAdapter.notifyDataSetChanged();
        mMostOpenedRecyclerView.invalidate();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Safe to call before page 1 exists, because it does nothing until the adapter has been
     * created.
     */
    public void updateChart(){
        if (mMostOpenedAdapter != null) {
            mMostOpenedAdapter.updateChart();
        }
    }
}
