/* Stand-in for the XXPermissions library (com.hjq.permissions): the permission names used here. */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;
}
