/*
 * Routes payment operations to pluggable PayAgent implementations, which ServiceLoader discovers
 * once when the class is first loaded and which are kept in a SparseArray keyed by pay code.
 * Lookup methods take a pay code and return null or false when no agent is registered for it. Bulk
 * methods such as closing, order fixing, web-pay interception and listing go through every
 * registered agent in ascending pay-code order.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.tormelin.frame.FrameConst;
import com.tormelin.localprice.LocalPriceHelper;
import com.ralmetix.util.PayConfigs;
import com.ralmetix.web.RalmeTixWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class PayServiceHelper {

	public static final String GOODS_INFO_PATH = "temp/GoodsInfo.a";

	/**
	 * Only the static initializer fills this. SparseArray.put replaces an earlier entry, so if two
	 * agents report the same pay code, the one loaded later is kept.
	 */
	public static SparseArray<PayAgent> payAgents = new SparseArray<>();

	static {
		ServiceLoader<PayAgent> payAgentSL = ServiceLoader.load(PayAgent.class);
		for (PayAgent payAgent : payAgentSL) {
			if (payAgent != null)
				payAgents.put(payAgent.getPayCode(), payAgent);
		}
	}

	public static void closeAll() {
		int length = payAgents.size();
		for (int i = 0; i < length; i++) {
			PayAgent p = payAgents.valueAt(i);
			if (p != null)
				p.close();
		}
	}

	public static void fixOrders(Bundle bundle) {
		int length = payAgents.size();
		for (int i = 0; i < length; i++) {
			PayAgent p = payAgents.valueAt(i);
			if (p != null) {
				// Each agent's fix runs in its own try, so an exception from one agent does not
				// stop the remaining agents from fixing their orders.
				try {
					p.fix(bundle);
				} catch (Exception e) {

				}
			}
		}
	}

	public static String getGoodsInfoPath() {
		return LocalPriceHelper.INSTANCE.getSavePath(FrameConst.appContext);
	}

	public static Class<? extends OrderFixService> getFixService(Context context, int payCode) {
		PayAgent p = payAgents.get(payCode);
		return p == null ? null : p.getFixService();
	}

	public static Class<? extends PayActivity> getPayClass(Context context, int payCode) {
		PayAgent p = payAgents.get(payCode);
		return p == null ? null : p.getPayClass();
	}

	public static boolean interceptWebPay(Activity activity, String url,
			RalmeTixWebViewClient.H5PayCallBack callback) {
		int length = payAgents.size();
		for (int i = 0; i < length; i++) {
			PayAgent p = payAgents.valueAt(i);
			if (p != null) {
				// The first agent that claims the URL handles it and the loop stops there, so
				// agents with lower pay codes get the first chance.
				if (p.interceptWebPay(activity, url, callback))
					return true;
			}
		}
		return false;
	}

	public static boolean isDeviceSupported(Context context, int payCode) {
		PayAgent p = payAgents.get(payCode);
		return p == null ? false : p.isDeviceSupport();
	}

	public static boolean isCategorySupported(Context context, PayConfigs.Category category) {
		return isDeviceSupported(context, category.payCode);
	}

	public static List<PayAgent> getAllAgents() {
		ArrayList<PayAgent> l = new ArrayList<>();
		int length = payAgents.size();
		for (int i = 0; i < length; i++) {
			PayAgent p = payAgents.valueAt(i);
			if (p != null)
				l.add(p);
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	public static List<Class<OrderFixService>> getAllFixServices() {
		ArrayList<Class<OrderFixService>> l = new ArrayList<>();
		int length = payAgents.size();
		for (int i = 0; i < length; i++) {
			PayAgent p = payAgents.valueAt(i);
			// Agents without a fix service are left out, and the wildcard class is cast unchecked
			// to the exact type of the returned list.
			if (p != null && (p.getFixService() != null)) {
				l.add((Class<OrderFixService>) p.getFixService());
			}
		}
		return l;
	}
}
