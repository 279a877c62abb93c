package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** The welfare centre page (protocol 5300): header, tabs, modules and the floating tasks. */
public class WelfarePageVo {
    public WelfarePageHeaderVo header;
    public ArrayList<NavigatorVo> navigators = new ArrayList<>();
    public ArrayList<WelfareModuleVo> modules;
    /** The left/bottom floating task and the right one waiting to be claimed. */
    public SuspensionTaskVo suspensionTask;
    public SuspensionTaskVo waitClaimTask;
    /** The watch-ad action offered after signing in. */
    public String watchVideoTaskNdaction;
}
