/*
 * Holds the push-service permission name string for this package.
 */
package com.android.egeanbindapp;

public final class Manifest {
    public static final class permission {
        public static final String egeanbindapp="getui.permission.GetuiService.com.android.egeanbindapp";
    }
}
