/*
 * Lays out gifts as swipeable pages of 8, with one GridView per page in a ViewPager and a row of
 * indicator dots. refreshData copies the incoming list into listDatas, installs a click listener,
 * and then rebuilds every page and dot through initView. All grid adapters share listDatas and
 * slice it by page index. A grid click stores the gift id and package flag here and posts a
 * VoiceRoomGiftStatusUpdateEvent on the default EventBus. The selected cell's highlight across
 * pages changes only when updateSelectStatus is called.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo;
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStatusUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListPlayItemTopicView extends RelativeLayout implements ViewPager.OnPageChangeListener{

    private static final String TAG = ListPlayItemTopicView.class.getSimpleName();
    private Context mCtx;

    // 内容
    private ViewPager viewPager;

    // 小圆点
    private ViewGroup points;

    private List<View> viewPagerList;    // 通过布局代码生成的View
    private ImageView[] ivPoints;        // 引导圆点

    // 一页多少项
    private int mPageSize = 8;

    private int mCurrentPageIndex;
    private int mTotalPage;  // 一共切多少页
    private List<VoiceRoomGiftInfo> listDatas = new ArrayList<>();

    private ListPlayItemTopicPagerAdapter mPlayItemTopicPagerAdapter;

    private long mSelectedGiftId = -1;//选中礼物id
    private boolean mIsPackage = false;//背包礼物

    public ListPlayItemTopicView(Context context) {
        this(context, null);
    }

    public ListPlayItemTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view. The layout must contain topicPager and points for the
     * lookups to succeed.
     */
    public ListPlayItemTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mCtx = context;
        LayoutInflater.from(mCtx).inflate(R.layout.shenqu_listplayitem_topic, this);
        viewPager = (ViewPager) findViewById(R.id.topicPager);
        points = (ViewGroup) findViewById(R.id.points);
    }

    public void setVideoTopicInfo(List<VoiceRoomGiftInfo> list) {
        refreshData(list);
    }

    /**
     * Must run after listDatas and itemClickListener are set, which refreshData does in that
     * order. It resets to page 0 and rebuilds pages and dots from scratch.
     */
    private void initView() {
        mCurrentPageIndex = 0;
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // 构造适配器列表
        viewPagerList = new ArrayList<>();
        // Ceiling division: 17 gifts give 17 / 8 + 1 = 3 pages, 16 give 2, and 0 give 0.
        mTotalPage = listDatas.size() % mPageSize == 0 ? listDatas.size() / mPageSize : listDatas.size() / mPageSize + 1;

        for (int index = 0; index < mTotalPage; index++) {
            // 实例化
            GridView gridView = (GridView) inflater.inflate(R.layout.shenqu_gridview_listitem_topic, viewPager, false);
            // 实现子View,添加gridView
            ListPlayItemTopicGridViewAdapter listitemAdapter = new ListPlayItemTopicGridViewAdapter(mCtx, listDatas, index, mPageSize);
            listitemAdapter.setOnItemClickListener(itemClickListener);
            // Each grid also gets fixed 90 by 110 layout params in raw pixels, not dp.
            gridView.setAdapter(listitemAdapter);
            // 设置宽高
            gridView.setLayoutParams(new ViewGroup.LayoutParams(90, 110));  // 宽高
            viewPagerList.add(gridView);
        }

        mPlayItemTopicPagerAdapter = new ListPlayItemTopicPagerAdapter(viewPagerList);
        viewPager.setAdapter(mPlayItemTopicPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        mPlayItemTopicPagerAdapter.notifyDataSetChanged();

        // The array length equals the page count. With a single page no dots are built and the
        // entry stays null, but onPageSelected never touches it because position 0 equals the
        // starting index.
        ivPoints = new ImageView[mTotalPage];
        // 构造圆点,横线排开
        if (points != null) {
            // Old dots are removed so a refresh does not append a second row.
            points.removeAllViews();
        }
        if (ivPoints.length == 1) { // 只有一页
            return;
        }
        for (int index = 0; index < ivPoints.length; index++) {
            // 每个小圆点配置View
            ImageView imageView = new ImageView(mCtx);
            // Dots are 8 by 8 pixels with 13 pixel side margins. The first dot starts selected to
            // match page 0 after the reset.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
            if (index == 0) {
                imageView.setBackgroundResource(R.drawable.bg_listplay_topic_select);
            } else {
                imageView.setBackgroundResource(R.drawable.bg_listplay_topic_nor);
            }
            ivPoints[index] = imageView; // 为数组元素赋值

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            lp.leftMargin = 13;  // 设置左边距
            lp.rightMargin = 13;
            points.addView(imageView, lp);
        }
    }

    /**
     * Skips null and lists equal element by element to the current ones. Otherwise the gifts are
     * copied, so later edits to the caller's list do not reach the pages. The stored selection is
     * not reset here.
     */
    public void refreshData(List<VoiceRoomGiftInfo> datas) {
        if (listDatas.equals(datas) || datas == null) {
            return;
        }
        listDatas.clear();
        listDatas.addAll(datas);
        itemClickListener = new ListPlayItemTopicGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(long giftId, boolean isBagGift) {
                mIsPackage = isBagGift;
                mSelectedGiftId = giftId;
                EventBus.getDefault().post(new VoiceRoomGiftStatusUpdateEvent(giftId, mIsPackage));
            }
        };
        initView();
    }

    /**
     * Does nothing before the first refreshData, because the pager adapter is still null then.
     */
    public void updateSelectStatus(long selectGid) {
        if (mPlayItemTopicPagerAdapter != null) {
            mPlayItemTopicPagerAdapter.refreshData(selectGid);
        }
    }

    /**
     * Assigned in refreshData and handed to each grid adapter in initView.
     */
    ListPlayItemTopicGridViewAdapter.OnItemClickListener itemClickListener;

    public boolean isPackageGift() {
        return mIsPackage;
    }

    public long getSelectedGiftId() {
        return mSelectedGiftId;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Dots are redrawn only when the page actually changes, and then mCurrentPageIndex follows the
     * new page.
     */
    @Override
    public void onPageSelected(int position) {
        // 判断, 开始赋值
        if (mCurrentPageIndex != position) {
            setImageBackground(position);
            mCurrentPageIndex = position;
        }

    }

    /**
     * 把当前点设置为选中,不是当前页设置为未选中
     */
    private void setImageBackground(int selectItem) {
        // Exactly one dot, the one at selectItem, gets the selected background and every other dot
        // the normal one.
        for (int index = 0; index < ivPoints.length; index++) {
            if (index == selectItem) {
                ivPoints[index].setBackgroundResource(R.drawable.bg_listplay_topic_select);
            } else {
                ivPoints[index].setBackgroundResource(R.drawable.bg_listplay_topic_nor);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
