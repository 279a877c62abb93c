/*
 * Checks that the interest-tag view model loads tags from the test server and saves a selection so
 * it survives a reload. After tags 0 and 2 are saved, a fresh load must report exactly those two
 * as checked. The helper load clears the tags live data, asks for page 0 and waits for a non-null
 * value. That way each call sees a new reply. The session id is set before every test so each
 * request carries one.
 */
package com.tormelin.interesttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.InterestTagsVo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterestTagViewModelTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        NetWriter.setSessionID("interest-tags");
    }

    /**
     * Clearing the value first matters: without it, the wait in the second load would pass at once
     * on the old, unchecked list.
     */
    private static List<InterestTagsVo> load(InterestTagViewModel viewModel) {
        viewModel.getInterestTagsLiveData().setValue(null);
        viewModel.loadData(0);
        Run.until(() -> viewModel.getInterestTagsLiveData().getValue() != null, 10000);
        return viewModel.getInterestTagsLiveData().getValue().tags;
    }

    @Test
    public void loadsTagsAndSavesTheChosenIds() {
        InterestTagViewModel viewModel = new InterestTagViewModel(RuntimeEnvironment.getApplication());
        List<InterestTagsVo> tags = load(viewModel);
        assertEquals(4, tags.size());
        assertFalse(tags.get(0).isChecked);

        viewModel.saveData(Arrays.asList(tags.get(0), tags.get(2)));
        // The result and the end of loading are posted one after the other.
        Run.until(() -> viewModel.getSaveResultLiveData().getValue() != null && !viewModel.getLoading().getValue(), 10000);
        // 10000 is the result code that the other tests here treat as success.
        assertEquals(10000, viewModel.getSaveResultLiveData().getValue().resultState);

        List<InterestTagsVo> saved = load(viewModel);
        assertTrue(saved.get(0).isChecked);
        assertFalse(saved.get(1).isChecked);
        assertTrue(saved.get(2).isChecked);
    }
}
