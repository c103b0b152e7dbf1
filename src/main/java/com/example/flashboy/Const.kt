/*
 * Groups fixed string constants under Config and device and app facts under Network, all of the
 * latter read through ContextProvider.context, which must be set before any Network member is
 * touched. Each Network getter recomputes its value on every access, and several of them catch
 * exceptions and fall back to an empty string, zero or a default version name. baseParam instead
 * is filled once, when the companion is initialized, by calling those getters into a Gson
 * JsonObject, so time-dependent entries such as current keep that first value unless baseParam is
 * reassigned.
 */
package com.example.flashboy

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import com.example.flashboy.provider.ContextProvider
import com.google.gson.JsonObject

interface Const {
    interface Config {
        companion object {
            const val configTxt = "config.txt"
            const val privacy = "privacy"
            const val vpsTxt = "vps.txt"
            const val best = "bestCountry"
            const val splashTime = "splashTime"
        }
    }

    interface Network {
        companion object {
            val app_name: String get() = ContextProvider.context.packageName
            /**
             * ISO country code of the SIM from TelephonyManager; any exception, including a failed
             * cast, gives an empty string.
             */
            val stateSim: String get() = try {
                val tm =
                    ContextProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                tm.simCountryIso
            } catch (e: Exception) {
                ""
            }
            /**
             * From API 24 the first entry of the locale list is used; older versions read the
             * single locale field.
             */
            val productLanguage: String
                get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContextProvider.context.resources.configuration.locales.get(0).language
                } else {
                    ContextProvider.context.resources.configuration.locale.language
                }
            /**
             * Same lookup as stateSim, so both keys in baseParam carry the same value.
             */
            val nationality: String get() = try {
                val tm =
                    ContextProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                tm.simCountryIso
            } catch (e: Exception) {
                ""
            }
            val versionCode: Int
                get() = try {
                    val packageInfo = ContextProvider.context.packageManager.getPackageInfo(
                        app_name, 0
                    )
                    // longVersionCode is a Long from API 28; toInt keeps only its low 32 bits, so
                    // a code of 4294967297 becomes 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode.toInt()
                    } else {
                        packageInfo.versionCode
                    }
                } catch (e: Exception) {
                    0
                }
            val versionName: String
                get() = try {
                    val packageInfo = ContextProvider.context.packageManager.getPackageInfo(
                        app_name, 0
                    )
                    // A null versionName makes the non-null assertion throw, and the catch turns
                    // that into "1.0.0".
                    packageInfo.versionName!!
                } catch (e: Exception) {
                    "1.0.0"
                }

            private val deviceId: String
                @SuppressLint("HardwareIds") get() = Settings.Secure.getString(
                    ContextProvider.context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )

            private val kitCode: Int get() = Build.VERSION.SDK_INT

            private val network: String get() = try {
                val tm =
                    ContextProvider.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val networkOperator = tm.networkOperator
                // An empty network operator, such as when no network is registered, falls back to
                // the SIM operator code.
                if (networkOperator.isEmpty()) {
                    tm.simOperator
                } else {
                    networkOperator
                }
            } catch (e: Exception) {
                ""
            }

            /**
             * Recomputed on each read, but baseParam captures it only once.
             */
            private val current: Long get() = System.currentTimeMillis()
            private val startAppTime
                get() = try {
                    val appInfo =
                        ContextProvider.context.packageManager.getPackageInfo(app_name, 0)
                    // Install time in milliseconds since the epoch; 0L if the package lookup
                    // fails.
                    appInfo.firstInstallTime
                } catch (e: Exception) {
                    0L
                }
            /**
             * adNumber is always sent empty here, and the last two entries are fixed numbers.
             */
            var baseParam: JsonObject =
                JsonObject().apply {
                    addProperty(
                        "app_name",
                        app_name
                    )
                    addProperty("versionCode", versionCode)
                    addProperty("deviceId", deviceId)
                    addProperty("adNumber", "")
                    addProperty("kitCode", kitCode)
                    addProperty("productLanguage", productLanguage)
                    addProperty("nationality", nationality)
                    addProperty("current", current)
                    addProperty("network", network)
                    addProperty("stateSim", stateSim)
                    addProperty("startAppTime", startAppTime)
                    addProperty("langqiu", 2222)
                    addProperty("chang", 1998)
                }
        }
    }
}
