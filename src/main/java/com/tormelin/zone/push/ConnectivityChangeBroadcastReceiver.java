/*
 * On each broadcast, compares current network availability with the last recorded state and, only
 * when it changes, resets the chapter push interval and saves the new state in the SYSTEM_SETTING
 * store.
 */
package com.tormelin.zone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.net.utils.NetUtil;
import com.tormelin.storage.KVFactory;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver{
	
	/**
	 * Zero means not yet loaded; it is filled from storage on the first broadcast.
	 */
	public static int cachedState = 0;
	public static final int STATE_OFFLINE = 1;
	public static final int STATE_ONLINE = 2;
	public static final String CONNECT_STATE_KEY = "connect_state";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// With nothing saved, the stored default is also 0, which never matches a real state, so
		// the first check always applies an update.
		if(ConnectivityChangeBroadcastReceiver.cachedState == 0){
			ConnectivityChangeBroadcastReceiver.cachedState
				= KVFactory.getByName("SYSTEM_SETTING").getInt(CONNECT_STATE_KEY,0);
		}
		int currentState = STATE_OFFLINE;
		if(NetUtil.isNetworkAvailable()){
			currentState = STATE_ONLINE;
		}
		if(ConnectivityChangeBroadcastReceiver.cachedState != currentState){
			ConnectivityChangeBroadcastReceiver.cachedState = currentState;
			//更新时间片
			ChapterPushHelper.setPushInterval(
				ConnectivityChangeBroadcastReceiver.cachedState == ConnectivityChangeBroadcastReceiver.STATE_ONLINE
				? 57600000L
				: 28800000L
			);
			// Saved so a fresh process, starting with cachedState at 0, reloads the last known
			// state.
			KVFactory.getByName("SYSTEM_SETTING").putInt(CONNECT_STATE_KEY,ConnectivityChangeBroadcastReceiver.cachedState);
		}
	}
	
	
	
}
