/*
 * Ends the splash by calling onGuideStep(STEP_COMPLETE) on the host when a delayed runnable fires.
 * The delay starts at 1500 ms. It is posted in onResume and removed in onPause, so coming back
 * from a pause restarts the full wait. The presenter, created with the view, loads an ad. If the
 * presenter reports an ad with positive showSeconds, its image is shown, the delay becomes that
 * length, and the presenter drives updateCountdown. The presenter is released in onDestroyView.
 */
package com.tormelin.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.guide.GuideRouter;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.mvp.splash.Splash;
import com.tormelin.mvp.splash.SplashPresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionDispatcher;

import java.util.List;

/**
 * The splash page of a later start: shown for a moment, or for as long as the app's own splash ad
 * (10021) asks with a countdown, then the guide moves on.
 */
public class SimpleSplashFragment extends Fragment implements Splash.Viewer {
    public static final long SHOW_MILLIS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long showMillis = SHOW_MILLIS;
    private SplashPresenter presenter;
    private ImageView adView;
    private TextView countdownView;
    /**
     * Does nothing when the host is not a GuideRouter, including when getActivity returns null.
     */
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (getActivity() instanceof GuideRouter) {
                ((GuideRouter) getActivity()).onGuideStep(GuideRouter.STEP_COMPLETE);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        adView = view.findViewById(R.id.splash_ad);
        countdownView = view.findViewById(R.id.splash_countdown);
        presenter = new SplashPresenter(this);
        presenter.loadAd();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses showMillis as it stands at resume time, so an ad that arrived earlier already sets
        // the wait.
        handler.postDelayed(finish, showMillis);
    }

    @Override
    public void onPause() {
        // Cancels the pending finish. The next resume posts the whole delay again, not what was
        // left of it.
        handler.removeCallbacks(finish);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroy();
        super.onDestroyView();
    }

    /** The first own ad is shown for its seconds, counting down; otherwise the page stays as it is. */
    @Override
    public void showAdvert(ProtocolData.PandaAdvInfo info, List<ProtocolData.Response_1019_AdItem> adItemList) {
        // Only the first item is used. A missing view, a null or empty list, or showSeconds of 0
        // or less leaves the default wait in place.
        if (adView == null || adItemList == null || adItemList.isEmpty() || adItemList.get(0).showSeconds <= 0) {
            return;
        }
        ProtocolData.Response_1019_AdItem ad = adItemList.get(0);
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(ad.imgUrl, adView);
        adView.setVisibility(View.VISIBLE);
        // For example, 5 seconds becomes 5000 ms. The long multiplication keeps large values from
        // overflowing an int.
        showMillis = ad.showSeconds * 1000L;
        // When already resumed, the timer from onResume is replaced, so the ad's wait counts from
        // now. When not resumed, onResume will post the new length.
        if (isResumed()) {
            handler.removeCallbacks(finish);
            handler.postDelayed(finish, showMillis);
        }
        presenter.startCountdown(ad.showSeconds);
    }

    @Override
    public void updateCountdown(int second) {
        countdownView.setVisibility(View.VISIBLE);
        countdownView.setText(getString(R.string.splash_countdown, second));
    }

    @Override
    public void executeNdAction(String ndAction) {
        // Only the action string is passed; the other arguments to dispatch are null.
        ActionDispatcher.forActivity(getActivity()).dispatch(null, ndAction, null, null);
    }

    @Override
    public void showWaiting() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showWaiting(0);
        }
    }

    @Override
    public void hideWaiting() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideWaiting();
        }
    }
}
