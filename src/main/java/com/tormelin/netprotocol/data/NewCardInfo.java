package com.tormelin.netprotocol.data;

/**
 * The first-charge offer of the personal centre (1204 newCardInfo): coins given (and the
 * crossed-out amount without the bonus), the bonus percent, its text, the button and its action,
 * and the limited-time activity it runs under.
 */
public class NewCardInfo {
    public int total;
    public int totalOrigin;
    public String title;
    public String btnName;
    public String bonusProportion;
    public String ndAction;
    public ActiveData activeData;
}
