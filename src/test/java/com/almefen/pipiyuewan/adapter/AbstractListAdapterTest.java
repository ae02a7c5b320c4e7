/*
 * Drives WithDrawHistoryAdapter inside a real RecyclerView to check the paged-list footer that
 * AbstractListAdapter shows for a trailing null item. Each layout pass binds the visible rows, and
 * the footer's bind calls the load-more listener, which records the start position in asked. Tests
 * check those positions as data is set, appended, marked "no more" and turned back to loading.
 */
package com.almefen.pipiyuewan.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.WithDrawHistoryInfo;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.almefen.pipiyuewan.testutil.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The paged lists' load-more footer (a null item at the end of the data): reaching it asks for
 * the next page once, an appended page keeps a single footer at the end, and "no more" stops it.
 */
@RunWith(AppTestRunner.class)
public class AbstractListAdapterTest {

    /**
     * Every startPos passed to onLoadNextPage, in call order; the position equals the footer's
     * index, which is the number of real records.
     */
    private final List<Integer> asked = new ArrayList<>();
    /**
     * Set by shownAdapter and used by layout; each test builds its own.
     */
    private RecyclerView recyclerView;

    /** A withdraw-history list shown in an activity; the pages it asks for go to asked. */
    private WithDrawHistoryAdapter shownAdapter() {
        // A bare Activity hosts the RecyclerView so it is attached to a window and can measure and
        // lay out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        WithDrawHistoryAdapter adapter = new WithDrawHistoryAdapter(activity);
        adapter.setLoadMoreListener(new AbstractListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadNextPage(int startPos, LoadMoreLayout layout) {
                asked.add(startPos);
            }
        });
        // The adapter is attached only after its listener is set, so the first footer bind already
        // reports.
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    @Test
    public void footerAsksForNextPageOnceAndStopsAfterNoMore() {
        WithDrawHistoryAdapter adapter = shownAdapter();

        // Two records and a null, so the footer sits at position 2 and the first layout asks for
        // startPos 2.
        adapter.setData(Arrays.asList(record(100), record(200), null));
        adapter.notifyDataSetChanged();
        layout(recyclerView);
        assertEquals(Arrays.asList(2), asked);

        // A re-layout while the page is on its way asks nothing more.
        recyclerView.requestLayout();
        // The footer is bound again, but the adapter does not call the listener a second time
        // while that page is pending.
        layout(recyclerView);
        assertEquals(1, asked.size());

        // The appended page brings its own null. A count of 4, not 5, shows the old footer was
        // dropped: the list is [100, 200, 300, null], and the footer now asks for 3.
        adapter.addData(Arrays.asList(record(300), null));
        adapter.notifyDataSetChanged();
        layout(recyclerView);
        assertEquals(4, adapter.getItemCount());
        assertEquals(300, adapter.getItemData(2).amount);
        assertNull(adapter.getItemData(3));
        assertEquals(Arrays.asList(2, 3), asked);

        // In the no-more state the footer stays visible and shows isNoMore, and the re-layout
        // below asks for nothing, leaving two requests.
        adapter.showNoMore();
        layout(recyclerView);
        LoadMoreLayout footer = (LoadMoreLayout) recyclerView.getLayoutManager().findViewByPosition(3);
        assertTrue(footer.isNoMore());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more).getVisibility());
        recyclerView.requestLayout();
        layout(recyclerView);
        assertEquals(2, asked.size());

        // A refresh turns the footer back to loading, and it asks again.
        adapter.showLoading();
        // showLoading takes the footer out of no-more, and the next bind asks for position 3 once
        // more.
        layout(recyclerView);
        footer = (LoadMoreLayout) recyclerView.getLayoutManager().findViewByPosition(3);
        assertFalse(footer.isNoMore());
        assertEquals(Arrays.asList(2, 3, 3), asked);
    }

    @Test
    public void aRefreshAfterNoMoreAsksForPagesAgain() {
        WithDrawHistoryAdapter adapter = shownAdapter();
        // No-more is set before any data; the setData below clears it, so the footer at index 1
        // asks for 1.
        adapter.showNoMore();

        adapter.setData(Arrays.asList(record(100), null));
        adapter.notifyDataSetChanged();
        layout(recyclerView);
        assertEquals(Arrays.asList(1), asked);
    }

    /**
     * Only amount is set; the tests read nothing else.
     */
    private static WithDrawHistoryInfo record(int amount) {
        WithDrawHistoryInfo info = new WithDrawHistoryInfo();
        info.amount = amount;
        return info;
    }

    private static void layout(RecyclerView recyclerView) {
        // Idles first so the posted work from notifyDataSetChanged and the show calls runs, then
        // measures and lays out at an exact 480 by 800 so the visible rows, footer included, are
        // bound.
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }
}
