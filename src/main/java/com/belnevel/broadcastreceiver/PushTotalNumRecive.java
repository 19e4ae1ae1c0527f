package com.belnevel.broadcastreceiver;

import android.content.BroadcastReceiver;

/**
 * Receiver for the unread-count broadcasts; each user supplies onReceive.
 */
public abstract class PushTotalNumRecive extends BroadcastReceiver {
}
