// Stand-in for the com.anthonycr.grant library's PermissionsManager.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the com.anthonycr.grant library's PermissionsManager: asks the system only for the
 * permissions not yet granted, keeps each waiting action, and resolves it when the activity passes
 * the request's result to notifyPermissionsChange.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;

    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private final List<PendingRequest> pendingRequests = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                      PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingRequests.add(new PendingRequest(missing, action));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * An action gets onGranted once all its permissions are granted, or onDenied for the first of
     * them that is denied; either way it is then forgotten. Actions run after the bookkeeping, so
     * they may start new requests.
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<PendingRequest> resolved = new ArrayList<>();
        Iterator<PendingRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            PendingRequest request = iterator.next();
            for (int i = 0; i < permissions.length && request.denied == null; i++) {
                if (request.waitingFor.contains(permissions[i])) {
                    if (results[i] == PackageManager.PERMISSION_GRANTED) {
                        request.waitingFor.remove(permissions[i]);
                    } else {
                        request.denied = permissions[i];
                    }
                }
            }
            if (request.denied != null || request.waitingFor.isEmpty()) {
                iterator.remove();
                resolved.add(request);
            }
        }
        for (PendingRequest request : resolved) {
            if (request.denied != null) {
                request.action.onDenied(request.denied);
            } else {
                request.action.onGranted();
            }
        }
    }

    private static class PendingRequest {

        final Set<String> waitingFor;

        final PermissionsResultAction action;

        String denied;

        PendingRequest(List<String> permissions, PermissionsResultAction action) {
            this.waitingFor = new HashSet<>(permissions);
            this.action = action;
        }
    }
}
