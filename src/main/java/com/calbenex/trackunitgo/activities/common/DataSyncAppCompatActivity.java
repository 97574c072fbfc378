/*
 * Base screen that, between onStart and onStop, listens to SyncService data-sync notices and to
 * connectivity broadcasts and passes them to two empty hooks that subclasses override. A
 * connectivity broadcast reaches its hook only when the connected state differs from the last one
 * seen, and onStart resets that state to the current one.
 */
package com.calbenex.trackunitgo.activities.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbenex.trackunitgo.services.SyncService;

/**
 * While started, hears SyncService's data sync notices (onDataSyncChanged) and changes of the
 * network connection (onConnectionChanged, only when the state differs from the last one seen).
 */
public abstract class DataSyncAppCompatActivity extends ToolbarAppCompatActivity {

    private boolean mHasInternetConnection;

    /**
     * Kept in a field so that the same listener instance is added and later removed; a fresh
     * method reference in onStop would not match it.
     */
    private final SyncService.DataSyncListener mDataSyncListener = this::onDataSyncChanged;

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = isConnected();
            if (connected != mHasInternetConnection) {
                mHasInternetConnection = connected;
                onConnectionChanged(connected);
            }
        }
    };

    private boolean isConnected() {
        // No active network counts as not connected.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    protected void onConnectionChanged(boolean hasInternetConnection) {
    }

    protected void onDataSyncChanged(int dataSyncType) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read before the receiver is registered, so a broadcast delivered right on registration
        // with an unchanged state does not call the hook.
        mHasInternetConnection = isConnected();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        SyncService.getInstance().addDataSyncListener(mDataSyncListener);
    }

    @Override
    protected void onStop() {
        SyncService.getInstance().removeDataSyncListener(mDataSyncListener);
        unregisterReceiver(mConnectivityReceiver);
        super.onStop();
    }
}
