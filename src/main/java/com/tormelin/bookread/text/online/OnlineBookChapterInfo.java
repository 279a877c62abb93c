/*
 * Holds the state of one online book chapter: its file, ids, a server response cached in files
 * next to the chapter file, and lists of ads, paragraph comments and notes. The constructor and
 * setFilePath both run updateFilePath. That method records the file size and reads a pay response
 * file and a hint response file. It keeps whichever wins the timestamp rule in response and turns
 * countdowns in its shop screen into absolute end times. Most money and purchase getters branch on
 * the runtime type of response, and clearAdvertiseAfterPaySuccess drops ad state and raises
 * newResponseUpdate.
 */
package com.tormelin.bookread.text.online;

import com.tormelin.advertise.n;
import com.tormelin.bookread.text.advertise.c;
import com.tormelin.bookread.text.j_2;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.t0_2;
import com.tormelin.changdulib.readfile.h_2;
import com.tormelin.changdulib.util.g_2;
import com.tormelin.changdulib.util.k_2;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.mainutil.tutil.f_2;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineBookChapterInfo extends BookChapterInfo {
    public String filePath;
    public String assistantPath;
    public long fileSize;
    public String bookId;
    public String bookName;
    public String chapterUrl;
    public int chapterIndex;
    public String chapterName;
    public String itemId;
    public h_2.a_2 authorWord;
    public List<h_2.b_2> links;
    private String chapterId;
    /**
     * Either a BuyResponse read from the j_2.f file or an Action_20018_Response read from the
     * j_2.j file, or null when neither loaded; getUiType, getMoney and the other getters below
     * cast it by its runtime type.
     */
    public BaseNdData response;
    /**
     * Set to -1 by updateFilePath and replaced with the lastModified milliseconds of the file that
     * supplied response; it is the base for every localActEndTime computed there.
     */
    public long responseCacheTime;
    public ProtocolData.Response_30010_ShopGoodsInfo goodsInfo;

    private int lockType;
    private ArrayList<ProtocolData.Response_31002_Item> items;

    /**
     * Volatile so a true value written by clearAdvertiseAfterPaySuccess on one thread is seen by a
     * reader on another without extra locking.
     */
    private volatile boolean newResponseUpdate = false;
    private boolean isCharge = false;
    private boolean supportBannerInjectOnContent = false;
    /**
     * After updateFilePath at most one of hasPayInfo and hasHintInfo is true, because taking the
     * hint file always sets hasPayInfo back to false.
     */
    private boolean hasPayInfo = false;
    private boolean hasHintInfo = false;
    private ProtocolData.DelAdInfo delAdInfo;
    private ProtocolData.DelAdInfo chapterEndDelAd;

    //阅读页广告列表
    private List<n.a_2> advertises;

    private c chapterAdvertiseInfo;

    private ProtocolData.ReadPageInsertAdInfo readPageInsertAdInfo;
    private List<BookNoteBean> bookNoteBeans;
    private ProtocolData.Response_30010 response_30010;

    public OnlineBookChapterInfo() {
    }

    /**
     * filePath is stored before updateFilePath runs, because that method derives both response
     * file paths and the file size from it.
     */
    public OnlineBookChapterInfo(String filePath, String bookId, String bookName, String chapterUrl, int chapterIndex, String title, String assistantPath) {

        this.filePath = filePath;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterUrl = chapterUrl;
        this.chapterIndex = chapterIndex;
        this.assistantPath = assistantPath;
        // When k_2.l(title) is true, the name is cut from filePath between the last '/' and the
        // last '.'. For "/books/ch12.txt", s is 7 and e is 11, giving "ch12". With no '.' the cut
        // runs to the end, and with no '/' it starts at 0. If the last '.' comes before the last
        // '/', substring throws and the catch leaves chapterName null.
        if (k_2.l(title)) {
            try {
                int s = filePath.lastIndexOf('/') + 1;
                int e = filePath.lastIndexOf(".");
                if (e == -1) {
                    e = filePath.length();
                }
                String tmpStr = filePath.substring(s, e).trim();
                tmpStr = f_2.y(tmpStr);
                this.chapterName = tmpStr;
            } catch (Throwable e) {
            }
        }
        else {
            this.chapterName = f_2.y(title);
        }

        updateFilePath();
        // No constructor sets chapterId, so getChapterId() still returns null at this point; the
        // id arrives later through setChapterId.
        prepareAdvertiseInfo(bookId, getChapterId());
    }

    private void prepareAdvertiseInfo(String bookId, String chapterId) {
    }

    public OnlineBookChapterInfo(String filePath, String bookId, String bookName, String chapterUrl, int chapterIndex, String title) {
        this(filePath, bookId, bookName, chapterUrl, chapterIndex, title, "");
    }

    @Override
    public String getChapterId() {
        return chapterId;
    }

    @Override
    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
        // The call is made only while chapterAdvertiseInfo is null, so an existing advertise
        // object is kept when the id changes.
        if (getChapterAdvertiseInfo() == null) {
            prepareAdvertiseInfo(bookId, chapterId);
        }
    }

    /**
     * The existing list is cleared and refilled in place, so holders of the list from
     * getParaCommentData see the new items. Passing that same list in empties it, because clear
     * runs before addAll.
     */
    public void updateCommentData(ArrayList<ProtocolData.Response_31002_Item> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        updateFilePath();
    }

    private void updateFilePath() {
        try {
            File f = new File(this.filePath);
            // File.length returns 0 when the file does not exist, so a missing chapter file gives
            // fileSize 0 rather than an error.
            fileSize = f.length();
        } catch (Throwable e) {
        }

        // All four fields are reset before reading, so a response from an earlier filePath cannot
        // survive a path change even when both new files are missing.
        hasHintInfo = false;
        hasPayInfo = false;
        this.response = null;
        responseCacheTime = -1L;

        ProtocolData.Response_20002_NewShopScreen tmpNewShopScreenPay = null;
        try {
            String path = j_2.f(this.filePath);
            File f = new File(path);
            hasPayInfo = f.exists();
            if (hasPayInfo) {
                byte[] buf = g_2.m(path);
                ProtocolData.BuyResponse response = ProtocolData.getInstance().new BuyResponse(buf);
                // Only a resultState other than 10000 keeps the pay response; with 10000
                // hasPayInfo is cleared and response stays null. If reading or parsing throws
                // after exists() succeeded, hasPayInfo stays true with response null and
                // responseCacheTime -1, which lets the hint file win below.
                if (response.resultState != 10000) {
                    responseCacheTime = f.lastModified();
                    this.response = response;
                    hasPayInfo = true;

                    ProtocolData.Response_20002_AmountNotEnough amountNotEnoughPart = response.forAmountNotEnough;
                    if (amountNotEnoughPart != null) {
                        tmpNewShopScreenPay = amountNotEnoughPart.newShopScreen;
                    }
                } else {
                    hasPayInfo = false;
                }
            }
        } catch (Throwable e) {
        }

        // a newer hint response replaces the pay response, including its shop screen
        ProtocolData.Response_20002_NewShopScreen tmpNewShopScreen = tmpNewShopScreenPay;
        ProtocolData.Response_20002_NewShopScreen tmpNewShopScreenFree = null;
        try {
            String path = j_2.j(this.filePath);
            File f = new File(path);
            // The hint file is taken when it exists and either no pay response was kept, no
            // timestamp was recorded, or it is strictly newer. With pay at 1000 ms and hint at
            // 2000 ms the hint wins: response becomes the Action_20018_Response and
            // responseCacheTime becomes 2000. With the hint at 1000 ms or earlier the pay response
            // stays.
            if (f.exists() && (!hasPayInfo || responseCacheTime == -1 || f.lastModified() > responseCacheTime)) {
                hasHintInfo = true;
                hasPayInfo = false;

                byte[] buf = g_2.m(path);
                ProtocolData.Action_20018_Response response = ProtocolData.getInstance().new Action_20018_Response(buf);
                this.response = response;

                ProtocolData.Response_20002_AmountNotEnough amountNotEnoughPart = response.forAmountNotEnough;
                if (amountNotEnoughPart != null) {
                    tmpNewShopScreenFree = amountNotEnoughPart.newShopScreen;
                }
                try {
                    responseCacheTime = f.lastModified();
                } catch (Throwable e) {
                }
                tmpNewShopScreen = tmpNewShopScreenFree;
            }
        } catch (Throwable e) {
        }
        // Countdowns are made absolute by adding actLeftTime seconds, times 1000, to the file's
        // lastModified. With actLeftTime 3600 and a cache time of 1,700,000,000,000 ms,
        // localActEndTime is 1,700,003,600,000. These objects are the ones getNewShopScreen later
        // returns, since it reads the same response.
        if (tmpNewShopScreen != null) {
            ArrayList<ProtocolData.CardInfo> cardList = tmpNewShopScreen.newChargeBonusList;
            if (cardList != null) {
                for (ProtocolData.CardInfo cardInfo : cardList) {
                    ProtocolData.ActiveData activeData = cardInfo.activeData;
                    if (activeData != null) {
                        activeData.localActEndTime = activeData.actLeftTime * 1000L + responseCacheTime;
                    }
                }
            }
            ArrayList<ProtocolData.ChargeItem_3707> itemList = tmpNewShopScreen.items;
            if (itemList != null) {
                for (ProtocolData.ChargeItem_3707 item : itemList) {
                    ProtocolData.ActiveData activeData = item.activeData;
                    if (activeData != null) {
                        activeData.localActEndTime = activeData.actLeftTime * 1000L + responseCacheTime;
                    }
                }
            }

            ProtocolData.StoreSvipDto storeSvipDto = tmpNewShopScreen.svipItem;
            if (storeSvipDto != null && storeSvipDto.activeData != null) {
                ProtocolData.ActiveData activeData = storeSvipDto.activeData;
                activeData.localActEndTime = activeData.actLeftTime * 1000L + responseCacheTime;
            }
        }
    }

    @Override
    public boolean hasPreview()  {
        // True only when updateFilePath kept a pay or hint response for the current filePath.
        return hasPayInfo || hasHintInfo;
    }

    @Override
    public boolean isOnlineBook() {
        return !k_2.l(bookId);
    }

    @Override
    public boolean isRewardExpired() {
        // Returns false when e_2.b finds nothing for bookId; otherwise the result comes from that
        // object for the current chapterId.
        e_2.a_2 ai = e_2.b(bookId);
        if (ai != null) {
            return ai.f(chapterId);
        }
        return false;
    }

    @Override
    public boolean isSupportBannerInjectOnContent() {
        return supportBannerInjectOnContent;
    }

    @Override
    public void setSupportBannerInjectOnContent(boolean supportBannerInjectOnContent) {
        this.supportBannerInjectOnContent = supportBannerInjectOnContent;
    }

    @Override
    public List<n.a_2> getAdvertises() {
        return advertises;
    }

    @Override
    public void setAdvertises(List<n.a_2> advertises) {
        this.advertises = advertises;
    }

    @Override
    public ProtocolData.DelAdInfo getDelAdInfo() {
        return delAdInfo;
    }

    @Override
    public void setDelAdInfo(ProtocolData.DelAdInfo delAdInfo) {
        this.delAdInfo = delAdInfo;
    }

    @Override
    public ProtocolData.DelAdInfo getChapterEndDelAd() {
        return chapterEndDelAd;
    }

    @Override
    public void setChapterEndDelAd(ProtocolData.DelAdInfo chapterEndDelAd) {
        this.chapterEndDelAd = chapterEndDelAd;
    }

    @Override
    public void clearAdvertiseConfig() {
        // Unlike clearAdvertiseAfterPaySuccess, this leaves chapterAdvertiseInfo in place and does
        // not touch newResponseUpdate.
        setAdvertises(null);
        setDelAdInfo(null);
        setChapterEndDelAd(null);
        setSupportBannerInjectOnContent(false);
        setReadPageInsertAdInfo(null);
    }

    @Override
    public ArrayList<ProtocolData.Response_31002_Item> getParaCommentData() {
        return items;
    }

    @Override
    public ProtocolData.Response_31002_Item getParaCommentData(int pIndex) {
        if (items == null)
            return null;
        for (ProtocolData.Response_31002_Item data : items) {
            if (data.pIndex == pIndex) {
                return data;
            }
        }
        return null;
    }

    @Override
    public void addParaCommentData(int pIndex, ProtocolData.PCommentEntity entity) {
        // A null entity is ignored. Otherwise the list is created on first use and the insert is
        // left to t0_2.a.
        if (entity == null)
            return;

        if (items == null)
            items = new ArrayList<>();
        t0_2.a(items,pIndex,entity);
    }

    @Override
    public void clearAdvertiseAfterPaySuccess() {
        if (getAdvertises() != null && getAdvertises().size() > 0) {
            setAdvertises(null);
            setNewResponseUpdate(true);
        }
        if (getReadPageInsertAdInfo() != null) {
            setReadPageInsertAdInfo(null);
            setNewResponseUpdate(true);
        }
        if (getChapterAdvertiseInfo() != null) {
            setChapterAdvertiseInfo(null);
            setNewResponseUpdate(true);
        }
        if (isSupportBannerInjectOnContent()) {
            setSupportBannerInjectOnContent(false);
            setNewResponseUpdate(true);
        }
        if (getChapterEndDelAd() != null) {
            setChapterEndDelAd(null);
            setNewResponseUpdate(true);
        }
        if (getDelAdInfo() != null) {
            setDelAdInfo(null);
            setNewResponseUpdate(true);
        }
    }

    @Override
    public void setNewResponseUpdate(boolean newResponseUpdate) {
        this.newResponseUpdate = newResponseUpdate;
    }

    @Override
    public boolean isNewResponseUpdate() {
        return newResponseUpdate;
    }

    @Override
    public String getLogMessage() {
        final String SEP1 = ", ";

        StringBuilder sb = new StringBuilder();
        // The result is a single line of the chapter's flags, ids and cache state, built for
        // logging.
        sb.append("BookChapterInfo{")
        .append("newResponseUpdate=").append(isNewResponseUpdate()).append(SEP1)
                .append("isCharge=").append(isCharge()).append(SEP1)
                .append("supportBannerInjectOnContent=").append(isSupportBannerInjectOnContent()).append(SEP1)
                .append("filePath='").append(filePath).append('\'').append(SEP1)
                .append("bookId='").append(bookId).append('\'').append(SEP1)
                .append("bookName='").append(bookName).append('\'').append(SEP1)
                .append("chapterUrl='").append(chapterUrl).append('\'').append(SEP1)
                .append("chapterIndex=").append(chapterIndex).append(SEP1)
                .append("chapterName='").append(chapterName).append('\'').append(SEP1)
                .append("chapterId='").append(chapterId).append('\'').append(SEP1)
                .append("fileSize=").append(fileSize).append(SEP1)
                .append("hasPayInfo=").append(hasPayInfo).append(SEP1)
                .append("hasHintInfo=").append(hasHintInfo).append(SEP1)
                .append("responseCacheTime").append(responseCacheTime)
                .append('}');

        return sb.toString();
    }

    @Override
    public boolean isCharge() {
        return isCharge;
    }

    @Override
    public void setCharge(boolean charge) {
        isCharge = charge;
    }

    @Override
    public c getChapterAdvertiseInfo() {
        return chapterAdvertiseInfo;
    }

    @Override
    public void setChapterAdvertiseInfo(c chapterAdvertiseInfo) {
        this.chapterAdvertiseInfo = chapterAdvertiseInfo;
    }

    @Override
    public void setReadPageInsertAdInfo(ProtocolData.ReadPageInsertAdInfo readPageInsertAdInfo) {
        this.readPageInsertAdInfo = readPageInsertAdInfo;
    }

    @Override
    public ProtocolData.ReadPageInsertAdInfo getReadPageInsertAdInfo() {
        return readPageInsertAdInfo;
    }

    @Override
    public List<BookNoteBean> getBookNoteBeans() {
        return bookNoteBeans;
    }

    @Override
    public void setBookNoteBeans(List<BookNoteBean> bookNoteBeans) {
        this.bookNoteBeans = bookNoteBeans;
    }

    @Override
    public void addNoteBean(BookNoteBean b) {
        if (getBookNoteBeans() == null) {
            setBookNoteBeans(new ArrayList<>());
        }
        getBookNoteBeans().add(b);
    }

    @Override
    public void removeBookNote(BookNoteBean b) {
        // Nothing happens when there is no list or the note is null. Otherwise List.remove drops
        // the first element equal to b.
        if (getBookNoteBeans() == null || b == null) {
            return;
        }
        getBookNoteBeans().remove(b);
    }

    @Override
    public int getLockType() {
        return lockType;
    }

    @Override
    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    @Override
    public ProtocolData.Response_30010 getResponse_30010() {
        return response_30010;
    }

    public void setResponse_30010(ProtocolData.Response_30010 response_30010) {
        this.response_30010 = response_30010;
    }

    @Override
    public long getResponseCacheTime() {
        return responseCacheTime;
    }

    @Override
    public int getUiType() {
        if (response == null) {
            return 0;
        } else if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).uiType;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).uiType;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isHasHintInfo() {
        return hasHintInfo;
    }

    @Override
    public int getUserGroup() {
        if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).userGroup;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).userGroup;
        }
        return -1;
    }

    @Override
    public String getSensorsData() {
        if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).sensorsData;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).sensorsData;
        }
        return "";
    }

    @Override
    public boolean hasBuyNow() {
        ProtocolData.Response_20002_AmountNotEnough amountNotEnough = null;
        if (response instanceof ProtocolData.BuyResponse) {
            amountNotEnough = ((ProtocolData.BuyResponse) response).forAmountNotEnough;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            amountNotEnough = ((ProtocolData.Action_20018_Response) response).forAmountNotEnough;
        }
        if (amountNotEnough == null) {
            return false;
        }
        ProtocolData.ChargeBuyNowInfo chargeBuyNow = amountNotEnough.chargeBuyNow;
        return chargeBuyNow != null && chargeBuyNow.buyList != null && !chargeBuyNow.buyList.isEmpty();
    }

    @Override
    public boolean hasEnoughMoney() {
        if (response instanceof ProtocolData.BuyResponse) {
            return false;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).isMoneyEnough;
        }
        return true;
    }

    @Override
    public int getMoney() {
        if (response == null) {
            return -1;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).money;
        } else if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).money;
        }
        return -1;
    }

    @Override
    public int getGiftMoney() {
        if (response == null) {
            return -1;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).giftMoney;
        } else if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).giftMoney;
        }
        return -1;
    }


    @Override
    public ProtocolData.SignCardEntranceInfo getSignCardEntranceInfo() {
        if (response instanceof ProtocolData.BuyResponse) {
            return ((ProtocolData.BuyResponse) response).newSignCardEntranceInfo;
        } else if (response instanceof ProtocolData.Action_20018_Response) {
            return ((ProtocolData.Action_20018_Response) response).newSignCardEntranceInfo;
        } else {
            return null;
        }
    }

    @Override
    public ProtocolData.Response_20002_NewShopScreen getNewShopScreen() {
        ProtocolData.Response_20002_AmountNotEnough amountNotEnough = null;
        if (response instanceof ProtocolData.BuyResponse) {
            amountNotEnough = ((ProtocolData.BuyResponse) response).forAmountNotEnough;
        }
        if (response instanceof ProtocolData.Action_20018_Response) {
            amountNotEnough = ((ProtocolData.Action_20018_Response) response).forAmountNotEnough;
        }
        if (amountNotEnough != null) {
            return amountNotEnough.newShopScreen;
        }
        return null;
    }
}
