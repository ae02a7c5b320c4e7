/*
 * Ranking payload: a list of RankUserBean entries plus two integer fields, changed and userRank,
 * stored exactly as given with no checks.
 */
package com.almefen.pipiyuewan.bean.room;

import java.util.ArrayList;
import java.util.List;

public class RankTopDataBean extends AbsBean {
    private int changed;

    private int userRank;

    /**
     * Starts as an empty list, so getRank returns non-null until setRank is passed null.
     */
    private List<RankUserBean> rank = new ArrayList<>();


    public int getChanged() {
        return changed;
    }

    public void setChanged(int changed) {
        this.changed = changed;
    }

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }

    public List<RankUserBean> getRank() {
        return rank;
    }

    public void setRank(List<RankUserBean> rank) {
        this.rank = rank;
    }
}
