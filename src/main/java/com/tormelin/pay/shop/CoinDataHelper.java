package com.tormelin.pay.shop;

import android.os.Bundle;
import android.view.View;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.netprotocol.data.ThirdPayInfo;

/** Reports the coin shop's ways to pay: seen (exposure) or tapped, on a page. */
public class CoinDataHelper {
    public static void trackPayWay(View view, ThirdPayInfo payInfo, String page, boolean exposure) {
        if (view == null || payInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("page", page);
        bundle.putInt("pay_code", payInfo.code);
        bundle.putString("sensors_data", payInfo.sensorsData);
        AnalyticsManager.getInstance().onEvent(view.getContext(), exposure ? "pay_way_exposure" : "pay_way_click", bundle);
    }

    // ---- the chapter pay panel: items re-priced for the way to pay picked (its pay code)

    /**
     * The bundles for the way to pay: bundles carry no product per pay code, so the same items in
     * a new list (the caller may add to it); the way to pay goes with the tap.
     */
    public static java.util.ArrayList<com.tormelin.netprotocol.data.ChargeItem_3707> adaptCharges(
            java.util.List<com.tormelin.netprotocol.data.ChargeItem_3707> items, ThirdPayInfo selected) {
        return items == null ? null : new java.util.ArrayList<>(items);
    }

    /** The daily-bonus packages for the way to pay (as adaptCharges: the same items, a new list). */
    public static java.util.List<com.tormelin.netprotocol.data.ChargeBonus> adaptBonuses(
            java.util.List<com.tormelin.netprotocol.data.ChargeBonus> items, ThirdPayInfo selected) {
        return items == null ? null : new java.util.ArrayList<>(items);
    }

    /** A card as sold through the way to pay: the product of that pay code when it has one. */
    public static com.tormelin.netprotocol.data.CardInfo adaptCard(com.tormelin.netprotocol.data.CardInfo card, ThirdPayInfo selected) {
        if (card == null || selected == null) {
            return card;
        }
        com.tormelin.netprotocol.data.CardInfo copy = new com.tormelin.netprotocol.data.CardInfo(card);
        copy.toPayInfo = selected;
        if (card.allItemIdList != null) {
            for (com.tormelin.netprotocol.data.ChargeItemOther other : card.allItemIdList) {
                if (other.code == selected.code) {
                    copy.itemId = other.itemId;
                    copy.code = other.code;
                }
            }
        }
        return copy;
    }

    public static java.util.List<com.tormelin.netprotocol.data.CardInfo> adaptCards(
            java.util.List<com.tormelin.netprotocol.data.CardInfo> cards, ThirdPayInfo selected) {
        if (cards == null) {
            return null;
        }
        java.util.ArrayList<com.tormelin.netprotocol.data.CardInfo> result = new java.util.ArrayList<>(cards.size());
        for (com.tormelin.netprotocol.data.CardInfo card : cards) {
            result.add(adaptCard(card, selected));
        }
        return result;
    }

    /** The SVIP item as sold through the way to pay: the product of that pay code when it has one. */
    public static com.tormelin.netprotocol.data.StoreSvipDto adaptSvip(com.tormelin.netprotocol.data.StoreSvipDto svip, ThirdPayInfo selected) {
        if (svip == null || selected == null) {
            return svip;
        }
        com.tormelin.netprotocol.data.StoreSvipDto copy = new com.tormelin.netprotocol.data.StoreSvipDto(svip);
        copy.toPayInfo = selected;
        if (svip.allItems != null) {
            for (com.tormelin.netprotocol.data.SvipChargeInfoDto other : svip.allItems) {
                if (other.code == selected.code) {
                    copy.itemId = other.itemId;
                    copy.code = other.code;
                }
            }
        }
        return copy;
    }

    /** The sub modules with their cards and VIP items as sold through the way to pay. */
    public static java.util.List<com.tormelin.netprotocol.data.SubscribeModule> adaptModules(
            java.util.List<com.tormelin.netprotocol.data.SubscribeModule> modules, ThirdPayInfo selected) {
        if (modules == null || selected == null) {
            return modules;
        }
        java.util.ArrayList<com.tormelin.netprotocol.data.SubscribeModule> result = new java.util.ArrayList<>(modules.size());
        for (com.tormelin.netprotocol.data.SubscribeModule module : modules) {
            com.tormelin.netprotocol.data.SubscribeModule copy = new com.tormelin.netprotocol.data.SubscribeModule();
            copy.style = module.style;
            copy.banner = module.banner;
            copy.cardFree = module.cardFree;
            copy.admobAdBanner = module.admobAdBanner;
            copy.videoFreeCard = module.videoFreeCard;
            copy.newBonus = adaptCard(module.newBonus, selected);
            copy.vip = adaptSvip(module.vip, selected);
            result.add(copy);
        }
        return result;
    }

    /** A tap on a way to pay of a page. */
    public static void trackPayInfoClick(View view, ThirdPayInfo payInfo, String page, boolean exposure) {
        trackPayWay(view, payInfo, page, exposure);
    }

    /** The ways to pay the tabs show, seen on a page. */
    public static void trackPayInfoExpose(com.tormelin.zone.adapter.AbsRecycleViewAdapter<ThirdPayInfo, ?> adapter, String page, boolean exposure) {
        if (adapter == null) {
            return;
        }
        for (ThirdPayInfo payInfo : adapter.getItems()) {
            Bundle bundle = new Bundle();
            bundle.putString("page", page);
            bundle.putInt("pay_code", payInfo.code);
            bundle.putString("sensors_data", payInfo.sensorsData);
            AnalyticsManager.getInstance().onEvent(adapter.context, exposure ? "pay_way_exposure" : "pay_way_click", bundle);
        }
    }
}
