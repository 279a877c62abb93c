/*
 * Shows a rewarded video ad described by the action's "advertise" parameter and, once the viewer
 * earns the reward, reports it to the server and tells the web page. execute parses the entries
 * into ad items and stores a request id in adRequestId. It then opens a loading dialog and hands
 * the items to AdvertiseConfig.show with an adapter whose callbacks close the dialog and react to
 * reward, close and error. On reward, an afterViewObtainType of "3" or "4" goes through
 * dispatchAfterView to protocol 1033 or 5205, and a successful reply calls runJsCallback, which
 * runs the page's JavaScript callback and re-requests ad data under adRequestId. The handler gets
 * 9087 when the ad closes and 9088 when the server accepts the reward.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdvertiseConfig;
import com.tormelin.advertise.AdvertiseDataManager;
import com.tormelin.advertise.AdError;
import com.tormelin.advertise.AdvertiseFormat;
import com.tormelin.advertise.AdvertiseResponseHandler;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseUtil;
import com.tormelin.advertise.RewardVideoAdvertiseAdapter;
import com.tormelin.advertise.RewardVediolAdvertiseListener;
import com.tormelin.analytics.AnalyticsEvent;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.RequestType;
import com.tormelin.common.data.DataRequest;
import com.tormelin.common.data.DataCallback;
import com.tormelin.frameutil.LoadingDialog;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.bookread.text.PurchaseRefresher;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RequestAdvertiseNdAction extends BaseNdAction {
    public static final String ADVERTISE_KEY = "advertise";
    public static final String CONTENT_URL_KEY = "contenturl";
    /**
     * Selects what follows the reward: "4" reports through protocol 5205, "3" claims chapters
     * through protocol 1033, and any other value sends nothing to the server.
     */
    public static final String AFTER_VIEW_OBTAIN_TYPE_KEY = "afterViewObtainType";

    /**
     * The argument sits in single quotes, so escapeJsString must escape every quote and backslash
     * before formatting; e.g. function "page.onReward" with params "ok" gives
     * javascript:page.onReward('ok').
     */
    private static String JS_CALLBACK_FORMAT = "javascript:%s('%s')";
    /**
     * Accepts a plain or dotted identifier such as "page.onReward" or "$cb" and rejects anything
     * with parentheses, spaces or operators, so only a name can land before the opening
     * parenthesis.
     */
    private static final String JS_FUNCTION_NAME_PATTERN = "[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*";
    /**
     * Written by execute from the parsed unit ids and read later by runJsCallback and
     * reportAdExposure, so both act on the last ad set this instance showed.
     */
    private int adRequestId = 0;

    @Override
    protected int executeWithoutView(ActionEntity actionEntity,
                                ActionHandler actionHandler) {
        // With no WebView the whole flow still runs, but runJsCallback skips the JavaScript call.
        return execute(null, actionEntity, actionHandler);
    }

    private void dispatchAfterView(AdSdkType adNetwork,
                                   AdType advertiseScene,
                                   String appId,
                                   String unitId,
                                   ActionEntity actionEntity,
                                   WebView webView,
                                   ActionHandler actionHandler) {
        // Only reached for "3" or "4", so the else branch here means "3".
        String afterViewObtainType = actionEntity.getString(AFTER_VIEW_OBTAIN_TYPE_KEY);
        if ("4".equalsIgnoreCase(afterViewObtainType)) {
            requestRewardReport(adNetwork, advertiseScene, appId, unitId, actionEntity, webView, actionHandler);
        } else {
            requestRewardChapters(adNetwork, advertiseScene, appId, unitId, actionEntity, webView, actionHandler);
        }
    }

    /**
     * Claims the reward through protocol 1033, sending the entity's admobConfigId, bookId and
     * chapterId together with the network, scene, app id and unit id the ad SDK reported.
     */
    private void requestRewardChapters(AdSdkType adNetwork,
                                       AdType advertiseScene,
                                       String appId,
                                       String unitId,
                                       final ActionEntity actionEntity,
                                       final WebView webView,
                                       final ActionHandler actionHandler) {

        NetWriter netWriter = new NetWriter();
        netWriter.append("AdmobID", unitId);   //广告位Id
        netWriter.append("AdmobConfigId", actionEntity.getString("admobConfigId"));  //admob拉取配置Id
        final String bookId = actionEntity.getString("bookId");
        netWriter.append("BookId", bookId);  //书籍Id
        netWriter.append("ChapterId", actionEntity.getString("chapterId"));   //章节Id
        netWriter.append("adSdkType", AdvertiseUtil.getSdkType(adNetwork));
        netWriter.append("adType", AdvertiseUtil.getAdType(advertiseScene));
        netWriter.append("adAppId", appId);
        String url = netWriter.url(1033);
        ApplicationInit.mainLooperExecutor.pull(RequestType.ACT, 1033, url,
                ProtocolData.Response_1033.class, null, null, new DataCallback<ProtocolData.Response_1033>() {
                    @Override
                    public void onPrepare(String url, Object object) {

                    }

                    @Override
                    public void onPulled(int protocolType, ProtocolData.Response_1033 response, DataRequest responseInfo) {
                        // 10000 is the success state; any other state only shows the server's
                        // message as a toast.
                        if (response.resultState == 10000) {
                            runJsCallback(actionEntity, webView);
                            if (response.rewardType.equalsIgnoreCase("1")) {
                                // The server now answers the chapters in rewardChapterIds (a comma
                                // list, e.g. "12,13") as bought: the open reader reloads them.
                                // Refresh failures are swallowed so the handler message and toast
                                // still follow.
                                try {
                                    PurchaseRefresher.refresh();
                                } catch (Throwable throwable) {
                                }
                            }
                            if (actionHandler != null) {
                                actionHandler.sendEmptyMessage(9088);
                            }
                            ToastUtil.showToast(response.errMsg);
                        } else {
                            ToastUtil.showToast(response.errMsg);
                        }
                    }

                    @Override
                    public void onFailure(int protocolType, int errorCode, DataRequest extraInfo, Throwable exception) {
                        // Transport failures fall through to onError, so both paths show the
                        // numeric error code as a toast.
                        onError(protocolType, errorCode, extraInfo);
                    }

                    @Override
                    public void onError(int protocolType, int errorCode, DataRequest extraInfo) {
                        ToastUtil.showToast("errorCode:" + errorCode);
                    }
                }, true);
    }

    /**
     * Reports the reward through protocol 5205, forwarding every entity parameter plus the network
     * and scene as enum names and the app and unit ids.
     */
    private void requestRewardReport(AdSdkType adNetwork,
                                     AdType advertiseScene,
                                     String appId,
                                     String unitId,
                                     final ActionEntity actionEntity,
                                     final WebView webView,
                                     final ActionHandler actionHandler) {

        NetWriter netWriter = new NetWriter();
        netWriter.append(actionEntity.getParams());
        netWriter.append("AdSdkType", adNetwork.name());
        netWriter.append("AdType", advertiseScene.name());
        netWriter.append("adAppId", appId);
        netWriter.append("adUnitId", unitId);  //unitid
        String url = netWriter.url(5205);

        ApplicationInit.mainLooperExecutor.pull(RequestType.ACT, 5205, url,
                ProtocolData.BaseResponse.class, null, null, new DataCallback<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPrepare(String s, Object o) {
                    }

                    @Override
                    public void onPulled(int protocolType, ProtocolData.BaseResponse response, DataRequest responseInfo) {
                        // A null reply is ignored. Otherwise the server message is shown whatever
                        // the state, and only 10000 triggers the JavaScript callback and message
                        // 9088.
                        if (response != null) {
                            if (response.resultState == 10000) {
                                runJsCallback(actionEntity, webView);
                                if (actionHandler != null) {
                                    actionHandler.sendEmptyMessage(9088);
                                }
                            }
                            ToastUtil.showToast(response.errMsg);
                        }
                    }

                    @Override
                    public void onFailure(int protocolType, int errorCode, DataRequest extraInfo, Throwable exception) {
                        // Failures end in the empty onError, so nothing is shown to the user for
                        // this protocol.
                        onError(protocolType, errorCode, extraInfo);
                    }

                    @Override
                    public void onError(int protocolType, int errorCode, DataRequest extraInfo) {

                    }
                }, true);
    }

    /**
     * Runs the page's callback only when jsfunctionname passes the name pattern and a WebView
     * exists. Because the catch swallows any JavaScript-side failure, the fresh ad data request
     * for adRequestId that follows always runs.
     */
    private void runJsCallback(ActionEntity entity, WebView webView) {
        try {
            String function = entity.getString("jsfunctionname"); //js方法
            if (!TextUtils.isEmpty(function) && function.trim().matches(JS_FUNCTION_NAME_PATTERN)) {
                function = function.trim();
                String params = entity.getString("jsfunctionparams"); //参数
                // Missing params become an empty string, giving a call such as page.onReward('').
                if (TextUtils.isEmpty(params)) {
                    params = "";
                }
                if (webView != null) {
                    String url = String.format(JS_CALLBACK_FORMAT, function, escapeJsString(params));
                    webView.loadUrl(url);
                    //统计代码
                    JSHookAop.loadUrl(webView, url);
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        //重新请求广告数据
        AdvertiseDataManager.requestData(adRequestId, new AdvertiseDataManager.DataListener() {
            @Override
            public void onNewData(AdvertiseDataManager.DataResult dataResult) {
                // Null results and empty item lists are ignored, so only a non-empty list replaces
                // the stored ad configuration.
                if (dataResult == null) {
                    return;
                }
                List<AdvertiseConfig.AdvertiseItem> itemList = dataResult.items;
                if (itemList == null || itemList.size() == 0) {
                    return;
                }

                AdvertiseConfig.updateList(itemList, dataResult.tag, dataResult.extra);
            }

            @Override
            public void onResponse(int protocol, ProtocolData.Response_40037 response) {
                AdvertiseResponseHandler.handle(this, protocol, response);
            }
        }, false);
    }

    private static String escapeJsString(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // 上报广告统计并监听广告数据更新
    private void reportAdExposure(List<AdvertiseConfig.AdvertiseItem> advertiseList, long bookId, String modulename) {
        // Empty or null lists return before any report is sent or listener registered.
        if (advertiseList == null || advertiseList.size() == 0) {
            return;
        }

        AnalyticsManager.report(AnalyticsEvent.buildAdRequestEvent(bookId, modulename, AdvertiseFormat.format(advertiseList), 1, true), null);
        // Registered under the current adRequestId, so it receives later data for that id, until
        // the page closes.
        final int requestId = adRequestId;
        final AdvertiseDataManager.DataListener listener = new AdvertiseDataManager.DataListener() {
            @Override
            public void onNewData(AdvertiseDataManager.DataResult dataResult) {
                if (dataResult == null) {
                    return;
                }

                List<AdvertiseConfig.AdvertiseItem> itemList = dataResult.items;
                if (itemList == null || itemList.size() <= 0) {
                    return;
                }
                AdvertiseConfig.updateList(itemList, dataResult.tag, dataResult.extra);
            }

            @Override
            public void onResponse(int protocol, ProtocolData.Response_40037 response) {
                AdvertiseResponseHandler.handle(this, protocol, response);
            }
        };
        AdvertiseDataManager.addListener(requestId, listener);
        // Only an activity that is a LifecycleOwner gets the onDestroy hook that removes the
        // listener. The captured requestId makes removal target the id used at registration even
        // if adRequestId changes later.
        if (getActivity() instanceof LifecycleOwner) {
            ((LifecycleOwner) getActivity()).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    AdvertiseDataManager.removeListener(requestId, listener);
                }
            });
        }
    }

    @Override
    protected int execute(WebView actionSupervisor,
                          final ActionEntity actionEntity, final ActionHandler actionHandler) {
        // Copied into a final local so the adapter and network callbacks can capture it.
        final WebView webView = actionSupervisor;
        final Activity activity = getActivity();
        // Without an activity nothing is shown and the action still returns 0.
        if (activity != null) {
            String advertise = actionEntity.getString(ADVERTISE_KEY);   // 格式：sdk|type|id;sdk|type|id
            String contentUrl;
            try {
                // A missing or undecodable contenturl becomes an empty string, because
                // URLDecoder.decode throws on null and the catch resets the value.
                contentUrl = URLDecoder.decode(actionEntity.getString(CONTENT_URL_KEY), "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
                contentUrl = "";
            }

            // Each entry is sdk|type|id; e.g. "1|2|abc;x|2|def" yields one item for abc, while the
            // second entry fails Integer.valueOf and is skipped.
            String[] advertiseArray = advertise.split(";");
            List<AdvertiseConfig.AdvertiseItem> advertiseItems = new ArrayList<>();
            List<String> dataLines = new ArrayList<>();

            for (String oneAdvertise : advertiseArray) {
                String[] keyArray = oneAdvertise.split("\\|");
                AdvertiseConfig.AdvertiseItem item;
                try {
                    // Any failure in this block, such as a non-number or fewer than three fields,
                    // skips the entry before either list grows, so dataLines and advertiseItems
                    // hold matching entries in the same order.
                    int sdk = Integer.valueOf(keyArray[0].trim());
                    int type = Integer.valueOf(keyArray[1].trim());
                    String key = keyArray[2].trim();
                    item = new AdvertiseConfig.AdvertiseItem();
                    item.network = AdvertiseUtil.getAdNetwork(sdk);
                    item.scene = AdvertiseUtil.getAdvertiseScene(type);
                    item.adUnitId = key;

                    dataLines.add(key);
                } catch (Throwable e) {
                    e.getMessage();
                    continue;
                }
                advertiseItems.add(item);
            }

            // The id is derived from the unit ids alone, so later data requests and listeners are
            // keyed on this set of units.
            adRequestId = AdvertiseDataManager.getRequestId(dataLines);

            // The reward listener comes from the handler first, then the activity, and stays null
            // if neither implements it.
            RewardVediolAdvertiseListener rewardVediolAdvertiseListener = null;
            if (actionHandler instanceof RewardVediolAdvertiseListener) {
                rewardVediolAdvertiseListener = (RewardVediolAdvertiseListener) actionHandler;
            } else if (activity instanceof RewardVediolAdvertiseListener) {
                rewardVediolAdvertiseListener = (RewardVediolAdvertiseListener) activity;
            }

            // Made final so the adapter's onAdReward can read it.
            final String afterViewObtainType = actionEntity.getString(AFTER_VIEW_OBTAIN_TYPE_KEY);

            if (AdvertiseFactory.isAdEnabled())
            {
                String modulename = actionEntity.getString("modulename");
                // After this method returns, the dialog is reached only through the weak reference
                // below, so the adapter's callbacks don't keep it reachable; each callback checks
                // for null before dismissing.
                LoadingDialog dialog = new LoadingDialog(activity);
                dialog.setTimeout(10000L);
                dialog.setMessage(0, R.string.hint_loading);
                dialog.show();
                final WeakReference<LoadingDialog> loadingDialogWeakReference = new WeakReference<>(dialog);

                RewardVideoAdvertiseAdapter advertiseAdapter = new RewardVideoAdvertiseAdapter(rewardVediolAdvertiseListener) {
                    @Override
                    public void onAdReward(AdSdkType adNetwork,
                                           AdType advertiseScene, String appId, String unitId) {
                        // super is called before any server claim, and only "3" or "4" leads to
                        // one.
                        super.onAdReward(adNetwork, advertiseScene, appId, unitId);
                        // 当成功获取奖励后再上报
                        if ("4".equalsIgnoreCase(afterViewObtainType)
                                || "3".equalsIgnoreCase(afterViewObtainType)) {
                            dispatchAfterView(adNetwork, advertiseScene, appId, unitId, actionEntity, webView, actionHandler);
                        }
                    }

                    @Override
                    public void onAdClose(AdSdkType adNetwork,
                                          AdType advertiseScene, String appId, String unitId) {
                        super.onAdClose(adNetwork, advertiseScene, appId, unitId);
                        // The handler hears about every close, whether or not a reward was earned.
                        if (actionHandler != null) {
                            actionHandler.sendEmptyMessage(9087);
                        }
                    }

                    @Override
                    public void onAdExposure(AdSdkType adNetwork,
                                             AdType advertiseScene, String appId, String unitId) {
                        // This exposure event carries the single unit id that was shown, while the
                        // launch event below carries every requested item and false.
                        AnalyticsManager.report(AnalyticsEvent.buildAdEvent(50350200L, modulename, unitId, true), null);
                        super.onAdExposure(adNetwork, advertiseScene, appId, unitId);
                    }

                    @Override
                    public void onAdError(AdError error) {
                        super.onAdError(error);
                        // Both onAdError and onAdLoad dismiss the dialog, so it closes as soon as
                        // the ad either appears or fails.
                        LoadingDialog dialog = loadingDialogWeakReference.get();
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The SDK's message is preferred; an empty one falls back to the generic
                        // reward-video failure string.
                        if (!TextUtils.isEmpty(error.message)) {
                            ToastUtil.showToast(error.message);
                        } else {
                            ToastUtil.showToast(ResourceUtils.getString(R.string.fail_to_reward_vedio));
                        }
                    }

                    @Override
                    public void onAdLoad(AdSdkType adNetwork, AdType advertiseScene, String appId, String unitId) {
                        LoadingDialog dialog = loadingDialogWeakReference.get();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        super.onAdLoad(adNetwork, advertiseScene, appId, unitId);
                    }

                };
                AnalyticsManager.report(AnalyticsEvent.buildAdEvent(50350200L, modulename, AdvertiseFormat.format(advertiseItems), false), null);
                Bundle arguments = new Bundle();
                // The decoded content URL reaches the ad display through the arguments bundle
                // under AD_CONTENT_URL.
                arguments.putString("AD_CONTENT_URL", contentUrl);
                AdvertiseConfig.show(activity, advertiseItems, arguments, advertiseAdapter);
            } else {
                // With ads disabled no dialog opens and no launch event is reported.
                ToastUtil.showToast(ResourceUtils.getString(R.string.fail_to_reward_vedio));
            }
        }
        return 0;
    }

    @Override
    public String getActionName() {
        return "requestadvertise";
    }
}
