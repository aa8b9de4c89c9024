/*
 * Selector state callbacks; EventButton acts only on onExpand and onCollapse.
 */
package vng.com.gtsdk.core.view.eventbutton;

public interface ExpandableSelectorListener {
    // Expandable selector states
    void onExpand();
    void onExpanded();
    void onCollapse();
    void onCollapsed();
}
