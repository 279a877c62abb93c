package com.tormelin.netprotocol.data;

import java.util.ArrayList;

/** The fans row of the detail page: its text, the fans' avatars and the fan list's link. */
public class FanListDto {
    public String text;
    public ArrayList<Img> imgList = new ArrayList<>();
    public String actionUrl;

    public static class Img {
        public String headUrl;
        public String headFrameUrl;
    }
}
