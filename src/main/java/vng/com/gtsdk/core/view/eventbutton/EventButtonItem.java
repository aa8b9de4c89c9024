/*
 * Holds one event button's data; show sorts by index, filters by show, and clicks open link.
 */
package vng.com.gtsdk.core.view.eventbutton;

public class EventButtonItem {
    public String index;
    public boolean isReddot;
    public String timeStamp;
    public String imageLink;
    public String imageReddotLink;
    public String show;
    public String link;
    public int leftMargin;
    public int topMargin;

    public boolean isFirst = false;
}
