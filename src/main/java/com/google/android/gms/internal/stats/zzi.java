/*
 * Unchecked exception that declares only constructors: one with no message and one that passes its
 * message to RuntimeException.
 */
package com.google.android.gms.internal.stats;

import annotation.ParameterMarker;

public final class zzi extends RuntimeException {
    public zzi() {
    }

    public zzi(@ParameterMarker String str) {
        super(str);
    }
}
