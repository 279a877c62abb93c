package com.tormelin;

import com.alibaba.fastjson.JSON;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.storage.KVFactory;
import com.tormelin.storage.KVStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The note being made (the current text selection and its chapter), and the saved notes of each
 * book, kept as JSON in the "book_notes" store under "<bookId>/<chapterIndex>".
 */
public class BookNoteHelper {
    public static BookNoteBean currentNote;
    public static BookChapterInfo currentChapter;

    public static BookNoteBean getCurrentNote() {
        return currentNote;
    }

    public static BookChapterInfo getNoteChapter() {
        return currentChapter;
    }

    public static void setNote(BookNoteBean note, BookChapterInfo chapter) {
        currentNote = note;
        currentChapter = chapter;
    }

    private static KVStorage store() {
        return KVFactory.getByName("book_notes");
    }

    private static String key(String bookId, int chapterIndex) {
        return bookId + "/" + chapterIndex;
    }

    /** The saved notes of a chapter (empty when there are none). */
    public static List<BookNoteBean> loadNotes(String bookId, int chapterIndex) {
        String json = store().getString(key(bookId, chapterIndex), null);
        return json == null ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(json, BookNoteBean.class));
    }

    /** The saved notes of every book, newest first. */
    public static List<BookNoteBean> loadAllNotes() {
        List<BookNoteBean> notes = new ArrayList<>();
        for (String key : store().keys()) {
            notes.addAll(JSON.parseArray(store().getString(key, "[]"), BookNoteBean.class));
        }
        notes.sort((a, b) -> Long.compare(b.time, a.time));
        return notes;
    }

    /** Saves the note on the chapter and adds it to the chapter's note list. */
    public static void saveNote(BookChapterInfo chapter, BookNoteBean note) {
        note.bookId = chapter.bookId;
        note.chapterIndex = chapter.chapterIndex;
        note.chapterName = chapter.chapterName;
        note.time = System.currentTimeMillis();
        List<BookNoteBean> notes = loadNotes(chapter.bookId, chapter.chapterIndex);
        notes.add(note);
        store().putString(key(chapter.bookId, chapter.chapterIndex), JSON.toJSONString(notes));
        chapter.addNoteBean(note);
    }
}
