package com.tormelin.mvp.changelanguage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsParams;
import com.tormelin.analytics.Analytics;
import com.tormelin.bookread.text.ReadTextHelper;
import com.tormelin.changdulib.Constants;
import com.tormelin.common.AppUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.ViewUtil;
import com.tormelin.frame.FrameHelper;
import com.tormelin.mainutil.mutil.NetUtil;
import com.tormelin.mainutil.tutil.TUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.changelanguage.adapter.ChangeLanguageAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.resources.LanguageSwitcher;
import com.tormelin.storage.StorageHelper;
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


    public static void start(Activity context) {
        Intent intent = new Intent(context, ChangeLanguageActivity.class);
        context.startActivity(intent);
    }

    /**
     * enabled变更
     */
    private void updateSureButton() {
        if (adapter != null) {
            List<ProtocolData.LangInfo> list = adapter.getSelectItems();
            if (list != null && !(list.isEmpty())) {
                ProtocolData.LangInfo langInfo = list.get(0);
                sureButton.setAlpha(langInfo.langId == ApplicationInit.lastVersion ? 0.5f : 1f);
            }
        }
    }

    private void initView() {

        sureButton = (TextView) find(R.id.sure);
        ViewUtil.setLinearGradientDrawableCompat(sureButton, true, TUtil.dpToPx(22));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Only the first selected item is ever used.
                List<ProtocolData.LangInfo> list = adapter.getSelectItems();
                if (list == null || list.isEmpty()) {
                    // Every exit path reports the click to the tracker before returning.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A dimmed button still receives clicks, so the same-language case is rejected
                // here as well.
                if (ApplicationInit.lastVersion == list.get(0).langId) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;//跟最后一次选中语言相同，无需处理
                }
                if (!NetUtil.isNetworkAvailable()) {
                    ToastHelper.showToast(R.string.common_message_netConnectFail);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Analytics.onEvent(AnalyticsParams.buildWithName(40130100L, list.get(0).langName));
                showWaiting(0, 0L);

                // The list is captured by the callback, and list.get(0) is read again when the
                // result arrives.
                LanguageSwitcher.switchLanguage(v.getContext(), new LanguageSwitcher.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(boolean success, boolean isTheSameLanguage) {
                        // The choice is persisted when the switch succeeds or the language is
                        // already current. Otherwise nothing is stored.
                        if (success || isTheSameLanguage) {
                            StorageHelper.getInstance().putInt(Constants.LANGUAGE_KEY, list.get(0).langId);
                            ApplicationInit.lastVersion = list.get(0).langId;
                            // Stores the change time in epoch milliseconds.
                            StorageHelper.getInstance().putLong("LAST_LANGUAGE_CHANGE_TIME", System.currentTimeMillis());
                            // Cached text is cleared and the frame refreshed so content is
                            // rendered again in the new language.
                            ReadTextHelper.clearCache();
                            FrameHelper.refreshFrame();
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
                Object object = v.getTag(R.id.style_click_wrap_data);
                if (object instanceof ProtocolData.LangInfo) {
                    ProtocolData.LangInfo item = (ProtocolData.LangInfo) object;
                    adapter.setSelectItem(item);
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
        // Preselects the language matching lastVersion. If none matches, nothing is selected and
        // updateSureButton leaves the alpha unchanged.
        adapter.setDataArray(protocolData.langInfoList);
        if (protocolData.langInfoList != null) {
            for (ProtocolData.LangInfo langInfo : protocolData.langInfoList) {
                if (langInfo.langId == ApplicationInit.lastVersion) {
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
        // setContentView comes after super.onCreate so the presenter exists for onContentChanged.
        // initView runs before initData so the adapter exists when the list arrives.
        setContentView(R.layout.activity_change_language_layout);
        initView();
        initData();
    }

    @Override
    public void onResourceChange() {
        // Hides the waiting dialog opened by the sure button and returns to the shelf.
        hideWaiting();
        ToastHelper.showToast(R.string.switch_successfully);
        AppUtil.gotoShelf(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportTimingOnCreate(20000011L);
    }

    private void initData() {
        getPresenter().loadLanguageList();
    }

    @Override
    protected ChangeLanguageContract.Presenter createPresenter() {
        return new ChangeLanguagePresenter(this);
    }

}
