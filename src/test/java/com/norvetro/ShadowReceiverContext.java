package com.norvetro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part: on a device a receiver an activity registers is handed that activity; here the
 * activities share the application's base context, and a receiver is handed the sender's.
 */
@Implements(BroadcastReceiver.class)
public class ShadowReceiverContext extends ShadowBroadcastReceiver {

	@RealObject
	private BroadcastReceiver receiver;

	/** Marks the receivers the activity has just registered as its own. */
	public static <T extends Activity> T owns(T activity) {
		for (ShadowApplication.Wrapper w : registered()) {
			if (!(w.context instanceof Activity)) {
				w.context = activity;
			}
		}
		return activity;
	}

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : registered()) {
			if (w.broadcastReceiver == receiver) {
				context = w.context;
			}
		}
		super.onReceive(context, intent, abort);
	}

	private static List<ShadowApplication.Wrapper> registered() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
	}
}
