/*
 * Bottom popup that lists fonts the reader can apply, buy or download. The constructor builds the
 * default system entry and then requests the font list (request code 20008). Its callback merges
 * the server list with fonts already on disk, puts the default entry first and hands the result to
 * the adapter; on error it shows only the default and local fonts. A tap applies a font through
 * saveFontStyle, starts downloadFont for a bought font, or goes through login, balance and
 * pay-dialog checks into buyFont, which downloads after a successful purchase. FontInfo entries
 * are shared and edited in place: price -3 and -1 mark the system and locally owned entries, and
 * downloadProgress becomes 1, 0 or 100 as a download starts, fails or finishes, each followed by
 * an adapter refresh.
 */
package app.ui.fontpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.resources.ResourceUtils;

import com.tormelin.R;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.setting.SettingFontPayAdapter;
import com.tormelin.common.NightModeUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.Utils;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.FontManager;
import com.tormelin.utils.dialog.CommonDialog;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import download.DownloadUrlHelper;

import com.tormelin.setting.LocalFonts;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import filepath.PathUtils;

import storage.StorageUtils;


public class FontPickerPopup extends AbsPopupWindow<FontPickerPopup.FontListHolder> {
    /**
     * Created in the constructor before requestFontList, so the list callbacks find an adapter to
     * fill.
     */
    public SettingFontPayAdapter adapter;
    /**
     * Set by initDefaultFont; onPulled prepends it when non-null, and onError builds its fallback
     * list only when it is non-null.
     */
    public ProtocolData.FontInfo defaultFont;
    /**
     * Optional listener, told by saveFontStyle after a font is applied; may be null.
     */
    public FontChangeListener listener;
    /**
     * Shared callback for the font-list request sent by requestFontList; both paths end in
     * setFontList when they have data to show.
     */
    public HttpCallback<ProtocolData.GetFontInfoResponse> fontListCallback = new HttpCallback<ProtocolData.GetFontInfoResponse>(0) {
        // Fallback list: the default entry, then local downloaded fonts marked bought with price
        // -1 and no image.
        @Override
        public void onError(int code, @Nullable Throwable th) {
            ToastUtil.showToast(R.string.sign_details_fail, Gravity.CENTER);
            // Without the default entry no fallback list is set, and the toast is the only
            // feedback.
            if (FontPickerPopup.this.defaultFont != null) {
                // getPurchasedFonts returns LocalFonts' downloaded fonts, so the fallback still
                // offers every font already on disk; those entries are edited in place below.
                ArrayList<ProtocolData.FontInfo> purchasedFonts = FontPickerPopup.this.getPurchasedFonts();
                ArrayList<ProtocolData.FontInfo> fallbackFonts = new ArrayList<>();
                fallbackFonts.add(FontPickerPopup.this.defaultFont);
                if (purchasedFonts.size() > 0) {
                    for (int i = 0; i < purchasedFonts.size(); i++) {
                        purchasedFonts.get(i).hasBuy = true;
                        purchasedFonts.get(i).fontImg = "";
                        purchasedFonts.get(i).price = -1;
                        fallbackFonts.add(purchasedFonts.get(i));
                    }
                }
                FontPickerPopup.this.setFontList(fallbackFonts);
            }
        }

        @Override
        public void onPulled(@Nullable ProtocolData.GetFontInfoResponse getFontInfoResponse) {
            ArrayList<ProtocolData.FontInfo> serverFonts;
            // Assigning serverFonts inside the condition gives one early return for both a null
            // response and a null font list, which leaves the shown list as it was.
            if (getFontInfoResponse == null || (serverFonts = getFontInfoResponse.fonts) == null) {
                return;
            }
            // Example: server [A, B] with A and C on disk gives [C, A, B]; inserting the default
            // at index 0 then gives [default, C, A, B].
            ArrayList<ProtocolData.FontInfo> mergeFontLists = FontPickerPopup.this.mergeFontLists(serverFonts);
            // Storing the merged list back means the default entry inserted next also lands in
            // getFontInfoResponse.fonts, the list passed to setFontList.
            getFontInfoResponse.fonts = mergeFontLists;
            if (FontPickerPopup.this.defaultFont != null) {
                mergeFontLists.add(0, FontPickerPopup.this.defaultFont);
            }
            FontPickerPopup.this.setFontList(getFontInfoResponse.fonts);
        }
    };

