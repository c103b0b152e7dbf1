/*
 * Loads AdMob native ads and renders them into a caller's container. loadingAd builds an AdLoader
 * whose native-ad handler passes the loaded NativeAd to onLoadSuccess, while its listener maps
 * clicks, failures and impressions onto the inherited adCallBack. The companion functions are
 * later called with that NativeAd. Each one inflates a NativeAdView, copies text and icon into its
 * child views, registers those views as the ad's assets and replaces the container's contents with
 * it. fillNavMaterial uses the full layout with a MediaView, and fitSmallNavMaterial uses the
 * small layout without one.
 */
package com.example.flashboy.flashAd.admob

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.flashboy.AppResources
import com.example.flashboy.flashAd.base.BaseAd
import com.example.flashboy.provider.ContextProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class AdMobNav : BaseAd() {
    override fun loadingAd(id: String, place: String, type: String) {
        val adLoader = AdLoader.Builder(ContextProvider.context, id)
            .forNativeAd {
                // Success is reported through this handler rather than the AdListener, which here
                // only reports failures, clicks and impressions.
                adCallBack.onLoadSuccess(it)
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    adCallBack.onClick()
                }

                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)
                    adCallBack.onLoadFail(p0.code.toString(),p0.message)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    // onShow is tied to the SDK's impression, which comes after the ad is rendered
                    // through a fill function and displayed, not when it loads.
                    adCallBack.onShow()
                }
            }).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    companion object {
        fun fillNavMaterial(
            context: Context,
            viewGroup: ViewGroup,
            nativeAd: NativeAd
        ) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied; the view gets its layout params from addView at the end.
            val admobNativeView =
                inflater.inflate(AppResources.Layout.nativeAd, null) as NativeAdView
            //headline
            val headline = admobNativeView.findViewById<TextView>(AppResources.Id.adHeadline)
            val body = admobNativeView.findViewById<TextView>(AppResources.Id.adBody) //body text
            val icon = admobNativeView.findViewById<ImageView>(AppResources.Id.adIcon)
            val button = admobNativeView.findViewById<TextView>(AppResources.Id.adCallToAction)
            val mediaView = admobNativeView.findViewById<MediaView>(AppResources.Id.adMedia)
            // Registering the MediaView lets the SDK place the ad's main image or video in it; the
            // small layout has no such view.
            admobNativeView.mediaView = mediaView

            //binding
            headline.text = nativeAd.headline
            body.text = nativeAd.body

            val iconImage = nativeAd.icon
            // A missing icon leaves the image view as the layout defines it; only a present icon
            // clears the background, 0 being fully transparent.
            if (iconImage != null) {
                icon.setImageDrawable(iconImage.drawable)
                icon.setBackgroundColor(0)
            }
            //Set the call to action button text.
            button.text = nativeAd.callToAction

            //set the clickable assets
            admobNativeView.headlineView = headline
            admobNativeView.bodyView = body
            admobNativeView.iconView = icon
            admobNativeView.callToActionView = button

            headline.setBackgroundColor(0)
            body.setBackgroundColor(0)

            // setNativeAd comes after every asset view is registered so the SDK tracks clicks and
            // impressions on them; removeAllViews before addView keeps only this one ad in the
            // container.
            admobNativeView.setNativeAd(nativeAd)
            viewGroup.removeAllViews()
            viewGroup.addView(admobNativeView)
        }

        fun fitSmallNavMaterial(
            context: Context,
            viewGroup: ViewGroup,
            nativeAd: NativeAd
        ) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val admobNativeView =
                inflater.inflate(AppResources.Layout.nativeAdSmall, null) as NativeAdView
            //headline
            val headline = admobNativeView.findViewById<TextView>(AppResources.Id.adHeadline)
            val body = admobNativeView.findViewById<TextView>(AppResources.Id.adBody) //body text
            val icon = admobNativeView.findViewById<ImageView>(AppResources.Id.adIcon)
            val button = admobNativeView.findViewById<TextView>(AppResources.Id.adCallToAction)

            //binding
            headline.text = nativeAd.headline
            body.text = nativeAd.body

            val iconImage = nativeAd.icon
            if (iconImage != null) {
                icon.setImageDrawable(iconImage.drawable)
                icon.setBackgroundColor(0)
            }
            //Set the call to action button text.
            button.text = nativeAd.callToAction

            //set the clickable assets
            admobNativeView.headlineView = headline
            admobNativeView.bodyView = body
            admobNativeView.iconView = icon
            admobNativeView.callToActionView = button

            headline.setBackgroundColor(0)
            body.setBackgroundColor(0)

            admobNativeView.setNativeAd(nativeAd)
            viewGroup.removeAllViews()
            viewGroup.addView(admobNativeView)
        }
    }
}
