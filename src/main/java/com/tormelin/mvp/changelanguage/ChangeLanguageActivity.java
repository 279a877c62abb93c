/*
 * Screen that lists the available languages, preselects the one in use and switches the app
 * language when the user confirms another one. onCreate sets the layout, builds the confirm button
 * and the list adapter, then asks the presenter to load the list, which arrives in onLanguageList.
 * Tapping a row moves the selection and refreshes the button's alpha. Tapping confirm hands the
 * chosen id to LanguageSwitcher; on success the id is stored, cached reader text is cleared and
 * the frame is refreshed. onResourceChange ends the flow by hiding the spinner, showing a success
 * toast and going to the bookshelf.
 */
package com.tormelin.mvp.changelanguage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.bookread.text.TextReaderHelper;
import com.tormelin.changdulib.Constants;
import com.tormelin.common.NavigationHelper;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.frame.FrameHelper;
import com.tormelin.net.utils.NetUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.changelanguage.adapter.ChangeLanguageAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.resources.LanguageSwitcher;
import com.tormelin.storage.KVFactory;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 切换语言
 */
public class ChangeLanguageActivity extends BaseMvpActivity<ChangeLanguageContract.Presenter> implements ChangeLanguageContract.View {
    private TextView sureButton;
    private RecyclerView languageList;
    private ChangeLanguageAdapter adapter;


    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ChangeLanguageActivity.class);
        context.startActivity(intent);
    }

    /**
     * enabled变更
     */
    private void updateSureButton() {
        // Only the first selected item counts. The button is dimmed to 0.5 alpha when that item
        // equals the current language id and restored to 1 otherwise. With no adapter or an empty
        // selection, the alpha stays as it was.
        if (adapter != null) {
            List<ProtocolData.LangInfo> list = adapter.getSelectItems();
            if (list != null && !(list.isEmpty())) {
                ProtocolData.LangInfo langInfo = list.get(0);
                sureButton.setAlpha(langInfo.langId == ApplicationInit.languageId ? 0.5f : 1f);
            }
        }
    }

    private void initView() {

        sureButton = (TextView) find(R.id.sure);
        ViewHelper.applyRoundStyle(sureButton, true, com.tormelin.frame.Utils.dpToPx(this, 22));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                List<ProtocolData.LangInfo> list = adapter.getSelectItems();
                // Each early exit still reports the click to the tracking helper before returning,
                // so every tap is tracked.
                if (list == null || list.isEmpty()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (ApplicationInit.languageId == list.get(0).langId) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;//跟最后一次选中语言相同，无需处理
                }
                // The switch needs the network; without it only a toast is shown and no spinner
                // starts.
                if (!NetUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(R.string.common_message_netConnectFail);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AnalyticsManager.getInstance().logEvent("40130100", list.get(0).langName);
                // On success onResult does not hide this spinner; only the failure branch or
                // onResourceChange hides it.
                showWaiting(0, 0L);

                LanguageSwitcher.switchLanguage(v.getContext(), new LanguageSwitcher.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(boolean success, boolean isTheSameLanguage) {
                        // The choice is persisted when the switch succeeds or the language is
                        // already current. Otherwise nothing is stored and the spinner goes.
                        if (success || isTheSameLanguage) {
                            // Order: the id is persisted, mirrored in ApplicationInit.languageId
                            // so later comparisons on this screen see it, the change time is
                            // recorded, cached reader text is cleared and the frame is refreshed.
                            KVFactory.getDefault().putInt(Constants.LANGUAGE_KEY, list.get(0).langId);
                            ApplicationInit.languageId = list.get(0).langId;
                            KVFactory.getDefault().putLong("LAST_LANGUAGE_CHANGE_TIME", System.currentTimeMillis());
                            TextReaderHelper.clearCache();
                            FrameHelper.refreshFrame();
                        } else {
                            hideWaiting();
                            ToastUtil.showToast(R.string.common_message_netConnectFail);
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                }, list.get(0).langId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        adapter = new ChangeLanguageAdapter(this);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rows carry their LangInfo as a view tag; a click on a view without one changes
                // nothing but is still tracked.
                Object object = v.getTag(R.id.style_click_wrap_data);
                if (object instanceof ProtocolData.LangInfo) {
                    ProtocolData.LangInfo item = (ProtocolData.LangInfo) object;
                    adapter.setSelectItem(item);
                    // The whole list is rebound so every row's state reflects the new selection.
                    adapter.notifyDataSetChanged();
                    updateSureButton();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        languageList = (RecyclerView) find(R.id.language_list);
        languageList.setAdapter(adapter);
    }

    @Override
    public void onLanguageList(ProtocolData.Response_1301 protocolData) {
        // Preselects the current language. If none matches, nothing is selected and
        // updateSureButton leaves the alpha unchanged.
        adapter.setDataArray(protocolData.langInfoList);
        if (protocolData.langInfoList != null) {
            for (ProtocolData.LangInfo langInfo : protocolData.langInfoList) {
                if (langInfo.langId == ApplicationInit.languageId) {
                    adapter.setSelectItem(langInfo);
                    break;
                }
            }
        }
        updateSureButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView needs the inflated layout to find its views, and the adapter
        // must exist before the loaded list reaches onLanguageList.
        setContentView(R.layout.activity_change_language_layout);
        initView();
        initData();
    }

    @Override
    public void onResourceChange() {
        hideWaiting();
        ToastUtil.showToast(R.string.switch_successfully);
        NavigationHelper.toBookShelf(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportTimingOnCreate(20000011L);
    }

    private void initData() {
        // The result comes back through onLanguageList.
        getPresenter().loadLanguageList();
    }

    @Override
    protected ChangeLanguageContract.Presenter createPresenter() {
        return new ChangeLanguagePresenter(this);
    }

}
