/*
 * Robolectric tests for listening to a local text book. Each test opens TextViewerActivity with
 * auto-play and drives the system TextToSpeech through ShadowTextToSpeech and PlayerUiController.
 * They cover speaking and moving on, the page following the voice, pause, resume, exit, speed,
 * speaker, the sleep timer, seeking, an empty book and an engine that fails to start.
 * openListening captures the reader's UtteranceProgressListener into the static voice field and
 * detaches it from the shadow, so each test decides through voice or finishSpeaking when an
 * utterance starts and ends.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookplayer.BookPlayer;
import com.tormelin.bookplayer.BookPlayerHelper;
import com.tormelin.bookplayer.PlayData;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.PageBitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

/** Listen mode: the reader opened to play the book speaks its pages through the system engine. */
@RunWith(RobolectricTestRunner.class)
public class ListenModeTest {
    @After
    public void tearDown() throws Exception {
        // Clears ShadowTextToSpeech's static state, so the next test does not start with this
        // test's engine.
        ShadowTextToSpeech.reset();
        ReaderTestSupport.resetStores();
    }

    /** The reader's own listener on the host's engine, which ends each utterance as it is queued: held here, they end as a test says. */
    static UtteranceProgressListener voice;

    static TextViewerActivity openListening(int paragraphs) throws Exception {
        // Uses turn mode 1 by default; thePageShownFollowsTheVoice also passes 0.
        return openListening(paragraphs, 1);
    }

