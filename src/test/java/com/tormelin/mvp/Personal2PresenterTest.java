package com.tormelin.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tormelin.mvp.personal2.Personal2View;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The personal centre's presenter and its view, the VIP cards (no screen of the app shows them
 * yet: the view is made here).
 */
@RunWith(RobolectricTestRunner.class)
public class Personal2PresenterTest {
    private int replies;

    private final Personal2View view = new Personal2View(RuntimeEnvironment.getApplication()) {
        @Override
        public void showResult(ProtocolData.Response_1204 data) {
            super.showResult(data);
            replies++;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Test
    public void loads1204AndBindsTheFirstTopUpOfferOnceExposed() throws Exception {
        Server.newAnalyticsUser();
        view.presenter.loadBanners();
        assertEquals(View.GONE, view.findViewById(com.tormelin.R.id.personal_banner).getVisibility());

        view.load();
        Run.until(() -> replies == 1, 5000);
        // A user who is no VIP is offered the first top-up: the offer card, not the VIP card.
        assertNull(view.oldCard.view);
        assertEquals("1200", view.newCard.coinsText.getText().toString());
        assertEquals(View.VISIBLE, view.newCard.originalCoinsText.getVisibility());
        assertEquals("+50%", view.newCard.percentText.getText().toString());
        assertEquals(View.VISIBLE, view.newCard.countDownView.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(com.tormelin.R.id.personal_banner).getVisibility());

        view.load();
        Run.until(() -> replies == 2, 5000);
        // Shown twice, the offer and its activity are each reported exposed once.
        Run.until(() -> !Server.events("element_exposure").isEmpty(), 5000);
        assertEquals(1, Server.events("element_exposure").size());
        assertEquals(1, Server.events("active_exposure").size());
    }

    @Test
    public void aReplyWithoutOfferShowsTheVipCardWithItsEndDate() {
        ProtocolData.Response_1204 offer = reply();
        offer.newCardInfo = new com.tormelin.netprotocol.data.NewCardInfo();
        offer.newCardInfo.total = 500;
        offer.newCardInfo.totalOrigin = 500;
        view.presenter.handleResponse(offer);
        // Nothing crossed out when the original amount is the same; no activity, no countdown.
        assertEquals(View.GONE, view.newCard.originalCoinsText.getVisibility());
        assertEquals(View.GONE, view.newCard.countDownView.getVisibility());

        ProtocolData.Response_1204 vip = reply();
        vip.cardInfo = new ProtocolData.Response_1204_CardInfo();
        vip.cardInfo.title = "VIP";
        vip.cardInfo.subTitle = "Thanks";
        vip.cardInfo.expireTime = "1768478400000";
        view.presenter.handleResponse(vip);
        assertEquals(View.GONE, view.newCard.view.getVisibility());
        assertEquals(View.VISIBLE, view.oldCard.view.getVisibility());
        assertTrue(view.oldCard.subTitleView.getText().toString().startsWith("Valid until:2026-01-1"));

        // A reply that failed changes nothing.
        ProtocolData.Response_1204 failed = reply();
        failed.resultState = 10001;
        failed.newCardInfo = offer.newCardInfo;
        view.presenter.handleResponse(failed);
        assertEquals(View.VISIBLE, view.oldCard.view.getVisibility());
    }

    private static ProtocolData.Response_1204 reply() {
        ProtocolData.Response_1204 reply = new ProtocolData.Response_1204();
        reply.resultState = 10000;
        return reply;
    }
}
