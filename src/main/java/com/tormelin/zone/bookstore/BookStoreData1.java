/*
 * Turns the book store's server sections into a flat list of rows for a recycler-style list, one
 * BookStoreData1 per row. addBookListItems expands one BookListViewDto into pooled rows: an
 * optional leading spacer, then either a title row plus one row per book with spacers between (A1
 * to A5 styles) or a single row for the whole section, then an optional trailing spacer. Each row
 * stores in code its book index, a marker for header, whole-section or spacer rows, or a spacer
 * height as a negative pixel value. computeViewType maps code and header style to a view type that
 * is cached in viewType. Rows come from ObjectPoolCenter via obtain, go back through recycleAll,
 * and are reset in onRelease.
 */
package com.tormelin.zone.bookstore;

import com.tormelin.analytics.SaConst;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.common.data.Recyclable;
import com.tormelin.frame.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.UserBookStoreVipVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 书城首页数据实体
 */
public class BookStoreData1 extends BookStoreData implements Recyclable {
    /**
     * 非A类样式，整个列表只占一个条目
     */
    public final static int TYPE_EMPTY = -1;
    /**
     * 标题条目
     */
    public final static int TYPE_HEADER_ONLY = -2;
    /**
     * Boundary for spacer rows: any code below this value, except TYPE_VIP, is a spacer whose
     * height in pixels is the negated code.
     */
    public final static int TYPE_SPACER = -3;

    /**
     * Checked first in computeViewType, because -100 is also below TYPE_SPACER and would otherwise
     * be treated as a 100 px spacer.
     */
    public final static int TYPE_VIP = -100;

    public static final String STYLE_S5 = "S5";
    public static final String STYLE_A1 = "A1";
    public static final String STYLE_A3 = "A3";
    public static final String STYLE_A2 = "A2";
    public static final String STYLE_A4 = "A4";
    public static final String STYLE_A5 = "A5";
    public static final String STYLE_A6 = "A6";
    public static final String STYLE_A7 = "A7";
    public static final String STYLE_A8 = "A8";
    public static final String STYLE_A9 = "A9";
    public static final String STYLE_A10 = "A10";
    public static final String STYLE_A11 = "A11";

    public static final String STYLE_A12 = "A12";
    public static final String STYLE_A13 = "A13";

    public static final String STYLE_A15 = "A15";
    public static final String STYLE_A16 = "A16";
    public static final String STYLE_S1 = "S1";
    public static final String STYLE_S2 = "S2";
    public static final String STYLE_S6 = "S6";
    public static final String STYLE_S14 = "S14";

    public static final String STYLE_S15 = "S15";
    public static final String STYLE_S16 = "S16";


    public static final String STYLE_H1 = "H1";
    public static final String STYLE_H2 = "H2";
    public static final String STYLE_H3 = "H3";
    public static final String STYLE_H4 = "H4";
    public static final String STYLE_H5 = "H5";
    public static final String STYLE_H6 = "H6";
    public static final String STYLE_H7 = "H7";
    public static final String STYLE_H10 = "H10";
    public static final String STYLE_H11 = "H11";
    public static final String STYLE_H12 = "H12";

    public static final String STYLE_S17 = "S17";

    /**
     * Row kind and position: 0 or more is an index into dto.books; -1, -2 and -3 are the TYPE_
     * markers; -100 is the VIP row; below -3 is a negated spacer height in pixels.
     */
    public int code;
    /**
     * Set here only by the two-argument constructor; setup leaves it untouched, and onRelease
     * clears it.
     */
    public Object payload;
    public ProtocolData.BookListViewDto dto;
    /**
     * Cached result of computeViewType; refreshViewType must be called again after code or dto
     * change.
     */
    public int viewType;
    public String extra;

    public BookStoreData1() {
        super(0);
    }

    public BookStoreData1(int viewType) {
        this();
    }

    /**
     * dto stays null, so the view type comes only from code: the VIP type for -100, 4 for codes
     * below -3, otherwise 0.
     */
    public BookStoreData1(int viewType, Object payload) {
        super(0);
        code = viewType;
        this.payload = payload;
        refreshViewType();
    }

    /**
     * Copies field by field, so the copy shares the dto and payload objects with src and keeps
     * src's cached viewType without recomputing it.
     */
    public BookStoreData1(BookStoreData1 src) {
        super(0);
        code = src.code;
        payload = src.payload;
        dto = src.dto;
        viewType = src.viewType;
        extra = src.extra;
    }

