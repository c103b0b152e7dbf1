// Stand-in for Google's User Messaging Platform ConsentForm (the UMP SDK is not served); only its
// dismissed listener is used.
package com.google.android.ump;

/** A consent form; the stand-in never needs one. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** [error] is null when no error occurred. */
        void onConsentFormDismissed(FormError error);
    }
}
