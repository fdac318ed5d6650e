/*
 * Dispatches a NetHintEvent when a connectivity broadcast finds a connected non-wifi network while
 * wifi is down. Before Lollipop it compares the wifi and mobile NetworkInfo directly; from
 * Lollipop on it scans every network the ConnectivityManager reports and raises the event at most
 * once per broadcast.
 */
package com.talvetra.molive.kuso.util.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log

import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.videolist.event.NetHintEvent

class NetworkChangedReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = this::class.java.simpleName
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "NetworkChangedReceiver onReceive")
        // A null context or a service that is not a ConnectivityManager yields null here, and
        // every later check then fails, so no event is sent.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Hint when wifi is down but mobile data is connected
            val wifiNetworkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val mobileNetworkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            // Requires wifi info to exist: a device reporting no wifi NetworkInfo gets no hint
            // even on mobile data.
            if (wifiNetworkInfo != null && !wifiNetworkInfo.isConnected && mobileNetworkInfo?.isConnected == true) {
                NotifyDispatcher.dispatch(NetHintEvent())
            }
        } else {
            val networks = connectivityManager?.allNetworks
            // An empty network list skips the scan and sends nothing.
            if ((networks?.size ?: 0) >= 1) {
                networks?.let {
                    // Any one connected non-wifi network is enough while wifi is down; several still
                    // dispatch only one event.
                    var nonWifiNetConnected = false
                    var wifiNetConnected = false
                    for (network in it) {
                        val netInfo = connectivityManager?.getNetworkInfo(network)
                        if (netInfo != null) {
                            if (netInfo.type == ConnectivityManager.TYPE_WIFI && netInfo.isConnected) {
                                wifiNetConnected = true
                            }
                            if (netInfo.type != ConnectivityManager.TYPE_WIFI && netInfo.isConnected) {
                                Log.i(TAG, "===> 切换非wifi 有网")
                                nonWifiNetConnected = true
                            }

                            // Only logs; a disconnected non-wifi network changes neither flag.
                            if (netInfo.type != ConnectivityManager.TYPE_WIFI && !netInfo.isConnected) {
                                Log.i(TAG, "===> 切换非wifi 无网")
                            }
                        }
                    }
                    // Example: connected cellular plus connected wifi sends nothing; connected
                    // cellular plus disconnected wifi sends one event; disconnected cellular alone
                    // sends nothing.
                    if (nonWifiNetConnected && !wifiNetConnected) {
                        NotifyDispatcher.dispatch(NetHintEvent())
                    }
                }
            }
        }
    }
}
