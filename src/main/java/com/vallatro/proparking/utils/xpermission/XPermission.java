/*
 * Runs a permission request in two steps: request checks which permissions are missing and
 * launches the system request for those only. onResult then sorts the answer into success or
 * refusal. When force is set and a refused permission may no longer be asked, openSetting launches
 * the listener's settings intent. Each launch registers a fresh launcher under a unique key and
 * keeps it in launcher, so that its result handler can unregister it.
 */
package com.vallatro.proparking.utils.xpermission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks Android for permissions through the activity's result registry, so the activity needs no
 * onRequestPermissionsResult of its own. With force (the default) a permission refused for good
 * leads to the listener's settings intent.
 */
public class XPermission {
    /**
     * Static, so keys stay unique across all instances; registering twice under one key in a
     * registry would not give two independent launchers.
     */
    private static int seq;
    private final Activity activity;
    private String[] permissions = new String[0];
    private boolean force = true;
    /**
     * Only the latest registration is held, so one request at a time per instance is what the
     * unregister calls assume.
     */
    private ActivityResultLauncher<?> launcher;

    public XPermission(Activity activity) {
        this.activity = activity;
    }

    public XPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public XPermission force(boolean force) {
        this.force = force;
        return this;
    }

    public void request(PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        // When everything is already granted, onSucceed runs at once and no launcher is
        // registered.
        if (missing.isEmpty()) {
            listener.onSucceed();
            return;
        }
        // A keyed registration through the registry, unlike registerForActivityResult, may be made
        // after the activity has started.
        ActivityResultLauncher<String[]> l = registry().register("xpermission#" + seq++,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> onResult(missing, result, listener));
        launcher = l;
        l.launch(missing.toArray(new String[0]));
    }

    private void onResult(List<String> asked, Map<String, Boolean> result, PermissionListener listener) {
        // Unregisters first, so the keyed entry does not stay in the registry whichever branch
        // follows.
        launcher.unregister();
        List<String> refused = new ArrayList<>();
        for (String p : asked) {
            // A missing entry counts as refused, the same as false; e.g. a dismissed request can
            // return an empty map.
            if (!Boolean.TRUE.equals(result.get(p))) refused.add(p);
        }
        if (refused.isEmpty()) {
            listener.onSucceed();
            return;
        }
        listener.onRefusedPermission(refused.toArray(new String[0]));
        if (!force) return;
        for (String p : refused) {
            // After a refusal, a false rationale flag means the system will not show the dialog
            // again, so only settings can grant it; only the first such permission opens settings.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                openSetting(listener, p);
                return;
            }
        }
    }

    private void openSetting(PermissionListener listener, String permission) {
        Intent intent = listener.tryToOpenSetting(permission);
        if (intent == null) {
            listener.onRefusedSetting();
            return;
        }
        ActivityResultLauncher<Intent> l = registry().register("xpermission#" + seq++,
                new ActivityResultContracts.StartActivityForResult(), r -> {
                    launcher.unregister();
                    // The settings screen returns no grant state, so the listener has to check the
                    // permissions again itself.
                    listener.onSettingResult();
                });
        launcher = l;
        l.launch(intent);
    }

    private ActivityResultRegistry registry() {
        // Throws ClassCastException for an activity that is not a ComponentActivity.
        return ((ComponentActivity) activity).getActivityResultRegistry();
    }
}
