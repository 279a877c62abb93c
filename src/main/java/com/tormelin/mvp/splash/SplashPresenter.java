/*
 * Drives a splash screen. loadAd fetches ad data on a background executor and shows it on the main
 * thread, and startCountdown runs a timer that pushes whole remaining seconds to the view. Both
 * callbacks reach the presenter through weak references and skip their work once it is collected,
 * and showAd and showCountdown also skip a null view. onDestroy releases the HTTP helper and
 * cancels and drops the timer, so a later startCountdown builds a new one.
 */
package com.tormelin.mvp.splash;

import android.os.CountDownTimer;

import com.tormelin.ApplicationInit;
import com.tormelin.extend.HttpHelper;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.splash.SplashHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashPresenter extends BasePresenter<Splash.Viewer,Splash.Model> implements Splash.Presenter {
    /**
     * Tick period and extra lead time, both in milliseconds, used by the timer built in
     * startCountdown.
     */
    public final long tickInterval = 1000;
    public final long startDelay = 100;
    /**
     * Created once by startCountdown and reused until onDestroy clears it.
     */
    public CountDownTimer countDownTimer;
    public HttpHelper httpHelper = null;

    public SplashPresenter(Splash.Viewer viewer) {
        super(viewer);
        httpHelper = new HttpHelper();
    }

    @Override
    public void loadAd() {
        requestAdData();
    }

    @Override
    public Splash.Model createModel() {
        return new SplashModel(0);
    }

    /**
     * 展示启动页广告
     */
    public synchronized void showAd(final ArrayList<ProtocolData.Response_1019_AdItem> xList,final ProtocolData.PandaAdvInfo advInfo) {
        final Splash.Viewer viewer = getView();
        if(null == viewer) return;

        viewer.showAdvert(advInfo,xList);
    }

    public final void requestAdData() {
        WeakReference<SplashPresenter> presenterRef = new WeakReference(this);

        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread, so executeSync blocks here rather than on the
                // caller, and cached responses are allowed.
                String mUrl = new NetWriter().url(10021);

                HttpHelper.Builder builder = httpHelper.newBuilder();
                builder.useCache = true;
                builder.responseClass = ProtocolData.Response_10021.class;
                builder.url = mUrl;
                builder.requestCode = 10021;
                builder.useCache = true;
                ProtocolData.Response_10021 response = (ProtocolData.Response_10021) builder.executeSync();

                // The ad info is also read on this background thread before posting, so the main
                // thread only hands finished data to the view.
                ProtocolData.PandaAdvInfo advInfo = SplashHelper.getAdvInfo(false);

                ApplicationInit.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SplashPresenter presenter = presenterRef.get();
                        if(null == presenter) return;

                        // The ad list reaches the view only when a response exists and its
                        // resultState is 10000. Otherwise the view gets null for the list but
                        // still receives advInfo.
                        presenter.showAd(response != null && response.resultState == 10000 ? response.adList : null,advInfo);
                    }
                });
            }
        });
    }

    /**
     * 展示倒计时
     * @param leftTime :毫秒
     */
    public final void showCountdown(long leftTime) {
        final Splash.Viewer viewer = getView();
        if(null == viewer) return;

        // Integer division truncates, so 2999 ms left shows 2 and 3100 ms shows 3.
        viewer.updateCountdown((int)(leftTime / 1000));
    }

    @Override
    public void onDestroy() {
        if(null != httpHelper) {
            httpHelper.release();
        }

        // Cancelling first stops pending ticks, and nulling afterwards lets a later startCountdown
        // create a fresh timer with a new length.
        cancelTimer();
        countDownTimer = null;
    }

    @Override
    public void cancelTimer() {
        if(null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void startCountdown(int second) {
        // An existing timer is reused and restarted with its original length, so the second
        // argument is ignored until onDestroy clears the timer.
        if (countDownTimer == null) {
            final WeakReference<SplashPresenter> presenterRef = new WeakReference(this);

            // 延时效果
            countDownTimer = new CountDownTimer(second * 1000L + startDelay, tickInterval) {

                @Override
                public void onTick(long millisUntilFinished) {
                    SplashPresenter presenter = presenterRef.get();
                    if(null == presenter) return;

                    presenter.showCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                }
            };
        }

        // Calling start on a timer that is already running restarts it from its full length.
        countDownTimer.start();
    }
}
