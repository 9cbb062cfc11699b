/*
 * Event object carrying an EventType. The no-argument constructor leaves data null until setData
 * is called. ShowActionsDialogEvent is the only type.
 */
package com.quavorio.musiclife.common;

public class ActionsDialogEvent {
    private EventType data;

    public ActionsDialogEvent() {
    }

    public EventType getData() {
        return data;
    }
    public enum EventType {
        ShowActionsDialogEvent
    }

    public ActionsDialogEvent(EventType data) {
        this.data = data;
    }

    public void setData(EventType data) {
        this.data = data;
    }
}
