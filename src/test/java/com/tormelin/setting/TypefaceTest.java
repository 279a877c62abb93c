/*
 * Robolectric tests of font choosing and buying, on the typeface screen and in the reader's font
 * picker, against the local book server. setUp leaves no stored session and a font directory that
 * holds only Mine.ttf. The list then has five items: the system default, Mine, and three server
 * fonts. Choosing an installed font saves its name for day and night mode. An unbought font asks
 * for an account when there is no session, and asks for payment when logIn has made one.
 */
package com.tormelin.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.mainutil.SessionUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.fontpicker.FontPickerPopup;


@RunWith(RobolectricTestRunner.class)
public class TypefaceTest {
    /**
     * A per-class counter, so this class's clock jumps also grow with each test.
     */
    private static final AtomicLong minutes = new AtomicLong();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Server.start();
        NetWriter.setSessionID("fonts-" + System.nanoTime());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes.incrementAndGet() * 10));
        // The session is cleared here but only refreshed by logIn, so tests that skip logIn run
        // with no session at all.
        SessionManage.save(null);
        File dir = LocalFonts.getFontDir();
        dir.mkdirs();
        // The directory is emptied so that fonts downloaded by earlier tests do not appear in the
        // list.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // A 16-byte file is enough for it to be listed as the local font Mine, named after the
        // file without its extension.
        Files.write(new File(dir, "Mine.ttf").toPath(), new byte[16]);
    }

    private void logIn() {
        SessionUtils.refreshLoginState();
        Run.until(() -> SessionManage.sessionInfo != null, 5000);
    }

    /** The typeface screen as the reading settings open it, once its list came. */
    private TypefaceActivity openTypefaces() {
        // The screen is reached through the reading settings, whose font row starts it for a
        // result, and it is built from that intent so it can set a result code.
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.font_group).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        TypefaceActivity screen = Robolectric.buildActivity(TypefaceActivity.class, intent).setup().get();
        // Five items are the system default, Mine and the three fonts from the server; fewer means
        // the server's list has not arrived yet.
        Run.until(() -> screen.adapter != null && screen.adapter.getItemCount() == 5, 5000);
        return screen;
    }

    /**
     * Rows are bound only after a layout pass on the looper, so the test waits until the row at
     * this position exists before clicking it.
     */
    private static void click(RecyclerView list, int position) {
        Run.until(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> names(List<ProtocolData.FontInfo> fonts) {
        return fonts.stream().map(f -> f.fontName).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void typefacesListDefaultLocalAndServerFontsAndSelectAnInstalledOne() {
        TypefaceActivity screen = openTypefaces();
        assertEquals(List.of(app.getString(R.string.font_system_select), "Mine", "Lantern Serif", "Harbor Sans", "Quill Kai"),
                names(screen.adapter.getItems()));
        // The local font has price -1, and the first server font starts out not bought.
        assertEquals(-1, screen.adapter.getItems().get(1).price);
        assertFalse(screen.adapter.getItems().get(2).hasBuy);

        // Choosing Mine stores it under both mode keys of the font store, makes it FontManager's
        // current font and sets RESULT_OK for the settings screen.
        click(screen.binding.recyclerView, 1);
        assertEquals("Mine", KVFactory.getByName("font").getString("fontStyleDayMode", null));
        assertEquals("Mine", KVFactory.getByName("font").getString("fontStyleNightMode", null));
        assertEquals("Mine", FontManager.getInstance().getFontName());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anUnboughtFontNeedsAnAccount() {
        TypefaceActivity screen = openTypefaces();
        // With no session, clicking the unbought Lantern Serif opens account switching with a
        // plain launch and downloads nothing.
        click(screen.binding.recyclerView, 2);
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(LocalFonts.getFontDir(), "Lantern Serif.ttf").exists());
    }

    @Test
    public void buyingAFontSpendsCoinsAndDownloadsIt() throws Exception {
        logIn();
        TypefaceActivity screen = openTypefaces();
        click(screen.binding.recyclerView, 2);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a session, the same click asks for payment and states the price of 20 coins.
        assertNotNull(com.tormelin.zone.StoreViews.find(pay.getWindow().getDecorView(), "This font costs 20 coins. Buy it now?"));
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File font = new File(LocalFonts.getFontDir(), "Lantern Serif.ttf");
        // The download ends after the purchase, so the test waits for the file and then for the
        // screen to stop waiting.
        Run.until(font::exists, 5000);
        Run.until(() -> !screen.isWaiting(), 5000);
        assertTrue(screen.adapter.getItems().get(2).hasBuy);
        // Checks the first four bytes of the downloaded file, so an empty or wrong file fails even
        // though it exists.
        assertArrayEquals(new byte[]{0, 1, 0, 0}, java.util.Arrays.copyOf(Files.readAllBytes(font.toPath()), 4));

        SessionUtils.refreshLoginState();
        // The balance is fetched again: money plus gift coins must come to 20 after the purchase.
        Run.until(() -> SessionManage.sessionInfo.money + SessionManage.sessionInfo.giftCoins == 20, 5000);
    }

    @Test
    public void withoutEnoughCoinsTheServerSellsNothing() {
        logIn();
        TypefaceActivity screen = openTypefaces();
        ProtocolData.FontInfo harbor = screen.adapter.getItems().get(3);
        click(screen.binding.recyclerView, 3);
        // For Harbor Sans the click shows no payment dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // buyFont is called directly with the row at position 3, so the server itself must refuse
        // the purchase with the not-enough-coins toast.
        screen.buyFont((SettingFontPayAdapter.FontPayViewHolder) screen.binding.recyclerView.findViewHolderForAdapterPosition(3), harbor.fontId, 3);
        Run.until(() -> "not enough coins".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        // After the refusal the font stays unbought and no file is written.
        assertFalse(harbor.hasBuy);
        assertFalse(new File(LocalFonts.getFontDir(), "Harbor Sans.ttf").exists());
    }

    @Test
    public void fontPickerSelectsDownloadsAndAsksForAnAccount() {
        // A plain activity stands in for the reader that hosts the popup, and launches from the
        // popup are read from its shadow.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        FontPickerPopup picker = new FontPickerPopup(reader);
        boolean[] changed = {false};
        // The array lets the lambda record that the listener fired.
        picker.setListener(() -> changed[0] = true);
        picker.show();
        RecyclerView list = picker.getViewHolder().fontList;
        Run.until(() -> picker.adapter.getItemCount() == 5, 5000);

        click(list, 0);
        assertTrue(changed[0]);
        // Choosing position 0 saves the system default's label as the night-mode font.
        assertEquals(app.getString(R.string.font_system_select), app.getSharedPreferences("font", 0).getString("fontStyleNightMode", null));

        // Position 2, an unbought font, needs an account, and with no session the reader opens
        // account switching.
        click(list, 2);
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // Position 4, Quill Kai, downloads without an account, so no launch is pending afterwards.
        click(list, 4);
        Run.until(() -> new File(LocalFonts.getFontDir(), "Quill Kai.ttf").exists(), 5000);
        assertNull(shadowOf(reader).getNextStartedActivity());
    }
}
