/*
 * Declares the application's custom push-message permission name as a string constant.
 */
package com.peltalix.duoraorder_version1;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE ="com.peltalix.duoraorder_version1.permission.JPUSH_MESSAGE";
    }
}
