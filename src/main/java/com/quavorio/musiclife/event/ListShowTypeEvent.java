package com.quavorio.musiclife.event;

/**
 * Posted when the list / grid choice ("ListDataShowedType") flips, so open lists can redraw.
 */
public class ListShowTypeEvent {

    private final boolean showList;

    public ListShowTypeEvent(boolean showList) {
        this.showList = showList;
    }

    public boolean isShowList() {
        return showList;
    }
}