    /**
     * Inserts the VIP row at index 0 so it comes before every section row; response must be
     * non-null. The row is created with new rather than taken from the pool.
     */
    public static void addVipData(List<BookStoreData1> bookList, ProtocolData.DtoResult response) {
        UserBookStoreVipVo vipVo = response.vipData;
        if (vipVo != null) {
            BookStoreVipViewData vipData = new BookStoreVipViewData(0);
            vipData.vipInfo = vipVo;
            bookList.add(0, vipData);
        }
    }

    /**
     * 添加书籍列表Item到主列表
     *
     * @param bookList   主列表
     * @param comicsResp 添加表
     */
    public static void addBookList(List<BookStoreData1> bookList, ProtocolData.BookListViewDto comicsResp) {
        addBookList(bookList, comicsResp, false);
    }

    /**
     * 添加书籍列表Item到主列表
     *
     * @param bookList        主列表
     * @param comicsResp      添加表
     * @param lastOtherSample 为true时不在空列表开头添加间隔
     */
    public static void addBookList(List<BookStoreData1> bookList, ProtocolData.BookListViewDto comicsResp, boolean lastOtherSample) {
        addBookListItems(bookList, comicsResp, lastOtherSample, true);
    }

    /**
     * 添加书籍列表Item到主列表
     *
     * @param bookList        主列表
     * @param comicsResp      添加表
     * @param lastOtherSample 为true时不在空列表开头添加间隔
     * @param autoAddSpacer   是否会自动添加间隔
     */
    public static void addBookListItems(List<BookStoreData1> bookList, ProtocolData.BookListViewDto comicsResp,
                                        boolean lastOtherSample, boolean autoAddSpacer) {
        // A section with no dto or no header adds no rows, not even spacers.
        if (comicsResp == null) {
            return;
        }

        if (comicsResp.header == null) {
            return;
        }
        // lastElement is captured before any rows are added, so it is the final row of the
        // previous section; the S15/S16 branch below relies on this.
        int elementCount = bookList == null ? 0 : bookList.size();
        BookStoreData1 lastElement = elementCount == 0 ? null : bookList.get(elementCount - 1);
        String style = comicsResp.header.style;

        // The leading 15 dp spacer is added only while the list is still empty, only when auto
        // spacing is on and lastOtherSample is false, and never for S5, S1 or H1 sections.
        if (!lastOtherSample && bookList != null && bookList.isEmpty() && autoAddSpacer &&
                !STYLE_S5.equals(style) && !STYLE_S1.equals(style) && !STYLE_H1.equals(style)) {
            BookStoreData1 spacer = obtain();
            setup(spacer, -Utils.dpToPx(15f), comicsResp);
            bookList.add(spacer);
        }

        if (isAStyle(style)) {
            // A-style sections must carry a non-null books list.
            int bookListCount = comicsResp.books.size();

            //标题
            if (!StringUtil.isEmpty(comicsResp.header.title)) {
                BookStoreData1 header = obtain();
                setup(header, TYPE_HEADER_ONLY, comicsResp);
                bookList.add(header);
            }

            // Example: an A3 section with a title and 3 books gives header, book0, spacer, book1,
            // spacer, book2, with 16 dp spacers (19 dp for other A styles) and none after the last
            // book.
            for (int i = 0; i < bookListCount; i++) {
                //所有A3,A4,A1,A2,A5的样式
                //书籍列表数据
                BookStoreData1 book = obtain();
                setup(book, i, comicsResp);
                bookList.add(book);

                if (i < bookListCount - 1) {
                    //添加间隔
                    BookStoreData1 spacer = obtain();
                    setup(spacer, -Utils.dpToPx(STYLE_A3.equals(style) ? 16f : 19f), comicsResp);
                    bookList.add(spacer);
                }

            }
        } else {
            //其它类型不管是什么样式，添加一个数据
            BookStoreData1 orther = obtain();
            setup(orther, TYPE_EMPTY, comicsResp);
            bookList.add(orther);
        }

        // Trailing spacer: 28 dp by default, 19 dp after S5, and 17 dp after S15 or S16.
        // header.style must be non-null here, since equals is called on it.
        if (autoAddSpacer) {
            BookStoreData1 spacer = obtain();
            int space = 28;
            if (style.equals(STYLE_S5)) {
                space = 19;
            } else if (style.equals(STYLE_S15) || style.equals(STYLE_S16)) {
                if (lastElement != null) {
                    String lastSyle = null == lastElement.dto ? "" : null != lastElement.dto.header ? lastElement.dto.header.style : "";
                    // If the previous section was S5 and ended with a height spacer, that spacer
                    // shrinks to 14 dp. It stays below TYPE_SPACER, so its cached view type of 4
                    // is still correct without a refresh.
                    if (STYLE_S5.equals(lastSyle) && lastElement.code < -3) {
                        //上一个是S5 并且是间隔
                        lastElement.code = -Utils.dpToPx(14);
                    }
                }
                space = 17;
            }
            setup(spacer, -Utils.dpToPx(space), comicsResp);
            bookList.add(spacer);
        }
    }

