package com.tormelin.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormelin.R;
import com.tormelin.common.guide.GuideRouter;

/**
 * The splash page of a later start: shown for a moment, then the guide moves on.
 */
public class SimpleSplashFragment extends Fragment {
    public static final long SHOW_MILLIS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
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
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(finish, SHOW_MILLIS);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(finish);
        super.onPause();
    }
}
