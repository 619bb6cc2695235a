/*
 * Stand-in for the Grant permissions library (com.anthonycr.grant), which is not served here.
 * Same two callbacks the app overrides; see PermissionsManager.
 */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

	public abstract void onGranted();

	public abstract void onDenied(String permission);
}