    /**
     * 添加书籍列表Items到主列表
     *
     * @param itemList              主列表
     * @param targetItemList        添加主表
     * @param isNewlyCreateShelfTab 为true时不在空列表开头添加间隔
     */
    public static final void addAllBookLists(List<BookStoreData1> itemList, List<ProtocolData.BookListViewDto> targetItemList, boolean isNewlyCreateShelfTab) {
        // Sections are added in list order. The flag can only add a leading spacer while the list
        // is still empty, which in practice means before the first section that adds rows.
        if (targetItemList != null) {
            for (ProtocolData.BookListViewDto comicsResp : targetItemList) {
                addBookListItems(itemList, comicsResp, isNewlyCreateShelfTab, true);
            }
        }
    }
    public static final void addAllBookLists(List<BookStoreData1> itemList, List<ProtocolData.BookListViewDto> targetItemList) {
        addAllBookLists(itemList, targetItemList, false);
    }

    /**
     * Pooled instances may hold old values, so callers pass them through setup, which overwrites
     * code and dto and refreshes viewType.
     */
    public static BookStoreData1 obtain() {
        return ObjectPoolCenter.getInstance(BookStoreData1.class).create();
    }

    public static boolean isAStyle(String style) {
        return STYLE_A4.equals(style) || STYLE_A5.equals(style) ||
                STYLE_A2.equals(style) || STYLE_A3.equals(style) ||
                STYLE_A1.equals(style);
    }

    /**
     * Releases every element to the BookStoreData1 pool; the list itself is not cleared.
     */
    public static void recycleAll(List<BookStoreData1> list) {
        if (list == null) {
            return;
        }

        for (BookStoreData1 data : list) {
            ObjectPoolCenter.getInstance(BookStoreData1.class).release(data);
        }
    }

    /**
     * index is either a book position or a negative marker or spacer height; refreshViewType keeps
     * the cached viewType consistent with the new code and dto.
     */
    public static void setup(BookStoreData1 data, int index, ProtocolData.BookListViewDto resp) {
        data.code = index;
        data.dto = resp;
        data.refreshViewType();
    }

