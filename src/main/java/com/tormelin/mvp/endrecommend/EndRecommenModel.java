/*
 * Holds the screen state that the presenter reads and writes: the book id, the loaded Response145,
 * the recommendation frame, a requesting flag and cached share values. getShareData fills the
 * share values lazily. It reads the bookshelf database row for the book first, then the reply, and
 * returns the values as one array.
 */
package com.tormelin.mvp.endrecommend;

import com.tormelin.ApplicationInit;
import com.tormelin.PackCompatConfig;
import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfItem;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.BookStoreFrame;

import java.util.ArrayList;

public class EndRecommenModel implements EndRecommen.Model {
    public ProtocolData.Response145 endInfo;
    public BookStoreFrame frame;
    public boolean requesting;
    public String bookId;

    public int flags;
    public String cacheKey;
    public String shareImage = null;
    public String shareText;
    /**
     * Starts as the person_share string, so on the first getShareData call only a null
     * introduction or shareImage triggers the build.
     */
    public String shareTitle = ResourceUtils.getString(R.string.person_share);
    public String introduction = null;
    public String bookName = null;
    public String authorName = null;
    public String coverUrl = null;
    public String shareLink;

    @Override
    public boolean isRequesting() {
        return requesting;
    }

    @Override
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public void setRequesting(boolean request) {
        requesting = request;
    }

    @Override
    public boolean needsRefresh() {
        return bookName == null || coverUrl == null || authorName == null;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public ProtocolData.Response145 getEndInfo() {
        return endInfo;
    }

    @Override
    public void setFrame(BookStoreFrame frame) {
        this.frame = frame;
    }

    @Override
    public void setEndInfo(ProtocolData.Response145 response145) {
        endInfo = response145;
    }

    @Override
    public BookStoreFrame getFrame() {
        return frame;
    }

    @Override
    public String[] getShareData() {
        // The values are built once and then reused. With no shelf row, shareImage stays null, so
        // every later call rebuilds them and reads the database again.
        if (introduction == null || shareImage == null || shareTitle == null) {
            ArrayList<BookShelfItem> list = DatabaseManager.getShelfDB().queryByBookId(bookId);
            if (list != null && list.size() > 0) {
                // Only the first matching shelf row is used.
                BookShelfItem item = list.get(0);
                introduction = item.introduction;
                shareImage = item.imgUrl;
                shareTitle = item.fileName;
            } else {
                // With no bookshelf row, the introduction comes from endInfo's bookRemark when
                // endInfo is set.
                introduction = endInfo != null ? endInfo.bookRemark : null;
            }

            // A non-empty shareLink from the reply wins; otherwise PackCompatConfig builds one
            // from bookId.
            if (endInfo != null && !StringUtil.isEmpty(endInfo.shareLink)) {
                shareLink = endInfo.shareLink;
            } else {
                shareLink = PackCompatConfig.getShareLink(bookId);
            }

            String share = ApplicationInit.appContext.getResources().getString(R.string.changdu_share);
            String appName = ApplicationInit.appContext.getResources().getString(R.string.app_name);

            int totalLength = share.length() + appName.length();

            if (introduction != null) {
                int introductionLength = introduction.length();
                int charNumberLimit = 130;
                // The introduction is cut so that prefix, introduction and app name fit 130
                // characters, plus the two joining characters. Example: with a 10-character prefix
                // and a 4-character app name, validNumber is 116. A 200-character introduction is
                // cut to 116, giving 10 + 116 + 2 + 4 = 132 characters.
                int validNumber = charNumberLimit - totalLength;
                if (introductionLength > validNumber) {
                    introduction = introduction.substring(0, validNumber);
                }
            }

            shareText = share + introduction + "\u3002@" + appName;
        }
        return new String[]{shareImage, shareText, shareTitle, shareLink};
    }
}
