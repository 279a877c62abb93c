/*
 * Text-to-speech player built on SimulateBookPlayer that drives a TtsApi engine. setTtsApi
 * releases any old engine, sets the locale and creates the new one, which reports back through
 * initListener. On success the listener marks the player ready, saves the engine type, may start
 * speaking the inherited playData, then rebuilds the speaker list into a TtsInfo for
 * infoUpdateListener. speakCurrent pushes the speaker, speed and pitch before each utterance; if
 * the start fails, it destroys and recreates the engine up to twice, then shows an error and
 * notifies OPT_ALT_THIRD. ttsListener re-posts engine callbacks to ttsCallback on the UI thread.
 */
package com.tormelin.bookplayer;

import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.frame.Utils;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.changdulib.LanguageUtils;
import com.tormelin.tts.TtsApi;
import com.tormelin.tts.TtsError;
import com.tormelin.tts.TtsInitListener;
import com.tormelin.tts.TtsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TtsBookPlayer extends SimulateBookPlayer {
    public static final String TAG = "TtsBookPlayer";

    public static final boolean DEBUG = false;

    /**
     * Null until setTtsApi and again after releaseTtsApi; most methods check for null before use.
     */
    public TtsApi ttsApi;

    /**
     * Replaced by loadTtsInfo when a speaker's name matches the saved one, and by setSpeaker.
     */
    public String speakerId = "1"; // speaker id

    public TtsInfo ttsInfo;

    public TtsInfoUpdateListener infoUpdateListener;

    /**
     * Count of consecutive failed starts in speakCurrent; a successful start resets it to 0, and
     * retrying stops once it reaches 2.
     */
    public int retryCount = 0;

    /**
     * Loaded from and saved through BookPlayerHelper's TTS speed, and sent with setSpeakSpeed in
     * speakCurrent; the engine's own pitch is fixed at 50.
     */
    public int pitch;

    /**
     * Set only by a successful init callback and cleared by releaseTtsApi; speakCurrent does
     * nothing while it is false.
     */
    public boolean isInited = false;

    public ITTSInitedFinish initFinishListener;

    public TtsBookPlayer(BaseActivity activity) {
        super(activity, Opt.OPT_NONE);
        pitch = BookPlayerHelper.getTtsSpeed();

        retryCount = 0;
    }

    public void setInfoUpdateListener(TtsInfoUpdateListener infoUpdateListener) {
        this.infoUpdateListener = infoUpdateListener;
    }

    public TtsApi getTtsApi() {
        return ttsApi;
    }

    @Override
    public void resume() {
        // The state changes even when no engine is attached, because it is set before the null
        // check.
        state = STATE_PLAYING;
        if (ttsApi != null) {
            ttsApi.resumeSpeaking();
        }
    }

    @Override
    public void pause() {
        state = STATE_PAUSED;
        if (ttsApi != null) {
            ttsApi.pauseSpeaking();
        }
    }

    @Override
    public void stop() {
        state = STATE_STOPPED;
        if (ttsApi != null) {
            ttsApi.stopSpeaking();
        }
        // Stopping also resets the inherited play data, unlike pause.
        if (this.playData != null) {
            this.playData.reset();
        }
    }

    @Override
    public boolean isServiceInstalled() {
        try {
            // A null ttsApi throws here, and the method then returns false.
            return ttsApi.isServiceInstalled();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void close(boolean releaseClient) {
        // Always releases the engine; the client-level onStop runs only for releaseClient, and the
        // init listener reference is dropped last.
        releaseTtsApi();

        if(releaseClient) {
            onStop();
        }

        initFinishListener = null;
    }

    public TtsInfo getTtsInfo() {
        return ttsInfo;
    }

    public void initTts() {
        // Re-creates the current engine object with the same init listener; speakCurrent uses this
        // to retry after destroying the engine.
        if (ttsApi != null) {
            ttsApi.create(getActivity(), initListener);
        }
    }

    public final void loadTtsInfo() {
        // A fresh TtsInfo replaces the old one even without an engine; in that case it keeps its
        // defaults and the listener is not told.
        this.ttsInfo = new TtsInfo();

        if (ttsApi == null) {
            return;
        }

        Map<String, String> speakerList = ttsApi.getSpeakers(true);

        ttsInfo.type = ttsApi.getType();

        ArrayList<TtsSpeaker> list = new ArrayList<>();
        if (speakerList != null) {
            // The map is keyed by display name, with the id as value. The entry whose name equals
            // the saved speaker name for this engine type becomes the current speakerId; if none
            // matches, speakerId keeps its previous value.
            for (String key : speakerList.keySet()) {
                TtsSpeaker ttsSpeaker = new TtsSpeaker();
                ttsSpeaker.id = speakerList.get(key);
                ttsSpeaker.name = key;
                list.add(ttsSpeaker);
                if (key.equals(BookPlayerHelper.getSpeakerName(ttsInfo.type, false))) {
                    speakerId = ttsSpeaker.id;
                }
            }
        }
        ttsInfo.speakers = list;
        // True whenever at least one speaker came back; for example, a one-entry map gives true.
        ttsInfo.multiSpeaker =  list.size() > 0;
        ttsInfo.supportAddSpeaker = ttsApi.isSupportAddSpeaker(true);
        ttsInfo.useSystemSetting = ttsApi.isUseSystemTtsSetting();
        // Always the negation of useSystemSetting.
        ttsInfo.useOwnSetting = !ttsApi.isUseSystemTtsSetting();

        if (infoUpdateListener != null) {
            infoUpdateListener.onUpdate(ttsInfo);
        }
    }

    public void reloadTtsInfo() {
        loadTtsInfo();
    }

    @Override
    public int getPitch() {
        return pitch;
    }

    @Override
    public void setPitch(int pitch) {
        BookPlayerHelper.saveTtsSpeed(pitch);
        this.pitch = pitch;
    }

    public void setSpeaker(TtsSpeaker speaker) {
        if (ttsApi == null) {
            return;
        }
        // The choice is saved (by name, as the panel reads it) under the engine type and used by
        // the next utterance. speaker must not be null.
        BookPlayerHelper.saveSpeaker(ttsApi.getType(), false, speaker.name);
        speakerId = speaker.id;
        ttsApi.setSpeaker(speaker.id);
    }

    public void setTtsApi(TtsApi api) {
        // Releasing first stops and destroys any previous engine and clears isInited, so the new
        // engine counts as not ready until its own onInit.
        releaseTtsApi();

        ttsApi = api;
        if (ttsApi != null) {
            BaseActivity activity = getActivity();

            // The engine locale is the app language's locale, given as a language tag.
            ttsApi.setLocal(LanguageUtils.getLocale(LanguageUtils.getLanguage(activity)).toLanguageTag());

            ttsApi.create(activity, initListener);
        }
    }

    public final void releaseTtsApi() {
        if (ttsApi != null) {
            ttsApi.stopSpeaking();
            ttsApi.destroy();

            ttsApi = null;
        }
        isInited = false;
    }

    @Override
    public void startSpeaking(){
        speakCurrent();
    }

    public void addMoreSpeaker() {
        if (ttsApi != null) {
            ttsApi.requestAddMoreSpeaker(getActivity());
        }
    }

    public TtsInitListener initListener = new TtsInitListener() {
        @Override
        public void onInit(int code) {
            BaseActivity activity = getActivity();
            // Returns before touching the waiting dialog when the activity is destroyed.
            if (Utils.isDestroyed(activity)) {
                return;
            }

            activity.hideWaiting();

            if (ttsApi == null) {
                return;
            }

            if (code == 0) {
                isInited = true;

                BookPlayerHelper.saveTtsType(ttsApi.getType());

                // onFinished runs before the optional auto-start and onReady after it; both run
                // before the speaker list is reloaded.
                if (initFinishListener != null) {
                    initFinishListener.onFinished();
                }

                // A false nextEnabled skips speaking for this one init and restores auto-play for
                // later ones.
                if (nextEnabled) {
                    speakCurrent();
                } else {
                    nextEnabled = true;
                }

                if (initFinishListener != null) {
                    initFinishListener.onReady();
                }

                // after success init, update tts info
                loadTtsInfo();
            } else if (code == 1) {
                // do nothing
            } else {
                ToastUtil.showToast(R.string.error_iflytek_init);
                ttsApi.destroy();
                notifyPlayerChanged(Opt.OPT_ALT_THIRD);
            }
        }
    };

    public TtsListener ttsListener = new TtsListener() {
        // Each callback is re-posted through runOnUi so that ttsCallback runs on the UI thread; it
        // is dropped when the callback is null or the activity is gone.
        @Override
        public void onSpeakProgress(final int currentPosition, final int start, final int end) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        ttsCallback.onSpeakProgress(currentPosition, start, end);
                    }
                }
            });
        }

        @Override
        public void onSpeakBegin() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        ttsCallback.onSpeakBegin();
                    }
                }
            });
        }

        @Override
        public void onBufferProgress(final int dataIndex, final int pageIndex, final int current, final String words) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        ttsCallback.onBufferProgress(dataIndex, pageIndex, current, words);
                    }
                }
            });
        }

        @Override
        public void onError(final TtsError error) {
            // Code 2 shows the init failure text instead of the engine's message. The toast and
            // STATE_ERROR happen at once on the calling thread; only the callback is posted.
            if (error.code == 2) {
                ToastUtil.showToast(ResourceUtils.getString(R.string.error_iflytek_init));
            } else {
                ToastUtil.showToast(error.msg);
            }
            setState(STATE_ERROR);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        try {
                            // Exceptions from the error and completion callbacks are caught and
                            // printed, unlike the other forwarded callbacks.
                            ttsCallback.onError(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onSpeakPaused() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        ttsCallback.onSpeakPaused();
                    }
                }
            });
        }


        @Override
        public void onSpeakResumed() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        ttsCallback.onSpeakResumed();
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (ttsCallback != null) {
                        try {
                            ttsCallback.onCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    public final void speakCurrent() {
        // Returns quietly before init, without an engine, without play data, or when the content
        // is empty.
        if(!isInited){
            return;
        }

        if (ttsApi == null || playData == null || TextUtils.isEmpty(playData.content.toString()))
            return;

        state = STATE_PLAYING;

        // Each utterance forces online mode and re-applies the current speaker.
        ttsApi.setOffLine(false);
        ttsApi.setSpeaker(speakerId);

        // Speed is sent as a decimal string, so a stored value of 60 goes out as "60"; the pitch
        // is always "50".
        ttsApi.setSpeakSpeed("" + getPitch());
        ttsApi.setSpeakPitch("" + 50);

        // Starts as a non-zero value so that an exception from startSpeaking counts as a failure.
        int result = 2;
        try {
            result = ttsApi.startSpeaking(playData.content.toString(), ttsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Trace: the first failure sets retryCount to 1 and recreates the engine, the second sets
        // it to 2, and the third shows the toast and notifies OPT_ALT_THIRD. A retry only
        // recreates the engine; speech restarts through onInit only when nextEnabled is true.
        if (result != 0) {
            if (ttsApi != null) {
                ttsApi.destroy();
            }

            if (retryCount < 2) {
                retryCount++;
                try {
                    initTts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast(R.string.error_iflytek_init);
                notifyPlayerChanged(Opt.OPT_ALT_THIRD);
            }
        } else {
            retryCount = 0;
        }
    }

    public interface TtsInfoUpdateListener {
        void onUpdate(TtsInfo info);
    }

    /**
     * Inner class, so each instance belongs to a player. loadTtsInfo fills the type, speaker and
     * setting fields; started, effective and paused keep their defaults in this class.
     */
    public class TtsInfo {
        public int type;
        public boolean started = false;
        public boolean multiSpeaker;   // 是否有可选发音人
        public List<TtsSpeaker> speakers;
        public boolean supportAddSpeaker; // 支持添加发音人
        public boolean effective = false;
        public boolean paused = false;
        public boolean useSystemSetting = false; // 使用系统TTS设置
        public boolean useOwnSetting = false; // 不使用系统TTS设置
    }

    /**
     * id is the engine's value for a speaker and name is its map key; setSpeaker saves the name
     * and applies the id.
     */
    public class TtsSpeaker {
        public String id;
        public String name;
    }
}