    static TextViewerActivity openListening(int paragraphs, int turnMode) throws Exception {
        // A generated local book with the given number of paragraphs.
        File book = ReaderTestSupport.localBook(paragraphs);
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setAbsolutePath(book.getPath())
                .setChapterName("Salt Street").setAutoPlay(true).buildDefaultIntent();
        TextViewerActivity activity = ReaderTestSupport.open(intent, turnMode).get();
        // Auto-play creates the engine later, and nothing can be done with it before it exists.
        ReaderTestSupport.until(activity.getTextDraw(), () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 5000);
        // The listener is captured before the next line clears it; after that, only calls through
        // voice end utterances.
        voice = engine().getUtteranceProgressListener();
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(null);
        ShadowTextToSpeech tts = engine();
        // Nothing spoken yet means the reader is still waiting for init, so SUCCESS is reported
        // here.
        if (tts.getLastSpokenText() == null) {
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        // Gives the reader time to queue its first utterances after init.
        ReaderTestSupport.idle(100);
        return activity;
    }

    static ShadowTextToSpeech engine() {
        // Always the shadow of the newest engine, so after a restart it follows the new engine.
        return Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** Ends every utterance queued so far. */
    static void finishSpeaking() {
        ShadowTextToSpeech tts = engine();
        // Utterance IDs are taken to be the queue positions 0 to n-1 as strings; every utterance
        // is started before any is marked done.
        int n = tts.getSpokenTextList().size();
        for (int i = 0; i < n; i++) {
            voice.onStart(String.valueOf(i));
        }
        for (int i = 0; i < n; i++) {
            voice.onDone(String.valueOf(i));
        }
    }

    @Test
    public void startListeningSpeaksThePageAndGoesOn() throws Exception {
        TextViewerActivity activity = openListening(60);
        PlayerUiController listen = activity.getListenController();
        String first = engine().getLastSpokenText();
        // All queued text is joined because the phrase may fall in any of the utterances, not only
        // the last.
        assertTrue(first, String.join("", engine().getSpokenTextList()).contains("the lamp on Salt Street"));
        assertEquals(BookPlayer.STATE_PLAYING, listen.getPlayerState());
        int spoken = engine().getSpokenTextList().size();
        // Once the queued utterances are ended, the reader must queue more and speak different
        // text.
        finishSpeaking();
        ReaderTestSupport.idle(3000);
        assertTrue(engine().getSpokenTextList().size() > spoken);
        assertNotEquals(first, engine().getLastSpokenText());
        assertTrue(activity.isListening());
    }

    @Test
    public void pauseResumeAndExit() throws Exception {
        TextViewerActivity activity = openListening(60);
        PlayerUiController listen = activity.getListenController();
        listen.showListenPanel();
        // TextViewPercent shows reading progress as a percentage.
        assertTrue(((TextView) activity.findViewById(R.id.TextViewPercent)).getText().toString().endsWith("%"));
        listen.togglePlayPause();
        assertEquals(BookPlayer.STATE_PAUSED, listen.getPlayerState());
        assertTrue(engine().isStopped());
        int spoken = engine().getSpokenTextList().size();
        // hidePanel(false) resumes playback, so the engine receives more text.
        listen.hidePanel(false);
        assertEquals(BookPlayer.STATE_PLAYING, listen.getPlayerState());
        assertTrue(engine().getSpokenTextList().size() > spoken);
        listen.showListenPanel();
        // The exit button ends listening: the engine is shut down and the panel is gone.
        activity.findViewById(R.id.layout_exit_read).performClick();
        assertTrue(engine().isShutdown());
        assertFalse(activity.isListening());
        assertEquals(View.GONE, listen.panelView.getVisibility());
    }

    @Test
    public void speedSpeakerTimerAndSeek() throws Exception {
        // Added before the reader opens, so the engine lists this voice as speaker 0.
        ShadowTextToSpeech.addVoice(new Voice("alice", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        TextViewerActivity activity = openListening(120);
        PlayerUiController listen = activity.getListenController();
        listen.showListenPanel();
        TextView speed = activity.findViewById(R.id.text_progress);
        assertEquals("50", speed.getText().toString());
        // One tap of label_rapid raises the speed by 5, from 50 to 55, and stores the new value.
        activity.findViewById(R.id.label_rapid).performClick();
        assertEquals("55", speed.getText().toString());
        assertEquals(55, BookPlayerHelper.getTtsSpeed());
        int spoken = engine().getSpokenTextList().size();
        // Within 900 of idle after the speed change, more text is queued.
        ReaderTestSupport.idle(900);
        assertTrue(engine().getSpokenTextList().size() > spoken);

        // speakers.get(0) is "alice"; switching sets the engine's voice and saves it as speaker 0.
        listen.switchSpeaker(listen.ttsPlayer.getTtsInfo().speakers.get(0));
        assertEquals("alice", engine().getCurrentVoice().getName());
        assertEquals("alice", BookPlayerHelper.getSpeakerName(0, false));

        activity.findViewById(R.id.ll_newTimer).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_time_list).getVisibility());
        activity.findViewById(R.id.time_30).performClick();
        // The time_30 option sets 1200 seconds, which is 20 minutes, and the label shows "20".
        assertEquals(1200, activity.getTimerSeconds());
        assertEquals(20, activity.getTimerMinutes());
        assertEquals("20", ((TextView) activity.findViewById(R.id.currentTime)).getText().toString());
        ReaderTestSupport.idle(2100);
        // After 2100 of idle, two whole seconds have been counted down: 1200 minus 2 gives 1198.
        assertEquals(1198, activity.getTimerSeconds());

        long before = ReaderTestSupport.page(activity).getStartLocation();
        SeekBar bar = activity.findViewById(R.id.listen_progress_seekBar);
        // Starting a drag stops playback.
        listen.seekListener.onStartTrackingTouch(bar);
        assertEquals(BookPlayer.STATE_STOPPED, listen.getPlayerState());
        // Moving to 600 and letting go resumes further into the book: the page's start location
        // must grow and more text must be queued.
        bar.setProgress(600);
        listen.seekListener.onStopTrackingTouch(bar);
        int beforeSeek = engine().getSpokenTextList().size();
        ReaderTestSupport.until(activity.getTextDraw(), () -> engine().getSpokenTextList().size() > beforeSeek, 5000);
        assertTrue(ReaderTestSupport.page(activity).getStartLocation() > before);
        assertEquals(BookPlayer.STATE_PLAYING, listen.getPlayerState());
    }

    @Test
    public void emptyBookReportsContentEmpty() throws Exception {
        // A file holding only two newlines has no text to speak.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.txt");
        java.nio.file.Files.write(book.toPath(), "\n\n".getBytes());
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setAbsolutePath(book.getPath())
                .setChapterName("Empty").setAutoPlay(true).buildDefaultIntent();
        // Built directly with Robolectric instead of ReaderTestSupport.open; the listen controller
        // appears once the reader has tried to play.
        TextViewerActivity activity = org.robolectric.Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        ReaderTestSupport.until(activity.getTextDraw(), () -> activity.getListenController() != null, 10000);
        assertFalse(activity.isListening());
        // The reader reports the empty content in a toast and does not start listening.
        assertEquals(activity.getString(R.string.listen_content_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineFailingToStartOrTimerEndingStopsListening() throws Exception {
        TextViewerActivity activity = openListening(60);
        // A 2-second timer has run out after 2100 of idle, so listening stops and the engine is
        // shut down.
        activity.startTimer(2);
        ReaderTestSupport.idle(2100);
        assertFalse(activity.isListening());
        assertTrue(engine().isShutdown());

        // Restarting creates a new engine, and its init is answered with ERROR.
        activity.startListening();
        ReaderTestSupport.idle(100);
        engine().getOnInitListener().onInit(TextToSpeech.ERROR);
        ReaderTestSupport.idle(100);
        assertFalse(activity.isListening());
        // A failed init leaves listening off and shows the engine-init error string in a toast.
        assertEquals(activity.getString(R.string.error_iflytek_init), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listeningStartsAtTheFirstWordOfThePageShown() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t.txt");
        // The first line begins with a distinctive word so the first utterance can be recognised,
        // and 30 repeated lines follow it.
        java.nio.file.Files.write(book.toPath(), ("Abcdefghijklmnop begins the tale.\n" + "The lamp burned through the fog while the town slept.\n".repeat(30)).getBytes());
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setAbsolutePath(book.getPath())
                .setChapterName("t.txt").setAutoPlay(true).buildDefaultIntent();
        TextViewerActivity activity = ReaderTestSupport.open(intent, 1).get();
        ReaderTestSupport.until(activity.getTextDraw(), () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 5000);
        // The host's engine ends each utterance as soon as it is queued; this one is still speaking the first.
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(new android.speech.tts.UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
            }

            @Override
            public void onError(String id) {
            }
        });
        if (engine().getLastSpokenText() == null) {
            engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        ReaderTestSupport.frames(activity.getTextDraw(), 500);
        // The first piece queued starts at the first word, and the page shown is still page 0.
        assertTrue(engine().getSpokenTextList().get(0), engine().getSpokenTextList().get(0).startsWith("Abcdefghijklmnop begins"));
        assertEquals(0, ReaderTestSupport.page(activity).pageIndex);
    }

    /** Spoken a piece at a time (an engine giving no word ranges), each piece's start is on the page shown, in page and in scroll mode. */
    @Test
    public void thePageShownFollowsTheVoice() throws Exception {
        // Runs mode 1 and then mode 0, each in a fresh reader.
        for (int mode = 1; mode >= 0; mode--) {
            TextViewerActivity activity = openListening(60, mode);
            // The loop stops once the reader shows page index 2. i counts pieces across batches,
            // and batch is the index in the spoken list where the current batch began.
            for (int i = 0, batch = 0; ReaderTestSupport.page(activity).pageIndex < 2; i++) {
                // Utterance IDs restart at 0 with each batch, so i minus batch is the ID of piece
                // i.
                voice.onStart(String.valueOf(i - batch));
                ReaderTestSupport.frames(activity.getTextDraw(), 600);
                PlayData data = activity.getListenController().ttsPlayer.getPlayData();
                PlayData.PlayChapterInfo at = new PlayData.PlayChapterInfo(0);
                // The piece's text is found in the play content, and its offset is mapped to a
                // location in the chapter.
                data.getChapterInfo(at, data.content.indexOf(engine().getSpokenTextList().get(i)));
                PageBitmap page = ReaderTestSupport.page(activity);
                // That location must lie within the page shown, with the start included and the
                // end excluded.
                assertTrue(mode + ": " + at.location, page.getStartLocation() <= at.location && at.location < page.getEndLocation());
                int queued = engine().getSpokenTextList().size();
                voice.onDone(String.valueOf(i - batch));
                ReaderTestSupport.frames(activity.getTextDraw(), 600);
                // If onDone made the reader queue a new batch, that batch starts at queued. For
                // example, if 3 pieces were queued first, the list grows past 3 after ID "2" is
                // done, batch becomes 3, and i = 3 sends ID "0".
                batch = engine().getSpokenTextList().size() > queued ? queued : batch;
            }
            // Resets the shadow and stores between the two modes, so the next openListening waits
            // for the new reader's engine.
            tearDown();
        }
    }
}
