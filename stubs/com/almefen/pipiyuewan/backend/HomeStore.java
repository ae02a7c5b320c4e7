/*
 * Part of the backend stand-in (see BackendServer): what the home tabs show besides rooms and
 * users: the banners over the room lists (each an image and the jump link the app opens on a tap)
 * and the community articles users wrote. Rooms, users and gifts are read from the Store and its
 * RoomStore. All methods are synchronized on this object.
 */
package com.almefen.pipiyuewan.backend;

import java.util.ArrayList;
import java.util.List;

public class HomeStore {

    public static class Banner {
        public String img = "";
        public String link = "";
    }

    public static class Article {
        public long id;
        public long uid;
        public String title = "";
        public String content = "";
        /** Comma-separated tags and image urls, as the app reads them. */
        public String tags = "";
        public String imgs = "";
        public long createTime;
    }

    private final List<Banner> banners = new ArrayList<>();
    private final List<Article> articles = new ArrayList<>();
    private long nextArticleId = 1;

    HomeStore() {
        addBanner("", "pipiyuewan://Action/Community");
        addBanner("", "pipiyuewan://Action/Message?childTab=Friend");
    }

    public synchronized Banner addBanner(String img, String link) {
        Banner banner = new Banner();
        banner.img = img;
        banner.link = link;
        banners.add(banner);
        return banner;
    }

    public synchronized List<Banner> banners() {
        return new ArrayList<>(banners);
    }

    /** A new article by uid, written now. */
    public synchronized Article addArticle(long uid, String title, String content, String tags, String imgs) {
        Article article = new Article();
        article.id = nextArticleId++;
        article.uid = uid;
        article.title = title;
        article.content = content;
        article.tags = tags;
        article.imgs = imgs;
        article.createTime = System.currentTimeMillis();
        articles.add(article);
        return article;
    }

    /** Every article, newest first. */
    public synchronized List<Article> articles() {
        List<Article> newestFirst = new ArrayList<>(articles);
        newestFirst.sort((a, b) -> Long.compare(b.id, a.id));
        return newestFirst;
    }
}