    @Override
    public String getTrackPosition() {
        if (dto == null) {
            return "";
        }
        if (dto.header == null) {
            return "";
        }
        return dto.header.trackPosition;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    /**
     * Order of checks: VIP first, then spacer heights, then null dto or header giving 0, then the
     * markers, and finally book rows by style. Example: code 2 in an A3 section returns 8288; code
     * -1 defers to getStyleCode.
     */
    public final int computeViewType() {
        if (code == TYPE_VIP) {
            return StoreViewType.VIEW_TYPE_VIP;
        }
        // 间隔条目的code为间隔高度的负值
        if (code < TYPE_SPACER) {
            return 4;
        }

        if (dto == null) {
            return 0;
        }

        if (dto.header == null) {
            return 0;
        }

        int viewType = 0;

        switch (code) {
            case TYPE_EMPTY:
                viewType = getStyleCode();
                break;
            case TYPE_HEADER_ONLY:
                viewType = 2;
                break;
            case TYPE_SPACER:
                viewType = 3;
                break;
            default:
                // 书籍条目，按样式区分
                String style = dto.header.style;
                // A switch on a null String throws NullPointerException, so book rows need a
                // non-null header.style; styles other than A1 to A5 give 0.
                switch (style) {
                    case BookStoreData1.STYLE_A1:
                        viewType = 8224;
                        break;
                    case BookStoreData1.STYLE_A2:
                        viewType = 8256;
                        break;
                    case BookStoreData1.STYLE_A3:
                        viewType = 8288;
                        break;
                    case BookStoreData1.STYLE_A4:
                        viewType = 8320;
                        break;
                    case BookStoreData1.STYLE_A5:
                        viewType = 8352;
                        break;
                    default:
                        viewType = 0;
                        break;
                }
                break;
        }

        return viewType;
    }

    @Override
    public int hashCode() {
        // Rows from the same section share dto and differ only in code, so the index keeps their
        // hashes apart.
        return Objects.hash(dto, code);
    }

    /**
     * A book row returns dto.books at its own index, and a whole-section row (code -1) returns the
     * first book. Header and spacer rows, out-of-range indexes and any exception all give null.
     */
    public ProtocolData.BookInfoViewDto getBookInfo() {
        try {
            if (code >= 0 && null != dto && null != dto.books && code < dto.books.size()) {
                return dto.books.get(code);
            } else if (code == -1) {
                if (null != dto && null != dto.books && !dto.books.isEmpty()) {
                    return dto.books.get(0);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    public ArrayList<ProtocolData.BookInfoViewDto> getBooks() {
        return null == dto ? null : dto.books;
    }

    public String getSensorsPath() {
        // 373 is the S17 value from getStyleCode, so only a whole-section S17 row reports the S17
        // path.
        return viewType == 373 ? SaConst.STORE_S17.path : SaConst.STORE_BOOK.path;
    }

    public ProtocolData.HeaderInfoDto getHeader() {
        return (null == dto) ? null : dto.header;
    }

    /**
     * Maps the header style of a whole-section row to its view type. A non-null style is required
     * for the String switch; unlisted styles, such as H11 and H12, give 0.
     */
    public final int getStyleCode() {
        if (dto == null) {
            return 0;
        }

        if (dto.header == null) {
            return 0;
        }

        switch (dto.header.style) {
            case BookStoreData1.STYLE_A1:
                return 257;
            case BookStoreData1.STYLE_A2:
                return 258;
            case BookStoreData1.STYLE_A3:
                return 259;
            case BookStoreData1.STYLE_A4:
                return 260;
            case BookStoreData1.STYLE_A5:
                return 261;
            case BookStoreData1.STYLE_S1:
                return 357;
            case BookStoreData1.STYLE_S2:
                return 358;
            case BookStoreData1.STYLE_S5:
                return 361;
            case BookStoreData1.STYLE_S6:
                return 362;
            case BookStoreData1.STYLE_S14:
                return 370;
            case BookStoreData1.STYLE_A6:
                return 262;
            case BookStoreData1.STYLE_A7:
                return 263;
            case BookStoreData1.STYLE_A8:
                return 264;
            case BookStoreData1.STYLE_A9:
                return 265;
            case BookStoreData1.STYLE_A10:
                return 266;
            case BookStoreData1.STYLE_A11:
                return 267;
            case BookStoreData1.STYLE_A12:
                return 268;
            case BookStoreData1.STYLE_A13:
                return 269;
            case BookStoreData1.STYLE_S15:
                return 371;
            case BookStoreData1.STYLE_S16:
                return 372;
            case BookStoreData1.STYLE_A15:
                return 271;
            case BookStoreData1.STYLE_H1:
                return 457;
            case BookStoreData1.STYLE_H2:
                return 458;
            case BookStoreData1.STYLE_H3:
                return 459;
            case BookStoreData1.STYLE_H6:
                return 462;
            case BookStoreData1.STYLE_H4:
                return 460;
            case BookStoreData1.STYLE_H5:
                return 461;
            case BookStoreData1.STYLE_A16:
                return 272;
            case BookStoreData1.STYLE_H10:
                return 466;
            case BookStoreData1.STYLE_H7:
                return 463;
            case BookStoreData1.STYLE_S17:
                return 373;
            default:
                String style = dto.header.style;
                break;
        }
        return 0;
    }

    @Override
    public void onRelease() {
        dto = null;
        payload = null;
        // -1 is TYPE_EMPTY; a reused instance gets real values from setup.
        code = -1;
        extra = "";
        viewType = 0;
    }

    public Object getPayload() {
        return payload;
    }

    public void refreshViewType() {
        viewType = computeViewType();
    }
}
