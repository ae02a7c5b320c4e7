/*
 * Home screen with a toolbar and a ViewPager of at most two room-list subpages. onCreate makes a
 * RoomFragmentPresenter. onCreateView binds the views, wires the toolbar buttons and page listener
 * in initView, then asks the presenter for the tab list, which arrives through updateTabView.
 * subFragmentList feeds ContentPagerAdapter, and tabGeneration changes the adapter's item ids
 * whenever that list is rebuilt. curVisibleFragment is the one subpage that hears about
 * visibility, whether the change comes from this fragment's own onVisible and onInvisible or from
 * a page swipe. The create-room button first requires a bound security phone, then queries the
 * user's room and opens either that room or the create page.
 */
package com.almefen.pipiyuewan.fragment;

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

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.AppShareActivity;
import com.almefen.pipiyuewan.activity.RankTopInfoActivity;
import com.almefen.pipiyuewan.activity.SearchActivity;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.bean.room.RoomTabBean;
import com.almefen.pipiyuewan.bean.room.SecondTabBean;
import com.almefen.pipiyuewan.fragment.room.EntertainmentFragment;
import com.almefen.pipiyuewan.fragment.room.IRoomFragment;
import com.almefen.pipiyuewan.fragment.room.IRoomListView;
import com.almefen.pipiyuewan.fragment.room.RoomFragmentPresenter;
import com.almefen.pipiyuewan.fragment.room.RoomGridFragment;
import com.almefen.pipiyuewan.fragment.room.RoomToolBar;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonToast;
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class RoomFragment extends UmengBaseFragment implements IRoomFragment {

    private final String TAG = "RoomFragment";

    @BindView(R.id.action_bar)
    public RoomToolBar bar;

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    private RoomFragmentPresenter presenter;

    private ContentPagerAdapter adapter;

    /**
     * The current subpage is set when the tabs are built and whenever a page is selected. The
     * parent's visibility is forwarded to it.
     */
    private IRoomListView curVisibleFragment;

    /**
     * Incremented on each tab rebuild. It forms the upper 32 bits of ContentPagerAdapter item ids,
     * so fragments cached under the old ids are not reused.
     */
    private int tabGeneration;

    /**
     * The pager's data: each index equals its page position, and the list holds at most two
     * subpages.
     */
    private List<IRoomListView> subFragmentList = new ArrayList<>();

    public static RoomFragment newInstance() {
        return new RoomFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RoomFragmentPresenter<>(getContext(), this);
        presenter.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View contentView = inflater.inflate(R.layout.room_fragment_layout, container, false);
        // Binding must come before initView, which uses bar and viewPager. The request comes after
        // initView, so the adapter exists when updateTabView runs.
        ButterKnife.bind(this, contentView);
        initView();
        presenter.request();
        return contentView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        if (curVisibleFragment != null) {
            curVisibleFragment.onVisible();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
        if (curVisibleFragment != null) {
            curVisibleFragment.onInvisible();
        }
    }

    private void initView(){
        adapter = new ContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        bar.init(viewPager);

        //搜索
        bar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("comp_query_key", true);
                startActivity(intent);
            }
        });
        //排行榜
        bar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RankTopInfoActivity.class);
                startActivity(intent);//跳转到排行榜页面
            }
        });

        //创建房间
        bar.findViewById(R.id.create_room).setVisibility(View.VISIBLE);
        // Room creation needs a bound security phone; without one, a dialog offers to open the
        // binding page, and cancel does nothing.
        bar.findViewById(R.id.create_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UserInfoManager.getInstance().isHasBindSecPhone() == true){
                    gotoCreateRoom();
                }else{
                    CommonOkCancelDialog.show(getActivity(),getActivity().getSupportFragmentManager(),"提示",
                            "創建房間需要綁定密保手機，是否去綁定？","取消", "去綁定", new CommonOkCancelDialog.OkCancelListener() {
                        @Override
                        public void onOk() {
                            ActivityUtil.gotoEditSecNumberActivity(getContext(),false,"");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });

        //活动图标
        bar.findViewById(R.id.activity_button).setVisibility(View.VISIBLE);
        bar.findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), AppShareActivity.class);
                getActivity().startActivity(intent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected: " + position);
                // The old page is told it is hidden before the new one is told it is shown, so
                // this listener never leaves two subpages marked visible.
                if (curVisibleFragment != null) {
                    curVisibleFragment.onInvisible();
                }
                // Indexes subFragmentList by pager position, which relies on the list and the
                // adapter count staying in step; updateTabView calls notifyDataSetChanged right
                // after rebuilding the list.
                curVisibleFragment = subFragmentList.get(position);
                if (curVisibleFragment != null) {
                    curVisibleFragment.onVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void gotoCreateRoom(){
        // Asks the server for the user's own room before deciding where to go.
        RoomService.queryMyRoomInfo(new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "queryMyRoomInfo onFailure", e);
                CommonToast.show("服務器異常，請稍後在試");
            }

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "queryMyRoomInfo onSuccess result=" + result.toJSONString());
                int code = result.getIntValue("code");
                // On code 200, an existing room with a positive roomId is opened, so roomId 123
                // opens room "123". A missing room object or roomId 0 falls through to the create
                // page. Any other code shows the server's desc text as a toast.
                if (code == 200) {
                    JSONObject roomData = result.getJSONObject("data").getJSONObject("room");
                    if (roomData != null) {
                        long roomId = roomData.getLongValue("roomId");
                        if (roomId > 0) {
                            //已经有房间,跳转
                            ActivityUtil.gotoNewVoiceRoomActivity(getContext(), String.valueOf(roomId),"");
                            return;
                        }
                    }
                    ActivityUtil.gotoCreateRoomPage(getContext());
                } else {
                    String errorDesc = result.getString("desc");
                    CommonToast.show(errorDesc);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void updateTabView(RoomTabBean bean) {
        // A response without data leaves the current tabs untouched.
        if (bean.getData() == null) {
            return;
        }
        // At most two tabs are used, and the list is rebuilt only when this capped count differs
        // from the current one. A first response with 5 tabs gives 2 against 0 and rebuilds. A
        // later one with 3 tabs gives 2 against 2 and keeps the existing pages, even if their
        // titles changed.
        int sizeNew = Math.min(bean.getData().getSize(), 2);
        int sizeOld = subFragmentList.size();
        Log.i(TAG, String.format("updateTabView OldDataSize=%d NewDataSize=%d", sizeOld, sizeNew));
        if (sizeNew != sizeOld) {
            subFragmentList.clear();
            tabGeneration++;
            List<SecondTabBean> tabList = bean.getData().getList();
            //只显示前2个
            for (int i = 0; i < tabList.size(); i++) {
                if (i > 1) {
                    break;
                }
                SecondTabBean tabBean = tabList.get(i);
                // Each server tab gets its list index as its id, so createFragment makes an
                // entertainment page first and a grid page second, whatever ids the server sent.
                tabBean.setTabId(Long.valueOf(i));
                IRoomListView fragment = createFragment(tabBean);
                subFragmentList.add(fragment);
            }
            // After the pager reloads, the current page may lie past the end of the new list, so
            // curVisibleFragment falls back to null. The new page is assigned without an onVisible
            // call; it learns of visibility on the next parent onVisible or page selection.
            adapter.notifyDataSetChanged();
            int current = viewPager.getCurrentItem();
            curVisibleFragment = current < subFragmentList.size() ? subFragmentList.get(current) : null;
        }
    }

    private IRoomListView createFragment(SecondTabBean bean) {
        IRoomListView fragment;
        // The entertainment page gets only the title; any other tab becomes a grid page that
        // receives the whole tab bean.
        if (bean.getTabId() == 0) {//娱乐
            fragment = EntertainmentFragment.newInstance();
            fragment.setTitle(bean.getTitle());
        } else {
            fragment = RoomGridFragment.newInstance();
            fragment.setData(bean);
        }
        return fragment;
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Releases the presenter made in onCreate.
        presenter.onDestroy();
    }

    /**
     * A FragmentPagerAdapter keeps the fragments it has already created. Item ids change with
     * each rebuild of the list, so existing positions show the new fragments.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the id from getItemId, so a new generation id forces the new subpage to be used.
            return subFragmentList.get(position).asFragment();
        }

        @Override
        public int getCount() {
            return subFragmentList.size();
        }

        @Override
        public long getItemId(int position) {
            // The generation goes in the high 32 bits and the position in the low ones. Generation
            // 1 at position 1 gives 4294967297, and after one rebuild, generation 2 at the same
            // position gives 8589934593.
            return ((long) tabGeneration << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop every current page and ask for all of
            // them again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from each subpage's getTitle.
            return subFragmentList.get(position).getTitle();
        }
    }
}
