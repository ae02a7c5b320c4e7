/*
 * Holds a list of CommunityItemBean1 articles, set to an empty list at creation so isNotEmpty and
 * toString work before any setter runs.
 */
package com.almefen.pipiyuewan.bean.room;

import java.util.ArrayList;
import java.util.List;

public class CommunityData1 extends AbsBean {
    private List<CommunityItemBean1> articles =new ArrayList<>();

    public List<CommunityItemBean1> getArticles() {
        return articles;
    }

    public void setArticles(List<CommunityItemBean1> articles) {
        this.articles = articles;
    }

    public boolean isNotEmpty(){
        // Throws NullPointerException if setArticles was given null.
        return !articles.isEmpty();
    }

    @Override
    public String toString() {
        return "li ["+articles+"]";
    }
}
