package com.tormelin.zone.adapter.creator;

/**
 * An action handler of a style page; actionType says which kind of link the page ran last
 * (1: a "readuserdo" link).
 */
public class ActionHandler extends com.tormelin.zone.ndaction.ActionHandler {
    public int actionType;

    public ActionHandler(Object owner) {
        super(owner);
    }
}
