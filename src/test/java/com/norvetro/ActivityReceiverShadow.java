package com.norvetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: on a device a receiver registered by an activity is handed that activity as its
 * context (CloseReceiver casts it to Activity); Robolectric hands every receiver the sender's
 * ContextImpl. With robolectric.createActivityContexts each activity has its own ContextImpl, whose
 * outer context is the activity: receivers registered through it get that activity.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ActivityReceiverShadow extends ShadowContextImpl {
	private static final Map<BroadcastReceiver, BroadcastReceiver> forwarders = new HashMap<>();
	@RealObject
	private Context real;

	@Implementation
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
		final Context owner = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
		BroadcastReceiver forwarder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(owner, intent);
			}
		};
		forwarders.put(receiver, forwarder);
		return super.registerReceiver(forwarder, filter);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver forwarder = forwarders.remove(receiver);
		super.unregisterReceiver(forwarder == null ? receiver : forwarder);
	}
}
