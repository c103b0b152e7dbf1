/*
 * Asks the User Messaging Platform to update consent information for the activity, shows the
 * consent form only if the platform requires one, then calls after. The ConsentInformation is kept
 * in a lateinit field that each request reassigns, so reading it before the first request throws.
 */
package com.example.flashboy.provider

import android.app.Activity
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

object UmpProvider {
    private lateinit var consentInformation: ConsentInformation

    fun request(context: Activity, after: () -> Unit = {}) {
        val debugSettings = ConsentDebugSettings.Builder(context)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId("A8BE9083C7D9D697AD666A823EC38ABB")
            .build()

        // Set tag for under age of consent. false means users are not under age
        // of consent..
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(context)
        consentInformation.requestConsentInfoUpdate(
            context,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    context
                ) {
                    // Runs once the form is dismissed or not needed; a form error also lands here,
                    // so after is called either way.
                    after()
                }
            },
            {
                // A failed update still calls after, so the caller goes on without fresh consent
                // information.
                after()
            })
    }
}
