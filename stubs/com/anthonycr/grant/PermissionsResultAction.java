// Stand-in for the com.anthonycr.grant library's PermissionsResultAction.
package com.anthonycr.grant;

/**
 * Stand-in for the com.anthonycr.grant library's PermissionsResultAction: what to do once the
 * permissions of one request are granted, or one of them is denied.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
