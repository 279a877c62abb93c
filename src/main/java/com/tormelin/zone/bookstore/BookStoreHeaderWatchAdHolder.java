/*
 * Binds the watch-ad bar shown in a section header from an AdFreeListHeaderVo. When the user
 * already has ad-free uses, the bar is marked selected, the watch-ad view is hidden, and the
 * ad-free view is pinned to the right edge. Otherwise a click starts an ad through
 * StoreAdHeaderManager. The last bound header is kept so the click handler can read it.
 */
package com.tormelin.zone.bookstore;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;

import com.tormelin.R;
import com.tormelin.bookstore.StoreAdHeaderManager;
import com.tormelin.changdulib.LanguageUtils;
import com.tormelin.databinding.StoreHeaderWatchAdLayoutBinding;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.netprotocol.data.AdFreeListHeaderVo;

public class BookStoreHeaderWatchAdHolder extends AsyncViewStubHolder<AdFreeListHeaderVo> {

    public StoreHeaderWatchAdLayoutBinding binding;

    public AdFreeListHeaderVo adFreeHeader;

    public BookStoreHeaderWatchAdHolder(AsyncViewStub viewStub) {
        super(viewStub);
        enableAttachWatch();
    }

    @Override
    public void onBindView(View view, AdFreeListHeaderVo header) {
        if (binding == null) {
            return;
        }

        // A null header hides the whole bar and leaves the previous adFreeHeader in place.
        if (header == null) {
            binding.layout.setVisibility(View.GONE);
            return;
        } else {
            adFreeHeader = header;
            binding.layout.setVisibility(View.VISIBLE);
        }

        boolean hasAdFreeNum = header.hasAdFreeNum;
        binding.layout.setSelected(hasAdFreeNum);

        // The current constraints are cloned and then edited, so only the ad-free view's right
        // anchor and the watch-ad view's visibility change between the two states.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(binding.layout);
        if (hasAdFreeNum) {
            cs.connect(binding.adFreeView.getId(), ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            cs.setVisibility(binding.watchAdView.getId(), ConstraintSet.GONE);
        } else {
            cs.clear(binding.adFreeView.getId(), ConstraintSet.RIGHT);
            cs.setVisibility(binding.watchAdView.getId(), ConstraintSet.VISIBLE);
        }
        cs.applyTo(binding.layout);

    }

    @Override
    public void onCreateView(@NonNull View view) {
        binding = StoreHeaderWatchAdLayoutBinding.bind(view);

        // The free label is uppercased using the locale of the app's chosen language rather than
        // the device default.
        binding.freeLabel.setText(ResourceUtils.getString(R.string.free)
                .toUpperCase(LanguageUtils.getLocale(LanguageUtils.getLanguage(FrameConst.appContext))));

        binding.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored before any header is bound and while ad-free uses remain.
                if (null == adFreeHeader || adFreeHeader.hasAdFreeNum ) {
                    return;
                }

                StoreAdHeaderManager.INSTANCE.watchAd(binding.layout, adFreeHeader);
            }
        });
    }

    @Override
    public void onDayModeChanged() {
        if (binding == null) {
            return;
        }
        boolean isDayMode = isDayMode();
        // The bar is dimmed to 87 % opacity in night mode.
        binding.layout.setAlpha(isDayMode ? 1f : 0.87f);
    }
}
