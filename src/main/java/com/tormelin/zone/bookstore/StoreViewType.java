/*
 * Maps bookstore list view-type ints to holder classes and builds holders by reflection. A static
 * initializer fills two index-aligned arrays, viewTypes and viewClasses, counting with viewCount.
 * createViewHolder then scans them for the first matching type and calls that class's public
 * (Context) constructor. Several numeric families of style constants live alongside, and static
 * helpers inspect the header style string of a BookListViewDto.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;

import com.tormelin.ApplicationInit;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.netprotocol.ProtocolData;

import java.lang.reflect.Constructor;

public class StoreViewType {


    public static final int SPAN_COUNT = 8;
    /**
     * HALF_SPAN_COUNT is SPAN_COUNT / 2.
     */
    public static final int HALF_SPAN_COUNT = 4;
    /**
     * These ITEM_TYPE values repeat VIEW_TYPE_HEAD through VIEW_TYPE_VIP (2 to 6). Only the
     * VIEW_TYPE names are registered in the table below.
     */
    public static final int ITEM_TYPE_HEAD = 2;
    public static final int ITEM_TYPE_FOOT = 3;
    public static final int ITEM_TYPE_DIVIDER = 4;
    public static final int ITEM_TYPE_END_RECOMMEND_HEAD = 5;
    public static final int ITEM_TYPE_VIP = 6;


    /**
     * No holder is registered for this type, so createViewHolder returns null for it.
     */
    public static final int VIEW_TYPE_HISTORY =   10000;
    public static final String VIEW_TYPE_HISTORY_KEY = "view_type_history";
    /**
     * Each STYLE_CODE value is a letter group in the hundreds plus the number (A1 = 101, B10 =
     * 210). None of these codes is registered in the table.
     */
    public static final int STYLE_CODE_A1 =   101;
    public static final int STYLE_CODE_A2  =  102;
    public static final int STYLE_CODE_A5 =   105;
    public static final int STYLE_CODE_A6 =   106;
    public static final int STYLE_CODE_A14 =   114;
    public static final int STYLE_CODE_A15 =   115;
    public static final int STYLE_CODE_A16 =   116;
    public static final int STYLE_CODE_A17 =   117;
    public static final int STYLE_CODE_B1 =   201;
    public static final int STYLE_CODE_B2 =   202;
    public static final int STYLE_CODE_B3 =   203;
    public static final int STYLE_CODE_B4 =   204;
    public static final int STYLE_CODE_B5 =   205;
    public static final int STYLE_CODE_B6 =   206;
    public static final int STYLE_CODE_B7 =   207;
    public static final int STYLE_CODE_B10 =   210;

    // H style
    public static final int STYLE_H1 = 457;
    /**
     * H1 to H7 are 456 plus the number (H1 = 457, H7 = 463). STYLE_H_A12 at 466 is registered to
     * the same holder as STYLE_A12 and STYLE_A13.
     */
    public static final int STYLE_H2 = 458;
    public static final int STYLE_H3 = 459;
    public static final int STYLE_H4 = 460;
    public static final int STYLE_H5 = 461;
    public static final int STYLE_H6 = 462;
    public static final int STYLE_H7 = 463;
    public static final int STYLE_H_A12 = 466;   // A12 H

    /**
     * Each of these equals the number in its name, and none is registered in the table.
     */
    public static final int VIEW_TYPE_7 = 7;
    public static final int VIEW_TYPE_8 = 8;
    public static final int VIEW_TYPE_9 = 9;
    public static final int VIEW_TYPE_10 = 10;
    public static final int VIEW_TYPE_11 = 11;
    public static final int VIEW_TYPE_12 = 12;
    public static final int VIEW_TYPE_13 = 13;
    public static final int VIEW_TYPE_15 = 15;
    public static final int VIEW_TYPE_16 = 16;

    // 辅助view id
    public static final int ITEM_TYPE_DEFAULT = 1;
    /**
     * Type 1 has no registered holder, so createViewHolder returns null for it.
     */
    public static final int VIEW_TYPE_DEFAULT = 1;
    public static final int VIEW_TYPE_HEAD = 2;
    public static final int VIEW_TYPE_FOOT = 3;
    public static final int VIEW_TYPE_DIVIDER = 4;
    public static final int VIEW_TYPE_END_RECOMMEND_HEAD = 5;
    public static final int VIEW_TYPE_VIP = 6;   // vip info


    // S style
    public static final int STYLE_S1 = 357;
    /**
     * S styles are 356 plus the number, e.g. S5 = 361 and S14 = 370.
     */
    public static final int STYLE_S2 = 358;
    public static final int STYLE_S5 = 361;
    public static final int STYLE_S6 = 362;
    public static final int STYLE_S14 = 370;
    public static final int STYLE_S15 = 371;
    public static final int STYLE_S16 = 372;
    public static final int STYLE_S17 = 373;


    // A style
    public static final int STYLE_A1 = 257;
    /**
     * Each A item type is its A style times 32, e.g. 257 × 32 = 8224, so item and block types
     * cannot collide. A1 to A5 are registered in their item form, and A6 onward in their plain
     * form.
     */
    public static final int STYLE_A1_ITEM = 8224;
    public static final int STYLE_A2 = 258;
    public static final int STYLE_A2_ITEM = 8256;
    public static final int STYLE_A3 = 259;
    public static final int STYLE_A3_ITEM = 8288;
    public static final int STYLE_A4 = 260;
    public static final int STYLE_A4_ITEM = 8320;
    public static final int STYLE_A5 = 261;
    public static final int STYLE_A5_ITEM = 8352;
    public static final int STYLE_A6 = 262;
    public static final int STYLE_A7 = 263;
    public static final int STYLE_A8 = 264;
    public static final int STYLE_A9 = 265;
    public static final int STYLE_A10 = 266;
    public static final int STYLE_A11 = 267;
    public static final int STYLE_A12 = 268;
    public static final int STYLE_A13 = 269;
    public static final int STYLE_A15 = 271;
    public static final int STYLE_A16 = 272;



    /**
     * These two arrays are parallel with a fixed capacity of 100, and viewCount is the number of
     * filled slots. The initializer fills 36 slots; more than 100 would throw during class
     * initialization.
     */
    public static int[] viewTypes;
    public static Class[] viewClasses;
    public static int viewCount;
    public static boolean isEreader;
    public static boolean isSpainReader;

    // 每种view type对应的holder类
    static {
        // Both flags read ApplicationInit.packageName during class initialization. It must already
        // be set before StoreViewType is first used, or equals throws a NullPointerException.
        isEreader = ApplicationInit.packageName.equals("com.tormelin.ereader");
        isSpainReader = ApplicationInit.packageName.equals("com.tormelin.spainreader");

        viewTypes = new int[100];
        viewClasses = new Class[100];

        // Each pair writes viewTypes at viewCount and then post-increments viewCount while
        // indexing viewClasses, which keeps the arrays aligned. The first pair fills index 0 and
        // leaves viewCount at 1.
        viewTypes[viewCount] = STYLE_A1_ITEM;
        viewClasses[viewCount++] = BookStoreA1ItemViewHolder.class;

        viewTypes[viewCount] = STYLE_A2_ITEM;
        // Some types share one holder: A2 items use the A1 item holder, A8 uses A6, A11 uses A10,
        // and A13 uses A12.
        viewClasses[viewCount++] = BookStoreA1ItemViewHolder.class;

        viewTypes[viewCount] = STYLE_A3_ITEM;
        viewClasses[viewCount++] = BookStoreA3ItemViewHolder.class;

        viewTypes[viewCount] = STYLE_A4_ITEM;
        viewClasses[viewCount++] = BookStoreA4ItemViewHolder.class;

        viewTypes[viewCount] = STYLE_A5_ITEM;
        viewClasses[viewCount++] = BookStoreA5ItemViewHolder.class;

        viewTypes[viewCount] = STYLE_A6;
        viewClasses[viewCount++] = BookStoreA6ViewHolder.class;

        viewTypes[viewCount] = STYLE_A7;
        viewClasses[viewCount++] = BookStoreA7ViewHolder.class;

        viewTypes[viewCount] = STYLE_A8;
        viewClasses[viewCount++] = BookStoreA6ViewHolder.class;

        viewTypes[viewCount] = STYLE_A9;
        viewClasses[viewCount++] = BookStoreA9ViewHolder.class;

        viewTypes[viewCount] = STYLE_A10;
        viewClasses[viewCount++] = BookStoreA10ViewHolder.class;

        viewTypes[viewCount] = STYLE_A11;
        viewClasses[viewCount++] = BookStoreA10ViewHolder.class;

        viewTypes[viewCount] = STYLE_A12;
        viewClasses[viewCount++] = BookStoreA12ViewHolder.class;

        viewTypes[viewCount] = STYLE_A13;
        viewClasses[viewCount++] = BookStoreA12ViewHolder.class;

        viewTypes[viewCount] = STYLE_A15;
        viewClasses[viewCount++] = BookStoreA15ViewHolder.class;

        viewTypes[viewCount] = STYLE_A16;
        viewClasses[viewCount++] = BookStoreA16ViewHolder.class;

        viewTypes[viewCount] = STYLE_S1;
        viewClasses[viewCount++] = BookStoreS1ViewHolder.class;

        viewTypes[viewCount] = STYLE_S2;
        viewClasses[viewCount++] = BookStoreS2ViewHolder.class;

        viewTypes[viewCount] = STYLE_S5;
        // The ereader package gets BookStoreS5ViewHolder and the spainreader package gets
        // BookStoreS51ViewHolder; any other package gets BookStoreS52ViewHolder. The ereader check
        // comes first.
        viewClasses[viewCount++] = isEreader?BookStoreS5ViewHolder.class:(isSpainReader?BookStoreS51ViewHolder.class: BookStoreS52ViewHolder.class);

        viewTypes[viewCount] = STYLE_S6;
        viewClasses[viewCount++] = BookStoreS6ViewHolder.class;

        viewTypes[viewCount] = STYLE_S14;
        viewClasses[viewCount++] = BookStoreS14ViewHolder.class;

        viewTypes[viewCount] = STYLE_S15;
        viewClasses[viewCount++] = BookStoreS15ViewHolder.class;

        viewTypes[viewCount] = STYLE_S16;
        viewClasses[viewCount++] = BookStoreS16ViewHolder.class;
        viewTypes[viewCount] = STYLE_S17;
        viewClasses[viewCount++] = BookStoreS17ViewHolder.class;

        viewTypes[viewCount] = STYLE_H1;
        viewClasses[viewCount++] = BookStoreH1ViewHolder.class;

        viewTypes[viewCount] = STYLE_H2;
        viewClasses[viewCount++] = BookStoreH2ViewHolder.class;

        viewTypes[viewCount] = STYLE_H3;
        viewClasses[viewCount++] = BookStoreH3ViewHolder.class;

        viewTypes[viewCount] = STYLE_H4;
        viewClasses[viewCount++] = BookStoreH4ViewHolder.class;

        viewTypes[viewCount] = STYLE_H5;
        viewClasses[viewCount++] = BookStoreH5ViewHolder.class;

        viewTypes[viewCount] = STYLE_H6;
        viewClasses[viewCount++] = BookStoreH6ViewHolder.class;


        viewTypes[viewCount] = STYLE_H7;
        viewClasses[viewCount++] = BookStoreH7ViewHolder.class;

        viewTypes[viewCount] = STYLE_H_A12;
        viewClasses[viewCount++] = BookStoreA12ViewHolder.class;

        viewTypes[viewCount] = VIEW_TYPE_HEAD;
        viewClasses[viewCount++] = BookStoreHeadViewHolder.class;
        viewTypes[viewCount] = VIEW_TYPE_FOOT;
        viewClasses[viewCount++] = BookStoreFootViewHolder.class;
        viewTypes[viewCount] = VIEW_TYPE_DIVIDER;
        viewClasses[viewCount++] = BookStoreDividerViewHolder.class;
        viewTypes[viewCount] = VIEW_TYPE_END_RECOMMEND_HEAD;
        viewClasses[viewCount++] = BookStoreEndRecommendHeadViewHolder.class;
        viewTypes[viewCount] = VIEW_TYPE_VIP;
        viewClasses[viewCount++] = BookStoreVipViewHolder.class;
    }

    /**
     * The scan is linear and the first matching type wins. Any Throwable from the lookup or the
     * constructor is reported through AnalyticsSa, and the method returns null, as it also does
     * for an unregistered type. Callers must handle null and cast the result.
     */
    public static Object createViewHolder(Context context, int viewType) {
        for (int i = 0; i < viewCount; i++) {

            int type = viewTypes[i];
            if (type == viewType) {
                Class clz = viewClasses[i];
                Object view = null;
                try {
                    // getConstructor finds public constructors only, so each registered holder
                    // needs a public one that takes a Context.
                    Constructor constructor = clz.getConstructor(Context.class);
                    view = constructor.newInstance(context);
                } catch (Throwable e) {
                    AnalyticsSa.reportException(e);
                }
                return view;
            }
        }
        return null;
    }

    public static boolean hasA5Style(ProtocolData.BookListViewDto dto) {
        if (dto == null) {
            return false;
        }
        ProtocolData.HeaderInfoDto header = dto.header;
        if (header == null) {
            return false;
        }
        // The match is exact and case-sensitive: only "A5" counts.
        if (header.style.equals("A5")) {
            return true;
        }
        return false;
    }

    public static boolean hasS5Style(ProtocolData.BookListViewDto dto) {
        // Unlike hasA5Style, this dereferences dto and dto.header with no null check, so callers
        // must pass a dto that has a header. Spainreader builds always get false.
        if (dto.header.style.equals("S5") && !isSpainReader) {
            return true;
        }
        return false;
    }

    public static boolean hasHeader(ProtocolData.BookListViewDto dto) {
        if (dto == null) {
            return false;
        }
        ProtocolData.HeaderInfoDto header = dto.header;
        return header != null;
    }

    /**
     * Whether a page starting with this block draws to its top edge itself (S1, S5 and H1
     * blocks, which also get no leading spacer), so the page adds no top padding.
     */
    public static boolean needTopPadding(ProtocolData.BookListViewDto dto) {
        if (!hasHeader(dto)) {
            return false;
        }
        // The style is compared against BookStoreData1 string constants, not the numeric STYLE
        // values in this class.
        String style = dto.header.style;
        return BookStoreData1.STYLE_S1.equals(style) || BookStoreData1.STYLE_S5.equals(style)
                || BookStoreData1.STYLE_H1.equals(style);
    }

    /** A header's button is shown only when it leads somewhere. */
    public static boolean isHeaderButtonEnabled(ProtocolData.BookListViewDto dto) {
        // A null or empty buttonHref disables the button, and a dto without a header does too.
        return hasHeader(dto) && dto.header.buttonHref != null && !dto.header.buttonHref.isEmpty();
    }
}
