/*
 * Exposes one custom permission name as a string constant.
 */
package com.nortevo.improvegrades;

public final class Manifest {
    public static final class permission {
        public static final String improvegrades = "getui.permission.GetuiService.com.nortevo.improvegrades";
    }
}
