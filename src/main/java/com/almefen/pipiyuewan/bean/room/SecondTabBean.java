package com.almefen.pipiyuewan.bean.room;

import java.util.ArrayList;
import java.util.List;

/**
 * A second-level tab of the room list (a tab of the room screen): its id and title, its banners
 * and its sub tabs.
 */
public class SecondTabBean extends AbsBean {
    private Long tabId;
    private String title;
    private List<Banner> banners = new ArrayList<>();
    private List<ThirdTabBean> subTabs = new ArrayList<>();

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<ThirdTabBean> getSubTabs() {
        return subTabs;
    }

    public void setSubTabs(List<ThirdTabBean> subTabs) {
        this.subTabs = subTabs;
    }
}
