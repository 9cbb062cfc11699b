/*
 * Mutable holder for a single action name, read and written through its accessors.
 */
package com.quavorio.musiclife.common;

public class ActionData  {

    private String actionName;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
