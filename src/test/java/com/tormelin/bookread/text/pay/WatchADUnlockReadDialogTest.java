/*
 * Shows the watch-ad unlock dialog as a fragment on a CDWebViewActivity and drives its button
 * against the ad cool-down and the local test Server. With a 3000 ms cool-down running, a click at
 * 1000 ms only shows the freezing toast. A click after a further 2500 ms sets
 * AdLaunchState.pendingUnlock and dispatches the button's ndaction, which here opens the coin
 * shop. The browse style (popType 1) leaves pendingUnlock false and closes once the server
 * answers. Showing again with a null payload closes an open dialog.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.R;
import com.tormelin.advertise.AdLaunchState;
import com.tormelin.bookread.text.WatchADUnlockReadDialog;
import com.tormelin.bookread.text.advertise.AdCountdownHelper;
import com.tormelin.netprotocol.data.HalfScreenExtraAdPopVo;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Watch an ad to unlock: the button fills as the ad cool-down runs and launches the ad action only when full. */
@RunWith(RobolectricTestRunner.class)
public class WatchADUnlockReadDialogTest {
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        Server.start();
        host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        // pendingUnlock is static, so it is cleared before and after each test and one test's
        // launch cannot show up in another.
        AdLaunchState.pendingUnlock = false;
    }

    @After
    public void tearDown() {
        AdLaunchState.pendingUnlock = false;
    }

    private WatchADUnlockReadDialog dialog() {
        // Found through the fragment manager by TAG, so this returns null once the dialog has been
        // dismissed.
        return (WatchADUnlockReadDialog) host.getSupportFragmentManager().findFragmentByTag(WatchADUnlockReadDialog.TAG);
    }

    private static HalfScreenExtraAdPopVo vo(int popType) {
        HalfScreenExtraAdPopVo vo = new HalfScreenExtraAdPopVo();
        vo.title = "Unlock this chapter";
        vo.btnText = "Watch an ad";
        vo.popType = popType;
        vo.browsingSeconds = 1;
        // The reward-ad action belongs to the ads area; a registered action shows the launch here.
        vo.btnNdaction = "ndaction:localrecharge()";
        return vo;
    }

    @Test
    public void waitsForTheCooldownThenLaunchesTheAd() {
        AdCountdownHelper.startCoolDown(3000);
        WatchADUnlockReadDialog.show(host, vo(0), null, null);
        // The fragment, its view holder and its binding appear only after show has been processed,
        // so each is checked for null before use.
        Run.until(() -> dialog() != null && dialog().getViewHolder() != null && dialog().getViewHolder().getBinding() != null, 5000);
        WatchADUnlockReadDialog.WatchADUnlockViewHolder holder = dialog().getViewHolder();
        assertEquals("Unlock this chapter", holder.getBinding().title.getText().toString());

        // Moves the main looper's clock forward 1000 ms. With a 3000 ms cool-down, the click still
        // falls inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        holder.getBinding().btnView.performClick();
        assertEquals(host.getString(R.string.watch_freezing_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(AdLaunchState.pendingUnlock);
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        // A further 2500 ms brings the total to 3500 ms, past the 3000 ms cool-down, so this click
        // launches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        holder.getBinding().btnView.performClick();
        assertTrue(AdLaunchState.pendingUnlock);
        assertEquals(CoinShopActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Shown again with nothing to show: the open dialog closes.
        WatchADUnlockReadDialog.show(host, null, null, null);
        Run.until(() -> dialog() == null, 5000);
    }

    @Test
    public void browseStyleClosesOnTheServersReply() {
        WatchADUnlockReadDialog.show(host, vo(1), null, null);
        Run.until(() -> dialog() != null && dialog().getViewHolder().getBinding() != null, 5000);
        dialog().getViewHolder().getBinding().btnView.performClick();
        assertFalse(AdLaunchState.pendingUnlock);
        // The wait is longer than elsewhere because closing depends on the server's reply.
        Run.until(() -> dialog() == null, 8000);
    }
}
