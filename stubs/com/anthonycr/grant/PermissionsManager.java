/*
 * Stand-in for the Grant permissions library (com.anthonycr.grant), which is not served here.
 * It asks the user for nothing: it answers at once from the permissions the app already holds,
 * onGranted if every permission in the manifest is granted, else onDenied with the first that
 * is not.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsManager {

	private static PermissionsManager instance;

	public static synchronized PermissionsManager getInstance() {
		if (instance == null) {
			instance = new PermissionsManager();
		}
		return instance;
	}

	public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
		String[] permissions = null;
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			permissions = info.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					action.onDenied(permission);
					return;
				}
			}
		}
		action.onGranted();
	}
}
