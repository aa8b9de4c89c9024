/*
 * Mutable holder that TextCrawler fills on its worker thread and onPos reads on the UI thread;
 * setters replace the text fields, while images is one list that callers add to directly.
 */
package vng.com.gtsdk.linkpreview;

import java.util.ArrayList;
import java.util.List;

/**
 * What TextCrawler read from a page. Texts start empty and images as an empty list, so a failed
 * crawl still gives a usable object.
 */
public class SourceContent {
    private String title = "";
    private String description = "";
    private String cannonicalUrl = "";
    private List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public void setCannonicalUrl(String cannonicalUrl) {
        this.cannonicalUrl = cannonicalUrl;
    }

    /**
     * Returns the live list; TextCrawler.addImage appends through it, and there is no setter.
     */
    public List<String> getImages() {
        return images;
    }
}
