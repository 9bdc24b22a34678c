/*
 * Plain holder of a community event's type, action and picture. A new instance starts with type
 * and action 0 and picture null.
 */
package com.talsabex.camera.community.bean;

/**
 * A community event on the EventBus: its type (2005 = a post was published), an action, and the
 * picture it concerns, if any.
 */
public class MessageEvent {
    private int type;
    private int action;
    private Picture picture;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public Picture getPicture() {
        return picture;
    }
}
