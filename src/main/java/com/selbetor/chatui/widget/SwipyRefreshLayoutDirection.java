/*
 * Swipe-refresh directions, each tied to an int code for lookup.
 */
package com.selbetor.chatui.widget;

public enum SwipyRefreshLayoutDirection {

    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    /**
     * Scans the values for a matching code; any code other than 0, 1 or 2, such as 5, yields BOTH.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection
                .values()) {
            if (direction.mValue == value)
                return direction;
        }
        return BOTH;
    }
}
