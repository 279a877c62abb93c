package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.tormelin.R;
import com.tormelin.bookplayer.BookPlayer;
import com.tormelin.bookplayer.PlayerUiController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

/** Listen mode: the reader opened to play the book speaks its pages through the system engine. */
@RunWith(RobolectricTestRunner.class)
public class ListenModeTest {
    @After
    public void tearDown() throws Exception {
        ShadowTextToSpeech.reset();
        ReaderTestSupport.resetStores();
    }

    static TextViewerActivity openListening(int paragraphs) throws Exception {
        File book = ReaderTestSupport.localBook(paragraphs);
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setAbsolutePath(book.getPath())
                .setChapterName("Salt Street").setAutoPlay(true).buildDefaultIntent();
        TextViewerActivity activity = ReaderTestSupport.open(intent, 1).get();
        ReaderTestSupport.until(activity.getTextDraw(), () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 5000);
        ShadowTextToSpeech tts = engine();
        if (tts.getLastSpokenText() == null) {
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        ReaderTestSupport.idle(100);
        return activity;
    }

    static ShadowTextToSpeech engine() {
        return Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** Ends every utterance queued so far. */
    static void finishSpeaking() {
        ShadowTextToSpeech tts = engine();
        int n = tts.getSpokenTextList().size();
        for (int i = 0; i < n; i++) {
            tts.getUtteranceProgressListener().onStart(String.valueOf(i));
        }
        for (int i = 0; i < n; i++) {
            tts.getUtteranceProgressListener().onDone(String.valueOf(i));
        }
    }

    @Test
    public void startListeningSpeaksThePageAndGoesOn() throws Exception {
        TextViewerActivity activity = openListening(60);
        PlayerUiController listen = activity.getListenController();
        String first = engine().getLastSpokenText();
        assertTrue(first, String.join("", engine().getSpokenTextList()).contains("the lamp on Salt Street"));
        assertEquals(BookPlayer.STATE_PLAYING, listen.getPlayerState());
        int spoken = engine().getSpokenTextList().size();
        finishSpeaking();
        ReaderTestSupport.idle(3000);
        assertTrue(engine().getSpokenTextList().size() > spoken);
        assertNotEquals(first, engine().getLastSpokenText());
        assertTrue(activity.isListening());
    }
}
