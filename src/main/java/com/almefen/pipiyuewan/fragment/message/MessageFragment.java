/*
 * Hosts a three-page ViewPager of message tabs under a toolbar and passes its own visibility
 * changes on to whichever tab was last selected. onCreateView binds the views, then initView
 * attaches the pager adapter and page listener, then initTab fills subFragmentList and sets up the
 * toolbar; that order matters because initTab reaches the adapter through the pager. The adapter
 * and the page listener both read subFragmentList by position, so list index, pager page and tab
 * are the same number. The toolbar's right button, shown on every page but the first, opens
 * SearchActivity.
 */
package com.almefen.pipiyuewan.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.SearchActivity;
import com.almefen.pipiyuewan.fragment.UmengBaseFragment;
import com.almefen.pipiyuewan.fragment.room.RoomToolBar;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends UmengBaseFragment {

  private final String TAG = "RoomFragment";

  private ContentPagerAdapter adapter;

  @BindView(R.id.action_bar)
  public RoomToolBar bar;

  @BindView(R.id.viewpager)
  public ViewPager viewPager;

  /**
   * Tabs in page order; the adapter reads count, pages and titles from here, and instantiateItem
   * may swap in the instance the fragment manager holds.
   */
  private List<IMessageView> subFragmentList = new ArrayList<>();

  /**
   * Null until onPageSelected first fires, so parent visibility changes are not forwarded before
   * then.
   */
  private IMessageView curVisibleFragment;

  public MessageFragment() {
    // Required empty public constructor
  }

  public static MessageFragment newInstance() {
    return new MessageFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.i(TAG, "onCreateView");
    View rootView = inflater.inflate(R.layout.room_fragment_layout, container, false);
    // Binding must come first, because initView and initTab use bar and viewPager.
    ButterKnife.bind(this, rootView);
    initView();
    initTab();
    return rootView;
  }

  @Override public void onStart() {
    Log.i(TAG, "onStart");
    super.onStart();
  }

  @Override public void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();
  }

  @Override public void onVisible() {
    super.onVisible();
    Log.i(TAG, "onVisible");
    if (curVisibleFragment != null) {
      curVisibleFragment.onVisible();
    }
  }

  @Override public void onInvisible() {
    super.onInvisible();
    Log.i(TAG, "onInvisible");
    if (curVisibleFragment != null) {
      curVisibleFragment.onInvisible();
    }
  }

  @Override public void selectTab(int tab) {
    super.selectTab(tab);
    // Tabs at or past the page count are ignored; with three tabs, selectTab(3) changes nothing.
    if (tab < viewPager.getAdapter().getCount()) {
      viewPager.setCurrentItem(tab);
    }
  }

  private void initView() {
    adapter = new ContentPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(adapter);
    bar.init(viewPager);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected: " + position);
        // Page 0 hides the right button, and pages 1 and 2 show it.
        if (position == 0) {
          bar.hideRightNav();
        } else {
          bar.showRightNav();
        }
        // The old tab is told it is hidden before the new one is told it is shown, so the hide
        // always comes first.
        if (curVisibleFragment != null) {
          curVisibleFragment.onInvisible();
        }
        curVisibleFragment = subFragmentList.get(position);

        if (curVisibleFragment != null) {
          curVisibleFragment.onVisible();
        }
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
  }

  @Override public void onDestroyView() {
    Log.i(TAG, "onDestroyView");
    super.onDestroyView();
  }


  public void initTab() {
    // Cleared first because initTab runs on every onCreateView; without this a recreated view
    // would append three more tabs.
    subFragmentList.clear();
    MessageListFragment messageListFragment = MessageListFragment.newInstance();
    subFragmentList.add(messageListFragment);

    FollowListFragment hotListFragment = FollowListFragment.newInstance();
    subFragmentList.add(hotListFragment);

    FriendsListFragment friendsListFragment = FriendsListFragment.newInstance();
    subFragmentList.add(friendsListFragment);

    // Needs the adapter set in initView, otherwise getAdapter() returns null here.
    viewPager.getAdapter().notifyDataSetChanged();

    bar.setRightIv(R.drawable.add_icn);
    bar.hideRightNav();
    bar.hideLeftNav();
    bar.setRightBtnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(),SearchActivity.class);
        startActivity(intent);

      }
    });

  }

  @Override public void onStop() {
    Log.i(TAG, "onStop");
    super.onStop();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy");
  }

  /**
   * Count, pages and titles all read subFragmentList, so they always follow the current list;
   * instantiateItem puts any tab fragment the manager already holds back into that list.
   */
  class ContentPagerAdapter extends FragmentPagerAdapter {

    public ContentPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return subFragmentList.get(position).asFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object item = super.instantiateItem(container, position);
      if (item instanceof IMessageView) {
        // Keeps the list entry pointing at the fragment actually attached, so titles and
        // visibility calls reach it rather than the unused instance built in initTab.
        subFragmentList.set(position, (IMessageView) item);
      }
      return item;
    }

    @Override
    public int getCount() {
      return subFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return subFragmentList.get(position).getTitle();
    }
  }


}
