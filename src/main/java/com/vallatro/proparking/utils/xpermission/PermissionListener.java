package com.vallatro.proparking.utils.xpermission;

import android.content.Intent;

public interface PermissionListener {
    void onSucceed();

    /** Called with the permissions the user refused. */
    void onRefusedPermission(String[] permissions);

    /** The intent that opens the settings for a permission refused for good, or null to skip them. */
    Intent tryToOpenSetting(String permission);

    void onRefusedSetting();

    /** Called on return from the settings screen. */
    void onSettingResult();
}
