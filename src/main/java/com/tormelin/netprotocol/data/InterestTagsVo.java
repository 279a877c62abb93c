package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** An interest tag: its categories (cIDs), name and icon, and whether the user chose it. */
public class InterestTagsVo {
    public ArrayList<String> cIDs = new ArrayList<>();
    public String cName;
    public String img;
    public boolean isChecked;
}
