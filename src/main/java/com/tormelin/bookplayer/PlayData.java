package com.tormelin.bookplayer;

import com.tormelin.bookread.text.readfile.BookChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of text to read aloud, gathered from the pages: the text and, for each piece, where in
 * which chapter it comes from.
 */
public class PlayData {
    public final StringBuilder content = new StringBuilder();
    private final List<Segment> segments = new ArrayList<>();

    public boolean hasData() {
        return !segments.isEmpty();
    }

    /** Adds the text of paragraph [begin, end) from charIndex to endIndex. */
    public void add(long begin, long end, Object tag, String text, int charIndex, int endIndex, BookChapterInfo chapter) {
        Segment segment = new Segment();
        segment.begin = begin;
        segment.end = end;
        segment.tag = tag;
        segment.contentStart = content.length();
        segment.charIndex = charIndex;
        segment.endIndex = endIndex;
        segment.chapter = chapter;
        content.append(text);
        segments.add(segment);
    }

    /** Position of the last paragraph added: the next batch starts there. */
    public long getPosition() {
        return segments.isEmpty() ? 0L : segments.get(segments.size() - 1).begin;
    }

    /** Where in the last paragraph the next batch starts. */
    public int getCharIndex() {
        return segments.isEmpty() ? -1 : segments.get(segments.size() - 1).endIndex;
    }

    public void reset() {
        content.setLength(0);
        segments.clear();
    }

    /** Fills out with the chapter and position of the character at contentIndex of content. */
    public void getChapterInfo(PlayChapterInfo out, int contentIndex) {
        for (int i = segments.size() - 1; i >= 0; i--) {
            Segment segment = segments.get(i);
            if (contentIndex >= segment.contentStart) {
                out.chapter = segment.chapter;
                out.location = segment.begin + segment.charIndex + (contentIndex - segment.contentStart);
                return;
            }
        }
    }

    private static class Segment {
        long begin;
        long end;
        Object tag;
        int contentStart;
        int charIndex;
        int endIndex;
        BookChapterInfo chapter;
    }

    /** A place in a chapter. */
    public static class PlayChapterInfo {
        public long location;
        public BookChapterInfo chapter;

        public PlayChapterInfo(long location) {
            this.location = location;
        }
    }
}
