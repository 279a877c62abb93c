/*
 * Lays out and draws a chapter title: its first character is drawn large at titleTextSize, on a
 * filled square when the skin asks for one, and the rest is typeset beside it at the smaller
 * lineHeight size, followed by a separator line. The constructor measures once under temporary
 * typesetter settings. layoutLines turns the stored TypesetInfo into pooled WordElements at page
 * coordinates and records topY, underlineY and bottomY. draw paints from those results, and
 * recycle hands the pooled objects back, after which layout cannot run again.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.ApplicationInit;
import com.tormelin.PackCompatConfig;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.bookread.text.textpanel.PageDrawHelper;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TypeSet;
import com.tormelin.bookread.text.textpanel.TypesetInfo;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.mainutil.LanguageHelper;
import com.tormelin.R;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.setting.SettingContent;

import java.util.ArrayList;
import java.util.List;

public class ChapterTitleParagraph extends OneLineParagraph implements ILayout, ILocation {

    /**
     * Title levels at or above this value lay out a single line and get no extra gap above.
     */
    public static final int TITLE_SMALL_SIZE = 3;
    /**
     * For levels below TITLE_SMALL_SIZE the gap above is (TITLE_LEVEL_MIN - titleLevel) * 10dp:
     * level 0 gets 20dp, level 1 gets 10dp, level 2 none.
     */
    public static final int TITLE_LEVEL_MIN = 2;
    /**
     * Levels below this get an extra bottom gap of max(2 x line spacing, 10dp) under the separator
     * line.
     */
    public static final int TITLE_LEVEL_MAX = 2;

    public String firstChar;
    public StringBuffer titleBody;
    /**
     * Text size of firstChar only; lineHeight serves both as the body text size and as the
     * baseline step between lines.
     */
    public float titleTextSize;
    public float lineHeight;
    public float titleWidth;
    public Rect backgroundRect;
    public TypesetInfo typesetInfo;
    public List<PageDrawHelper.WordElement> wordElements;
    public float[] drawPosition;
    public float paragraphSpacing;
    public String title;

    public float topY, bottomY;

    public float heightOffset = 0;
    public int viewWidth = 0;
    /**
     * Stays 0 until layoutLines runs, and draw skips the separator line while it is 0.
     */
    public float underlineY = 0;

    public int titleLevel = 0;

    public static int TITLE_SMALL_TEXT_SIZE = 25;
    public static int TITLE_LARGE_TEXT_SIZE = 34;
    public static int MAX_LINES_PER_PAGE = 2; // 标题最多排版的行数

    public static boolean ENABLE_TITLE_BACKGROUND = ResourceUtils.getBoolean(R.bool.reader_title_background);

    /**
     * Copies what the superclass copies plus the layout bounds; the measurement fields keep their
     * defaults here.
     */
    public ChapterTitleParagraph(ChapterTitleParagraph paragraph) {
        super(paragraph);
        topY = paragraph.topY;
        bottomY = paragraph.bottomY;
        heightOffset = paragraph.heightOffset;
    }

    public ChapterTitleParagraph(StringBuffer buffer, TXTtypeset txTtypeset) {
        super(buffer);
        // The stripped text must hold at least one character, or substring(0, 1) throws.
        StringBuffer character = stripIndent(buffer);
        firstChar = character.substring(0, 1);
        titleBody = new StringBuffer(character.substring(1));
        viewWidth = txTtypeset.getWidth();

        Paint paint = txTtypeset.getPaint();
        // The paint and typesetter are shared with other paragraphs, so their settings are saved
        // and restored in finally even if measure throws; measure changes the paint's text size.
        float preTextSize = paint.getTextSize();
        int preBold = txTtypeset.getTextStyle();
        boolean indent = txTtypeset.isIndent();
        int preItaly = txTtypeset.getFontStyle();
        int tformat = txTtypeset.getTextFormat();

        try {
            txTtypeset.setTextStyle(4);
            txTtypeset.setFontStyle(2);
            txTtypeset.setIndent(true);
            txTtypeset.setTextFormat(0);
            measure(paint, txTtypeset);
        } finally {
            paint.setTextSize(preTextSize);
            txTtypeset.setIndent(indent);
            txTtypeset.setTextFormat(tformat);
            txTtypeset.setTextStyle(preBold);
            txTtypeset.setFontStyle(preItaly);
        }
    }

    @Override
    public String getText(int chapterid) {
        return (textBuffer == null) ? "" : textBuffer.toString();
    }

    public final StringBuffer stripIndent(StringBuffer oriText) {
        return TXTtypeset.removeIndent(oriText);
    }

    @Override
    public float getTop() {
        return topY;
    }

    @Override
    public void reloadText() {
        try {
            // Re-splits the converted text and repoints word elements that share the old body
            // buffer, compared by identity, to the new one, so the words already laid out show
            // converted text without a new layout. Ellipsis elements keep their own buffer. Errors
            // are reported, not rethrown.
            LanguageHelper.convert(textBuffer);
            StringBuffer character = TXTtypeset.removeIndent(textBuffer);
            firstChar = character.substring(0, 1);
            StringBuffer oldBody = titleBody;
            titleBody = new StringBuffer(character.substring(1));
            for (PageDrawHelper.WordElement wordElement : wordElements) {
                if (wordElement.text == oldBody) {
                    wordElement.text = titleBody;
                }
            }
        } catch (Throwable throwable) {
            AnalyticsSa.reportException(throwable);
        }
    }

    @Override
    public boolean isDrawable() {
        return true;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean containsY(int chapterid, float y) {
        // The hit area ends at the separator line, not at bottomY, so the gap below the line is
        // outside the title.
        if (y >= topY && y <= underlineY) {
            return true;
        }
        return false;
    }

    @Override
    public float getHeightOffset() {
        return heightOffset;
    }

    @Override
    public float layoutLines(float xLimit, float yLimit, int pageid) {
        // wordElements is null after recycle, so this must not run after it.
        wordElements.clear();

        topY = yLimit;
        float lowerY = yLimit;

        if (titleLevel < TITLE_SMALL_SIZE) {
            lowerY += PageDrawHelper.dp((TITLE_LEVEL_MIN - titleLevel) * 10);
        }

        float lineSpacing = SettingContent.getInstance().getLineSpacing();
        // lowerY is now the first baseline: yLimit plus the level gap plus one lineHeight.
        lowerY += lineHeight;


        if (backgroundRect != null) {
            backgroundRect.left = getLeftMargin();
            // The square spans from the left margin to the x of the first body typeset, less the
            // right text margin.
            backgroundRect.right = (int)(typesetInfo.getTypeSet(0).x - SettingContent.getInstance().textRightMargin);

            backgroundRect.bottom = (int) (lowerY + PageDrawHelper.dp(7.0F));
            // Its height is the larger of its width and titleTextSize + 3dp, measured up from 7dp
            // below the first baseline, so it is never shorter than it is wide.
            backgroundRect.top = (int) (backgroundRect.bottom - Math.max(backgroundRect.width(), titleTextSize + PageDrawHelper.dp(3.0F)));

            // Centres firstChar in the square; a character wider than the square starts at its
            // left edge.
            drawPosition[0] = backgroundRect.left + Math.max(0, (backgroundRect.width() - titleWidth) / 2);
        } else {
            drawPosition[0] = getLeftMargin();
        }

        drawPosition[1] = lowerY;

        float maxHeight;
        int lines = 0;

        for (int ti = 0, tiCount = typesetInfo.typeSets.size(); ti < tiCount; ti++) {
            TypeSet typeset = typesetInfo.typeSets.get(ti);
            // Each typeset becomes a pooled WordElement; body elements index into titleBody
            // instead of copying text.
            PageDrawHelper.WordElement word = ObjectPoolCenter.getInstance(PageDrawHelper.WordElement.class).create();
            if (typeset.type == TXTtypeset.TYPE_ELLIPSIS) {
                word.text = new StringBuffer("…");
                word.start = 0;
                word.end = 1;
            } else {
                word.text = titleBody;
                word.start = typeset.start;
                word.end = typeset.end;
            }
            word.x = typeset.x;
            word.y = lowerY;
            wordElements.add(word);

            // 当前元素是最后一个元素，或下一个元素开始新的一行
            if ((ti + 1 == tiCount) || (lines + 1 < typesetInfo.lineCount && ti + 1 == typesetInfo.lineStarts[lines + 1])) {
                // Example with lineStarts {0, 4, 9} and 12 elements: at ti 3 the first line ends,
                // lines becomes 1 and the baseline moves down by lineHeight + paragraphSpacing; at
                // ti 8 lines reaches MAX_LINES_PER_PAGE, so elements 9 to 11 are not laid out.
                lines++;
                if (titleLevel >= TITLE_SMALL_SIZE || lines >= MAX_LINES_PER_PAGE)
                    break;

                if (lines < typesetInfo.lineCount && ti + 1 == typesetInfo.lineStarts[lines]) {
                    lowerY += (lineHeight + paragraphSpacing);
                }
            }
        }

        // The block ends at the last baseline or at the bottom of the square, whichever lies
        // lower.
        maxHeight = Math.max(lowerY, backgroundRect != null ? backgroundRect.bottom : 0);

        underlineY = maxHeight + paragraphSpacing;
        if (titleLevel < TITLE_LEVEL_MAX) {
            maxHeight += Math.max(lineSpacing * 2, PageDrawHelper.dp(10.0F));
        }

        // Example: topY 100, lineHeight 50, level 2, one line, no square, paragraphSpacing 10
        // gives lowerY 150, underlineY 160, bottomY 200 and heightOffset 100.
        bottomY = maxHeight + lineHeight;
        heightOffset = bottomY - topY;
        return bottomY;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!isDrawable()) {
            return;
        }

        float preTextSize = paint.getTextSize();
        paint.setTextSize(titleTextSize);

        int preColor = paint.getColor();
        // Without a square, firstChar is drawn in the paint's incoming colour; with one, the
        // square is filled first and the colour then switched to the title text colour.
        if (backgroundRect != null) {
            paint.setColor(SettingContent.getInstance().getTitleBackgroundColor());
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            PageDrawHelper.drawBackground(canvas, backgroundRect, paint);

            paint.setStyle(style);
            paint.setColor(SettingContent.getInstance().getTitleTextColor());
        }

        canvas.drawPosText(firstChar, drawPosition, paint);
        // Body words are drawn at lineHeight in the paint's incoming colour.
        paint.setTextSize(lineHeight);
        paint.setColor(preColor);

        for (int i = 0, size = wordElements.size(); i < size; ++i) {
            PageDrawHelper.WordElement wordElement = wordElements.get(i);
            canvas.drawText(wordElement.text, wordElement.start, wordElement.end, wordElement.x, wordElement.y, paint);
        }

        paint.setColor(SettingContent.getInstance().getTitleLineColor());

        if (underlineY > 0) {
            canvas.drawLine(getLeftMargin(), underlineY, viewWidth - getRightMargin(), underlineY, paint);
        }
        paint.setTextSize(preTextSize);
        paint.setColor(preColor);
    }

    @Override
    public void recycle() {
        // The list field is nulled before release, so a second recycle gives nothing back to the
        // pool twice.
        owner = null;
        recycleTypesetInfo(typesetInfo);
        if (wordElements != null) {
            List<PageDrawHelper.WordElement> wordElements = this.wordElements;
            this.wordElements = null;
            ObjectPoolCenter.getInstance(PageDrawHelper.WordElement.class).release(wordElements);
        }
    }

    @Override
    public boolean isTitle() {
        return true;
    }

    public void setTitleLevel(int titleLevel) {
        this.titleLevel = titleLevel;
    }

    public boolean hasTitleLevel() {
        // Level 0 is the default and means no level was set.
        return this.titleLevel > 0;
    }

    public final float calcLineSpacing() {
        // Example: with scaledDensity 2 and size 55, 55 x 1.2 = 66 exceeds 60, so the result is
        // 120 / 110, about 1.09, instead of 1.2; sizes up to 50 return 1.2. The 10 avoids a
        // division by zero.
        int size = SettingContent.getInstance().getFontSize() + 12;
        float lineSpacingMultiplier = 1.2f;
        int maxTitleTextSize = 60;

        if (size * 1.2 > maxTitleTextSize) {
            float scaledDensity = ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity;
            float intValue = Float.valueOf(size * scaledDensity + 0.5f).intValue();
            intValue = intValue == 0 ? 10 : intValue;
            return Float.valueOf(maxTitleTextSize * scaledDensity + 0.5f).intValue() / intValue;
        }
        return lineSpacingMultiplier;
    }

    public void measure(Paint p, TXTtypeset txTtypeset) {
        // Skin type 1 turns on the background square and widens the reserved space by 5dp.
        boolean hasBackground = txTtypeset.getSkinType() == 1;
        float lineSpacing = calcLineSpacing();


        titleTextSize = PageDrawHelper.sp(TITLE_LARGE_TEXT_SIZE);
        p.setTextSize(titleTextSize);
        titleWidth = p.measureText(firstChar);
        float indentWidth = titleWidth;

        if (hasBackground) {
            backgroundRect = new Rect();
            indentWidth += PageDrawHelper.dp(5.0F);
        }

        lineHeight = PageDrawHelper.sp(TITLE_SMALL_TEXT_SIZE);
        p.setTextSize(lineHeight);
        // The body is typeset at lineHeight with firstChar's width (plus 5dp with a square) passed
        // as indentWidth; the paint is left at lineHeight for the constructor to restore.
        typesetInfo = txTtypeset.typeset(titleBody, 0, false, (int) indentWidth);
        wordElements = new ArrayList<>(titleBody.length());
        drawPosition = new float[2];

        // The gap between body lines is the calcLineSpacing multiplier times the paragraph spacing
        // setting.
        paragraphSpacing = lineSpacing * SettingContent.getInstance().getParagraphSpacing();
    }
}