    /**
     * Called by saveFontStyle after the chosen font name is stored and set on FontManager.
     */
    public interface FontChangeListener {
        void onFontChanged();
    }

    /**
     * Holds the close button and the font RecyclerView, looked up by id in bind.
     */
    public static class FontListHolder implements AbsPopupWindow.ViewHolder {
        public View closeButton;
        public RecyclerView fontList;

        public FontListHolder() {
        }

        @Override
        public void bind(View view) {
            this.fontList = view.findViewById(R.id.font_list);
            this.closeButton = view.findViewById(R.id.back_img);
        }
    }

    /**
     * Order matters: the adapter and default entry exist before requestFontList, whose callback
     * uses both, and getViewHolder() must already return a bound holder when the listeners below
     * are attached.
     */
    public FontPickerPopup(Context context) {
        super(context, null);
        this.adapter = new SettingFontPayAdapter(context, 0);
        // Fixed height of 310 dp, converted to pixels for the device density.
        setHeight(Utils.dpToPx(context, 310.0f));
        initDefaultFont();
        requestFontList();
        // Close only dismisses the popup; the tracking call after it records the click.
        getViewHolder().closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                FontPickerPopup.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        getViewHolder().fontList.setAdapter(this.adapter);
        this.adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Items carry their FontInfo as a view tag under style_click_wrap_data; a tap on a
                // view without one only reaches the tracking call.
                Object tag = view.getTag(R.id.style_click_wrap_data);
                if (tag instanceof ProtocolData.FontInfo) {
                    ProtocolData.FontInfo fontInfo = (ProtocolData.FontInfo) tag;
                    // System fonts and the default entry (price -3) are applied at once; any other
                    // font starts a download if bought, or the purchase path if not.
                    if (!LocalFonts.isSystemFont(fontInfo.fontName) && fontInfo.price != -3) {
                        if (fontInfo.hasBuy) {
                            FontPickerPopup.this.downloadFont(fontInfo);
                        } else if (SessionManage.isLoggedIn()) {
                            // Balance is money plus giftCoins; e.g. 50 money and 20 gift coins
                            // against a price of 80 gives 70 < 80, so the user goes to recharge,
                            // while a price of 60 opens the pay dialog.
                            int money = SessionManage.sessionInfo.giftCoins;
                            if (SessionManage.sessionInfo.money + money < fontInfo.price) {
                                ActionDispatcher.forActivity(AndroidCompatUtils.findActivity(context)).toRecharge();
                            } else {
                                FontPickerPopup.this.showPayDialog(true, fontInfo);
                            }
                        } else {
                            // Not logged in: opens SwitchAccountActivity instead of starting a
                            // purchase.
                            Intent intent = new Intent(context, SwitchAccountActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        FontPickerPopup.this.saveFontStyle(fontInfo);
                        // Refreshes the list after the choice is saved.
                        FontPickerPopup.this.adapter.notifyDataSetChanged();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Styles the content view for the night mode FontManager currently reports.
        NightModeUtils.applyNightMode(getContentView(), FontManager.getInstance().isNightMode());
    }

    /**
     * Starts a font download, called for bought fonts from a tap and from buyFont after a
     * purchase; a null or unbought entry does nothing.
     */
    public final void downloadFont(ProtocolData.FontInfo fontInfo) {
        if (fontInfo == null) {
            return;
        }
        // Progress 1 to 99 means a download is running, so repeat taps are ignored; 0 (none or
        // failed) and 100 (done) both let a new download start.
        if (fontInfo.downloadProgress <= 0 || fontInfo.downloadProgress >= 100) {
            if (fontInfo.hasBuy) {
                DownloadData downloadData = new DownloadData();
                downloadData.url = fontInfo.downloadUrl;
                // The file name comes from LocalFonts.getFontPath, and the id joins the font type
                // name with the font name, giving one id per font name.
                downloadData.fileName = LocalFonts.getFontPath(fontInfo.fontName);
                downloadData.type = DownloadUrlHelper.TYPE_FONT;
                downloadData.id = DownloadData.getTypeName(DownloadUrlHelper.TYPE_FONT) + "_" + fontInfo.fontName;
                String savePath = "";
                if (TextUtils.isEmpty("")) {
                    // savePath is the default download path with any occurrence of the
                    // full_book_path string removed.
                    savePath = downloadData.getDefaultPath();
                    if (savePath.contains(ResourceUtils.getString(R.string.full_book_path))) {
                        savePath = savePath.replaceAll(ResourceUtils.getString(R.string.full_book_path), "");
                    }
                }
                // An extension is looked up only when the font has a URL; otherwise savePath is
                // kept as it is.
                if (!TextUtils.isEmpty(fontInfo.downloadUrl)) {
                    String extension = DownloadUrlHelper.getExtension(fontInfo.downloadUrl, downloadData.type);
                    if (!TextUtils.isEmpty(extension)) {
                        // The extension is added when the name has no dot, when the last dot is
                        // in a directory part (e.g. "/a.b/font"), or when needsExtension asks for
                        // it.
                        int lastDot = savePath.lastIndexOf('.');
                        int lastSeparator = savePath.lastIndexOf(File.separator);
                        if (lastDot < 0 || lastDot < lastSeparator || (lastDot >= 0 && lastDot < savePath.length() && DownloadUrlHelper.needsExtension(savePath, extension))) {
                            savePath = savePath + extension;
                        }
                    }
                }
                downloadData.savePath = savePath;
                // Marked running before the request so the guard above ignores further taps, and
                // the list is refreshed to show the start.
                fontInfo.downloadProgress = 1;
                this.adapter.notifyDataSetChanged();
                // 20 MB
                String resolvedPath = StorageUtils.resolvePath(PathUtils.normalize(downloadData.savePath), 20971520L);
                HttpHelper.Builder<String> builder = HttpHelper.instance.newBuilder();
                builder.responseClass = String.class;
                builder.url = downloadData.url;
                builder.savePath = resolvedPath;
                builder.isDownload = true;
                // The callback updates downloadProgress on the shared FontInfo and refreshes the
                // list; onLoading ignores byte counts, so progress goes straight from 1 to 100.
                builder.callback = new HttpCallback<String>(0) {
                    @Override
                    public void onError(int code, @Nullable Throwable th) {
                        // Reset to 0 so the entry can be tapped again to retry.
                        fontInfo.downloadProgress = 0;
                        View button = FontPickerPopup.this.getViewHolder().closeButton;
                        if (button != null) {
                            // View.post runs the refresh on the UI thread, where RecyclerView
                            // adapter updates belong.
                            button.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (FontPickerPopup.this.adapter != null) {
                                        FontPickerPopup.this.adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoading(long current, long total) {
                    }

                    @Override
                    public void onPulled(@Nullable String savedPath) {
                        fontInfo.downloadProgress = 100;
                        if (FontPickerPopup.this.getViewHolder().closeButton != null) {
                            FontPickerPopup.this.getViewHolder().closeButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The holder, button and adapter are checked again inside the
                                    // runnable, since it runs some time after the post.
                                    if (FontPickerPopup.this.getViewHolder() == null || FontPickerPopup.this.getViewHolder().closeButton == null || FontPickerPopup.this.adapter == null) {
                                        return;
                                    }
                                    FontPickerPopup.this.adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                };
                builder.request();
                // The toast appears once the request is started, not when the download finishes.
                ToastUtil.showToast(R.string.low_version_font_loadtip);
            }
        }
    }

    /**
     * Sends purchase request 20007 with the font id; on success it stores the returned download
     * URL, marks the font bought and downloads it. Network errors are ignored.
     */
    public final void buyFont(final ProtocolData.FontInfo fontInfo) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("FontId", fontInfo.fontId);
        String url = netWriter.url(20007);
        HttpHelper.Builder<ProtocolData.BuyFontResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BuyFontResponse.class;
        builder.url = url;
        builder.requestCode = 20007;
        builder.callback = new HttpCallback<ProtocolData.BuyFontResponse>(0) {
            @Override
            public void onError(int code, @Nullable Throwable th) {
            }

            @Override
            public void onPulled(@Nullable ProtocolData.BuyFontResponse buyFontResponse) {
                // resultState 10000 means success; any other state shows the server's errMsg, and
                // a null response shows nothing.
                if (buyFontResponse == null || buyFontResponse.resultState != 10000) {
                    if (buyFontResponse != null) {
                        ToastUtil.showToast(buyFontResponse.errMsg);
                    }
                    return;
                }
                // A success without a download URL shows font_pay_fail and leaves the font
                // unchanged.
                if (!TextUtils.isEmpty(buyFontResponse.downloadUrl)) {
                    // 17 is the value of Gravity.CENTER, so the toast is centered.
                    ToastUtil.showToast(FontPickerPopup.this.mContext.getString(R.string.font_pay_success), 17, 0);
                    ProtocolData.FontInfo fontInfo2 = fontInfo;
                    fontInfo2.downloadUrl = buyFontResponse.downloadUrl;
                    fontInfo2.hasBuy = true;
                    FontPickerPopup.this.downloadFont(fontInfo2);
                    return;
                }
                ToastUtil.showToast(FontPickerPopup.this.mContext.getString(R.string.font_pay_fail), 17, 0);
            }
        };
        builder.request();
    }

    /**
     * Called only by the list error path.
     */
    public final ArrayList<ProtocolData.FontInfo> getPurchasedFonts() {
        return LocalFonts.getDownloadedFonts();
    }

    /**
     * Builds the first list entry: id 0, the localized system-font label as name, already bought
     * and with an empty URL, so a tap applies it instead of buying or downloading.
     */
    public final void initDefaultFont() {
        ProtocolData.FontInfo fontInfo = new ProtocolData.FontInfo();
        this.defaultFont = fontInfo;
        fontInfo.fontId = 0;
        fontInfo.fontName = ResourceUtils.getString(R.string.font_system_select);
        fontInfo.hasBuy = true;
        // -3 marks the built-in system font entry
        fontInfo.price = -3;
        fontInfo.downloadUrl = "";
    }

    /**
     * Requests the font list with request code 20008 and no extra parameters; results go to
     * fontListCallback.
     */
    public final void requestFontList() {
        String url = new NetWriter().url(20008);
        HttpHelper.Builder<ProtocolData.GetFontInfoResponse> builder = HttpHelper.instance.newBuilder();
        // useCache is set, so a cached response may reach fontListCallback.
        builder.useCache = true;
        builder.requestCode = 20008;
        builder.url = url;
        builder.responseClass = ProtocolData.GetFontInfoResponse.class;
        builder.callback = this.fontListCallback;
        builder.request();
    }

    /**
     * A local and a server entry match on equal fontName or equal font path; each match marks the
     * server entry bought at price -1, copies the local showName and drops the local entry.
     * Unmatched local fonts become bought, imageless, price -1 entries placed before the server
     * list, whose order is kept. The argument and the LocalFonts list are edited in place; null
     * input gives an empty list.
     */
    public final ArrayList<ProtocolData.FontInfo> mergeFontLists(ArrayList<ProtocolData.FontInfo> arrayList) {
        ArrayList<ProtocolData.FontInfo> localFonts = LocalFonts.getDownloadedFonts();
        ArrayList arrayList2 = new ArrayList();
        ArrayList<ProtocolData.FontInfo> arrayList3 = new ArrayList<>();
        if (arrayList == null) {
            return arrayList3;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            for (int j = 0; j < localFonts.size(); j++) {
                // If one server font matches several local fonts, all of them are dropped and the
                // last match's showName is kept.
                if (localFonts.get(j).fontName.equals(arrayList.get(i).fontName) || LocalFonts.getFontPath(localFonts.get(j).fontName).equals(LocalFonts.getFontPath(arrayList.get(i).fontName))) {
                    arrayList2.add(localFonts.get(j));
                    arrayList.get(i).hasBuy = true;
                    arrayList.get(i).price = -1;
                    arrayList.get(i).showName = localFonts.get(j).showName;
                }
            }
        }
        localFonts.removeAll(arrayList2);
        if (localFonts.size() > 0) {
            for (int k = 0; k < localFonts.size(); k++) {
                localFonts.get(k).hasBuy = true;
                localFonts.get(k).fontImg = "";
                localFonts.get(k).price = -1;
            }
        }
        arrayList3.addAll(localFonts);
        arrayList3.addAll(arrayList);
        return arrayList3;
    }

    /**
     * Stores one name for both day and night keys in the private "font" preferences, using
     * showName when non-empty and fontName otherwise; commit writes synchronously before
     * FontManager is updated and the listener is told.
     */
    public final void saveFontStyle(ProtocolData.FontInfo fontInfo) {
        SharedPreferences.Editor edit = this.mContext.getSharedPreferences("font", Context.MODE_PRIVATE).edit();
        String fontName = !TextUtils.isEmpty(fontInfo.showName) ? fontInfo.showName : fontInfo.fontName;
        edit.putString("fontStyleDayMode", fontName);
        edit.putString("fontStyleNightMode", fontName);
        edit.commit();
        FontManager.getInstance().setFontName(fontName);
        FontManager.getInstance().fontChanged = true;
        FontChangeListener fontChangeListener = this.listener;
        if (fontChangeListener != null) {
            fontChangeListener.onFontChanged();
        }
    }

    /**
     * An entry whose fontName equals default_font_real_file_name, ignoring case, gets the default
     * thumbnail drawable as its local icon; the list, null included, is then passed to the
     * adapter.
     */
    public void setFontList(ArrayList<ProtocolData.FontInfo> arrayList) {
        if (arrayList != null) {
            Iterator<ProtocolData.FontInfo> it = arrayList.iterator();
            while (it.hasNext()) {
                ProtocolData.FontInfo fontInfo = it.next();
                String fontName = fontInfo.fontName;
                if (ResourceUtils.getString(R.string.default_font_real_file_name).equalsIgnoreCase(fontName)) {
                    fontInfo.localIconName = ResourceUtils.getIdentifier(ResourceUtils.getString(R.string.default_font_thumbnail_name), "drawable");
                }
            }
        }
        this.adapter.setDataArray(arrayList);
    }

    public void setListener(FontChangeListener fontChangeListener) {
        this.listener = fontChangeListener;
    }

    /**
     * Asks the user to confirm a purchase; the cancel button (doButton1) does nothing.
     */
    public final void showPayDialog(boolean hasMoney, final ProtocolData.FontInfo fontInfo) {
        // Message is the "need" text followed by the raw price, then the has-money or no-money
        // text chosen by hasMoney, which also picks the confirm or recharge button.
        String message = this.mContext.getString(R.string.font_pay_dialog_need) + fontInfo.price;
        String moneyText = hasMoney ? "" + this.mContext.getString(R.string.font_pay_dialog_hasmoney) : "" + this.mContext.getString(R.string.font_pay_dialog_nomoney);
        CommonDialog confirmDialog = new CommonDialog(this.mContext, ResourceUtils.getString(R.string.title_listen_dialog), message + moneyText, ResourceUtils.getString(R.string.cancel), hasMoney ? this.mContext.getString(R.string.common_btn_confirm) : this.mContext.getString(R.string.usergrade_recharge));
        confirmDialog.buttonListener = new CommonDialog.ButtonListener() {
            @Override
            public void doButton1() {
            }

            @Override
            public void doButton2() {
                // The balance is checked again when confirm is pressed, so a shortfall at that
                // moment goes to recharge instead of buyFont.
                int money = SessionManage.sessionInfo.giftCoins;
                int total = SessionManage.sessionInfo.money + money;
                ProtocolData.FontInfo fontInfo2 = fontInfo;
                if (total < fontInfo2.price) {
                    ActionDispatcher.forActivity(AndroidCompatUtils.findActivity(FontPickerPopup.this.mContext)).toRecharge();
                } else {
                    FontPickerPopup.this.buyFont(fontInfo2);
                }
            }
        };
        confirmDialog.show();
    }

    @Override
    public View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.font_type_choice_layout, null);
    }

    @Override
    public FontListHolder createViewHolder() {
        return new FontListHolder();
    }

    @Override
    public int getAlpha() {
        return 0;
    }

    /** Shows the picker at the bottom of the reader's window. */
    @Override
    public void show() {
        showAtLocation(AndroidCompatUtils.findActivity(mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
