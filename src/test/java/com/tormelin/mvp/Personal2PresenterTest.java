package com.tormelin.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tormelin.mvp.personal2.Personal2;
import com.tormelin.mvp.personal2.Personal2Presenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal centre's presenter (its screen is not in the app yet: a recording view stands in). */
@RunWith(RobolectricTestRunner.class)
public class Personal2PresenterTest {
    private ProtocolData.Response_1204 result;
    private final ProtocolData.Response_1204_Banners[] banner = new ProtocolData.Response_1204_Banners[1];

    private final Personal2.Viewer view = new Personal2.Viewer() {
        public void showResult(ProtocolData.Response_1204 data) {
            result = data;
        }

        public void showBanners(ProtocolData.Response_1204_Banners data) {
            banner[0] = data;
        }

        public void executeNdAction(String ndAction) {
        }

        public void showWaiting() {
        }

        public void hideWaiting() {
        }
    };

    @Test
    public void loads1204AndShowsTheBannerAndTheVipCard() throws Exception {
        Server.start();
        Personal2Presenter presenter = new Personal2Presenter(view);
        presenter.loadBanners();
        assertNull(banner[0]);

        presenter.requestData();
        Run.until(() -> result != null, 5000);
        // A user who is no VIP is offered the join card.
        assertEquals("Become a VIP", result.cardInfo.title);
        presenter.loadBanners();
        assertEquals("ndaction:readbook(bookId=1001)", banner[0].href);
    }
}
