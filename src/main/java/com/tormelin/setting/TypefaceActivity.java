/*
 * Screen for picking the reading font from a three-column grid. onCreate starts async inflation,
 * builds the built-in system entry and reverts a saved font name that LocalFonts.isSystemFont
 * rejects; onContentCreate wires the adapter and asks the server (request code 20008) for fonts.
 * The reply is merged with downloaded fonts, or on error only local fonts are shown, and
 * setFontList highlights the entry matching FontManager's current font. A tile click selects a
 * local font, leads an unbought one to the pay dialog, login or recharge, or downloads a bought
 * one; a purchase (code 20007) is followed by a background download and reselection. Network and
 * download callbacks hold the activity weakly and stop if it is destroyed.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import cjkconvert.CjkConverter;
import filepath.PathUtils;

import com.tormelin.ActivityType;
import com.tormelin.ApplicationInit;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import androidx.appcompat.app.AlertDialog;
import com.tormelin.databinding.LayoutFontTypeBinding;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.storage.KVFactory;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@com.tormelin.analytics.PageId(
    pageId = "100485"
)
public class TypefaceActivity extends BaseActivity {
    public LayoutFontTypeBinding binding;
    @Nullable
    public SettingFontPayAdapter adapter = null;
    /**
     * Built by initDefaultFont in onCreate; onFontClicked recognizes it by reference, and list
     * builders put it first only when it is non-null.
     */
    public ProtocolData.FontInfo defaultFont; // 系统字体
    /**
     * Appended as the last entry by refreshFontList and onFontInfoLoaded whenever it is non-null.
     */
    public ProtocolData.FontInfo localFont;

    /**
     * The system entry has fontId 0, is marked bought, has price -3 and an empty download URL.
     * Only its identity matters for clicks.
     */
    private void initDefaultFont() {
        defaultFont = new ProtocolData.FontInfo();
        defaultFont.fontId = 0;
        defaultFont.fontImg = "first";
        defaultFont.fontName = getResources().getString(R.string.font_system_select);
        defaultFont.hasBuy = true;
        defaultFont.price = -3;
        defaultFont.downloadUrl = "";
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.typeface;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1110 reloads through reloadFonts → loadFonts → requestFontList, which
        // fetches the server list again and rebuilds the grid.
        if (requestCode == 1110) {
            this.reloadFonts();
        }

    }

    @Override
    public void onContentCreate(@NonNull View contentView) {
        binding = LayoutFontTypeBinding.bind(contentView);
        binding.titleBar.setTitle(getString(R.string.font_style_new));
        // The click listener reads the view holder stored under the R.id.style_view_holder tag.
        // Views with any other tag are ignored for selection but still reported to click tracking.
        adapter = new SettingFontPayAdapter(this, 0);

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Object tag = v.getTag(R.id.style_view_holder);
                if (tag instanceof SettingFontPayAdapter.FontPayViewHolder) {
                    SettingFontPayAdapter.FontPayViewHolder holder = (SettingFontPayAdapter.FontPayViewHolder) tag;
                    callOnFontClicked(TypefaceActivity.this, holder);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Three columns, vertical, not reversed.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        binding.recyclerView.setAdapter(adapter);
        requestFontList();
    }

    private ArrayList<ProtocolData.FontInfo> getFontList() {
        return LocalFonts.getDownloadedFonts();
    }

    private void requestFontList() {
        // The callback keeps only a weak reference, so a pending request does not hold the
        // activity; each callback returns early once the activity is gone or destroyed.
        WeakReference<TypefaceActivity> activityRef = new WeakReference<>(this);
        HttpCallback<ProtocolData.GetFontInfoResponse> callback = new HttpCallback<ProtocolData.GetFontInfoResponse>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.GetFontInfoResponse response) {
                TypefaceActivity activity = activityRef.get();
                if (Utils.isDestroyed(activity)) {
                    return;
                }
                callOnFontInfoLoaded(activity, response);
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable e) {
                TypefaceActivity activity = activityRef.get();
                if (Utils.isDestroyed(activity)) {
                    return;
                }
                ToastUtil.showToast(R.string.sign_details_fail, Gravity.CENTER);
                // On failure the grid still fills, using only the system entry, downloaded fonts
                // and localFont.
                callOnFontListError(activity);
            }
        };

        HttpHelper.Builder<ProtocolData.GetFontInfoResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.GetFontInfoResponse.class;
        // The font list request sends an empty NetWriter under request code 20008.
        builder.requestCode = 20008;
        builder.setNetWriter(new NetWriter());
        builder.callback = callback;

        builder.request();
    }

    public static void callOnFontListError(TypefaceActivity activity) {
        activity.refreshFontList();
    }

    public static void callOnFontInfoLoaded(TypefaceActivity activity, ProtocolData.GetFontInfoResponse response) {
        activity.onFontInfoLoaded(response);
    }

    /**
     * Each server font is compared with each downloaded font, by exact name or after CjkConverter
     * conversion. A match marks the server entry bought with price -1 and drops the local copy.
     * Remaining local fonts get image "local" and price -1 and are placed before the server fonts.
     * For example, server [A, B] and local [B', C], where B' converts to B, give [C, A, B] with B
     * bought. serverFonts is changed in place, and a null server list yields an empty list.
     */
    private ArrayList<ProtocolData.FontInfo> mergeFontLists(ArrayList<ProtocolData.FontInfo> serverFonts) {
        // 本地字体
        ArrayList<ProtocolData.FontInfo> localFonts = getFontList();
        ArrayList<ProtocolData.FontInfo> sameFonts = new ArrayList<>(); // 重复字体
        ArrayList<ProtocolData.FontInfo> mergedFontLists = new ArrayList<>();
        if (serverFonts == null) return mergedFontLists;

        // 遍历搜索在服务器和本地重复的字体
        for (int msize = 0; msize < serverFonts.size(); msize++) {
            for (int nsize = 0; nsize < localFonts.size(); nsize++) {
                // 用CjkConverter统一CJK变体后再比较字体名
                if (localFonts.get(nsize).fontName.equals(serverFonts.get(msize).fontName) || CjkConverter.getInstance().convert(localFonts.get(nsize).fontName)
                        .equals(CjkConverter.getInstance().convert(serverFonts.get(msize).fontName))) {
                    sameFonts.add(localFonts.get(nsize));
                    serverFonts.get(msize).hasBuy = true;
                    serverFonts.get(msize).price = -1;
                }
            }
        }
        localFonts.removeAll(sameFonts);
        if (localFonts.size() > 0) {
            for (int i = 0; i < localFonts.size(); i++) {
                localFonts.get(i).hasBuy = true;
                localFonts.get(i).fontImg = "local";
                localFonts.get(i).price = -1;
            }
        }

        mergedFontLists.addAll(localFonts);
        mergedFontLists.addAll(serverFonts);

        return mergedFontLists;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initDefaultFont runs here, so defaultFont exists before any list reply arrives.
        // refreshFontList builds nothing, and onFontInfoLoaded adds no system entry, while it is
        // null.
        inflateAsync(R.layout.layout_font_type, null);
        initDefaultFont();
        resetUnavailableFont(); // 重置无用字体
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key, back included, unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalFonts.refresh();
    }

    public static void callOnFontClicked(TypefaceActivity activity, SettingFontPayAdapter.FontPayViewHolder holder) {
        activity.onFontClicked(holder);
    }

    /**
     * The system entry is handled first: the default name is saved and applied, and grid position
     * 0 is selected. For other fonts, LocalFonts.isSystemFont decides the path. A rejected,
     * unbought font needs a login and enough money plus gift coins; for example, 30 money and 20
     * gift coins cover a price of 50 and open the pay dialog. Less than the price goes to
     * recharge, and no login opens SwitchAccountActivity. A rejected but bought font is
     * downloaded, and an accepted font is saved, applied and selected.
     */
    public final void onFontClicked(SettingFontPayAdapter.FontPayViewHolder holder) {
        if (holder == null) {
            return;
        }
        ProtocolData.FontInfo fontInfo = holder.getData();
        if (fontInfo == null) {
            return;
        }
        int price = fontInfo.price;
        int pos = holder.getLayoutPosition();
        this.adapter.getItemCount();
        List<ProtocolData.FontInfo> fontList = this.adapter.getItems();
        boolean buyed = fontInfo.hasBuy;
        if (fontInfo == defaultFont) {
            saveFontStyle(ResourceUtils.getString(R.string.string_defaule), true);
            FontManager.getInstance().setFontName(ResourceUtils.getString(R.string.string_defaule));
            adapter.setSelectPosition(0);
            adapter.notifyDataSetChanged();
            return;
        }

        // The name check reads the adapter's list at the holder's layout position, while the other
        // branches use the holder's own FontInfo.
        if (!LocalFonts.isSystemFont(fontList.get(pos).fontName)) {
            if (!buyed) {
                if (SessionManage.isLoggedIn()) {
                    int assets = SessionManage.sessionInfo.giftCoins;
                    if (SessionManage.sessionInfo.money + assets >= price) {
                        showPayDialog(holder, true, pos, price);
                    } else {
                        ActionDispatcher.forActivity(this).toRecharge();
                    }
                } else {
                    Intent intent = new Intent(this, SwitchAccountActivity.class);
                    startActivity(intent);
                }
            } else {
                downloadFont(holder.getData());
                // The tile's price becomes -5 and its price and buy views are hidden right away,
                // before the background download reports back.
                fontInfo.price = -5;
                holder.priceView.setVisibility(View.GONE);
                holder.buyView.setVisibility(View.GONE);

            }
        } else {
            saveFontStyle(fontInfo.fontName, true);
            FontManager.getInstance().setFontName(fontInfo.fontName);
            adapter.setSelectItem(fontInfo);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * 下载字体包
     */
    public final void downloadFont(final ProtocolData.FontInfo info) {
        if (info == null) {
            return;
        }
        showWaiting(0);

        WeakReference<Activity> activityRef = new WeakReference<>(this);
        com.tormelin.net.utils.ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                String filepath = ResourceUtils.getString(R.string.path_font) + File.separator;
                String url = info.downloadUrl;
                String file = filepath + Uri.parse(url).getLastPathSegment();
                // 规范化文件名
                String destFile = PathUtils.normalize(file);
                // 下载到临时目录
                boolean st = false;
                HttpHelper.Builder<String> builder = HttpHelper.instance.newBuilder();
                builder.responseClass = String.class;
                builder.url = url;
                builder.savePath = destFile;
                builder.isDownload = true;

                String response = builder.executeSync();
                // Success needs both a finished download and the file on disk. Anything else
                // reports failure.
                if (response != null) {
                    st = new File(destFile).exists();
                }
                final boolean state = st;
                // The result is posted back to the UI thread. A destroyed activity is skipped
                // there, so neither hideWaiting nor onFontDownloaded runs.
                FrameConst.runOnUiThread(activityRef.get(), new Runnable() {
                    @Override
                    public void run() {

                        TypefaceActivity activity = (TypefaceActivity) activityRef.get();
                        if (Utils.isDestroyed(activity)) {
                            return;
                        }

                        activity.hideWaiting();
                        callOnFontDownloaded(activity, state, info);

                    }
                });

            }
        });


    }

    /**
     * 购买字体包
     *
     * @param fontId 字体id
     */
    public final void buyFont(SettingFontPayAdapter.FontPayViewHolder holder, final int fontId, int pos) {
        if (holder == null) {
            return;
        }
        final ProtocolData.FontInfo fontInfo = holder.getData();

        NetWriter writer = new NetWriter();
        writer.append("FontId", fontId);
        showWaiting(0);

        WeakReference<TypefaceActivity> activityRef = new WeakReference<>(this);
        HttpCallback<ProtocolData.BuyFontResponse> callback = new HttpCallback<ProtocolData.BuyFontResponse>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.BuyFontResponse response) {
                TypefaceActivity activity = activityRef.get();
                if (Utils.isDestroyed(activity)) {
                    return;
                }

                activity.hideWaiting();
                callOnBuyFontResult(activity, fontInfo, response);

            }

            @Override
            public void onError(int errorCode, @Nullable Throwable e) {
                TypefaceActivity activity = activityRef.get();
                if (Utils.isDestroyed(activity)) {
                    return;
                }
                activity.hideWaiting();
            }
        };

        HttpHelper.Builder<ProtocolData.BuyFontResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BuyFontResponse.class;
        builder.setNetWriter(writer);
        builder.requestCode = 20007;
        builder.callback = callback;

        builder.request();

    }

    /**
     * A null response is ignored. resultState 10000 with a non-empty downloadUrl counts as a
     * purchase: the URL and hasBuy are stored on the FontInfo and the download starts at once.
     * 10000 with an empty URL shows the failure toast, and any other state shows the server's
     * errMsg.
     */
    public final void onBuyFontResult(ProtocolData.FontInfo info, ProtocolData.BuyFontResponse response) {
        if (response == null) {
            return;
        }
        if (response.resultState == 10000) {
            if (!TextUtils.isEmpty(response.downloadUrl)) {
                ToastUtil.showToast(ResourceUtils.getString(R.string.font_pay_success), Gravity.CENTER, 0);
                info.downloadUrl = response.downloadUrl;
                info.hasBuy = true;
                downloadFont(info);

            } else {
                ToastUtil.showToast(ResourceUtils.getString(R.string.font_pay_fail), Gravity.CENTER, 0);
            }
        } else {
            ToastUtil.showToast(response.errMsg);
        }

    }

    public static void callBuyFont(TypefaceActivity activity, SettingFontPayAdapter.FontPayViewHolder holder, int fontId, int pos) {
        activity.buyFont(holder, fontId, pos);
    }

    public static void callOnBuyFontResult(TypefaceActivity activity, ProtocolData.FontInfo info, ProtocolData.BuyFontResponse response) {
        activity.onBuyFontResult(info, response);
    }

    public static void callOnFontDownloaded(TypefaceActivity activity, boolean state, ProtocolData.FontInfo info) {
        activity.onFontDownloaded(state, info);

    }

    /**
     * After a successful download the font is marked downloaded and selected in the grid, but the
     * saved font name and FontManager are left unchanged. Without an adapter the whole list is
     * requested again instead. A failed download only shows the failure toast.
     */
    public final void onFontDownloaded(boolean state, ProtocolData.FontInfo info) {
        String msg;

        if (state) {
            msg = ApplicationInit.appContext.getString(R.string.hite_download_typeface, localeutil.LocaleHelper.getDisplayName(info.fontName));
            if (adapter == null) {
                requestFontList();
            } else {
                info.hasDownload = true;
                adapter.setSelectItem(info);
                adapter.notifyDataSetChanged();
            }

        } else {
            msg = ApplicationInit.appContext.getString(R.string.download_fail);
        }
        ToastUtil.showToast(msg);
    }

    /**
     * Builds the list used when the server list fails: the system entry, then every downloaded
     * font marked bought with image "local" and price -1, then localFont if set. Nothing is built
     * while defaultFont is null.
     */
    public final void refreshFontList() {
        if (this.defaultFont != null) {
            ArrayList<ProtocolData.FontInfo> localFonts = this.getFontList();
            ArrayList<ProtocolData.FontInfo> newLists = new ArrayList();
            newLists.add(this.defaultFont);
            if (!localFonts.isEmpty()) {

                for (int i = 0; i < localFonts.size(); ++i) {
                    localFonts.get(i).hasBuy = true;
                    localFonts.get(i).fontImg = "local";
                    localFonts.get(i).price = -1;
                    newLists.add(localFonts.get(i));
                }
            }
            if (this.localFont != null) {
                newLists.add(this.localFont);
            }
            this.setFontList(newLists);
        }
    }

    /**
     * A null response or null fonts list leaves the grid unchanged. mergedFonts and response.fonts
     * are the same list, so the system entry goes in at index 0 and localFont at the end.
     * localFont is added only when defaultFont is also set.
     */
    public final void onFontInfoLoaded(ProtocolData.GetFontInfoResponse response) {
        if (response != null) {
            if (response.fonts != null) {
                ArrayList<ProtocolData.FontInfo> serverFonts = response.fonts;
                ArrayList<ProtocolData.FontInfo> mergedFonts = this.mergeFontLists(serverFonts);
                response.fonts = mergedFonts;
                if (this.defaultFont != null) {
                    mergedFonts.add(0, this.defaultFont);
                    if (this.localFont != null) {
                        response.fonts.add(response.fonts.size(), this.localFont);
                    }
                }

                this.setFontList(response.fonts);
            }
        }
    }

    /**
     * An exact name match is tried first. Otherwise both names go through CjkConverter and are
     * compared ignoring case, so a saved name in another CJK script variant still matches.
     */
    public final boolean isCurrentFont(ProtocolData.FontInfo fontInfo) {
        boolean isCurrent = FontManager.getInstance().getFontName().equals(fontInfo.fontName);
        if (isCurrent) {
            return true;
        } else {
            return CjkConverter.getInstance().convert(FontManager.getInstance().getFontName()).equalsIgnoreCase(CjkConverter.getInstance().convert(fontInfo.fontName));
        }
    }

    public void reloadFonts() {
        loadFonts();
    }

    public void loadFonts() {
        requestFontList();
    }

    /**
     * The first entry matching the current font is selected. If none matches, index 0 is selected,
     * which is the system entry in lists built here. An empty list replaces the data but selects
     * nothing, and a null adapter makes this a no-op.
     */
    public final void setFontList(List<ProtocolData.FontInfo> fontLists) {
        if (this.adapter == null) {
            return;
        }

        this.adapter.setDataArray(fontLists);
        if (!fontLists.isEmpty()) {
            ProtocolData.FontInfo currentItem = null;

            for (int i = 0; i < fontLists.size(); ++i) {
                if (this.isCurrentFont(fontLists.get(i))) {
                    currentItem = fontLists.get(i);
                    break;
                }
            }

            if (currentItem == null) {
                currentItem = fontLists.get(0);
            }

            this.adapter.setSelectItem(currentItem);
        }
    }

    /**
     * The same font name is stored for day and night modes. RESULT_OK tells the caller
     * the font setting changed.
     */
    public void saveFontStyle(String name, boolean isSelected) {
        KVFactory.getByName("font").putString("fontStyleDayMode", name);
        KVFactory.getByName("font").putString("fontStyleNightMode", name);
        // The isSelected value is stored in FontManager.fontSelected; clicks pass true, while
        // resetUnavailableFont passes false.
        FontManager.getInstance().fontSelected = isSelected;
        this.setResult(RESULT_OK);
    }

    /**
     * With touch set, the message adds the has-money text and a confirm button; otherwise it adds
     * the no-money text and a recharge button. Either way the text starts with the need text
     * followed by the price, for example need-text + "50". The positive button checks money plus
     * gift coins again when pressed and then buys or goes to recharge. Only the dialog's text and
     * button label depend on touch.
     */
    public final void showPayDialog(SettingFontPayAdapter.FontPayViewHolder holder, boolean touch, int pos, final int price) {
        if (holder == null) {
            return;
        }
        ProtocolData.FontInfo fontInfo = holder.getData();
        if (fontInfo == null) {
            return;
        }
        String font_cost = ResourceUtils.getString(R.string.font_pay_dialog_need) + price;
        String btnTxt;
        String tradeInfo;
        if (touch) {
            tradeInfo = font_cost + ResourceUtils.getString(R.string.font_pay_dialog_hasmoney);
            btnTxt = ResourceUtils.getString(R.string.common_btn_confirm);

        } else {
            tradeInfo = font_cost + ResourceUtils.getString(R.string.font_pay_dialog_nomoney);
            btnTxt = ResourceUtils.getString(R.string.usergrade_recharge);
        }
        final int fontId = fontInfo.fontId;
        final int position = pos;
        AlertDialog.Builder tradDialog = new AlertDialog.Builder(this);
        tradDialog.setTitle(R.string.title_listen_dialog);
        TextView tv_layout = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        tv_layout.setTextColor(getResources().getColor(R.color.common_black));
        tv_layout.setTextSize(20);
        tv_layout.setPadding(10, 10, 10, 10);
        tv_layout.setText(tradeInfo);
        tv_layout.setScrollContainer(true);
        scrollView.addView(tv_layout);
        tradDialog.setView(scrollView);
        tradDialog.setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                int assets = SessionManage.sessionInfo.giftCoins;
                if (SessionManage.sessionInfo.money + assets >= price) {
                    callBuyFont(TypefaceActivity.this, holder, fontId, position);
                } else {
                    ActionDispatcher.forActivity(TypefaceActivity.this).toRecharge();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        tradDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        tradDialog.create().show();
    }

    /**
     * Runs from onCreate before any list loads. If LocalFonts.isSystemFont rejects FontManager's
     * current name, the default name is applied and saved for both day and night modes with
     * fontSelected false.
     */
    public final void resetUnavailableFont() {
        FontManager fontManager = FontManager.getInstance();
        if (!LocalFonts.isSystemFont(fontManager.getFontName())) {
            fontManager.setFontName(ResourceUtils.getString(R.string.string_defaule));
            saveFontStyle(ResourceUtils.getString(R.string.string_defaule), false);
        }
    }


}
