/*
 * Lists the eight spots on the screen where the event button can start.
 */
package vng.com.gtsdk.core.enums;

/**
 * Where the event button first sits on the screen.
 */
public enum EEventButtonPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    RIGHT_CENTER,
    BOTTOM_LEFT,
    LEFT_CENTER,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
