// Stand-in for an ad service: a load ends on the main looper, filled while hasFill; a shown ad closes at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId = ""

    var adListener = AdListener()

    var hasFill = true

    var isLoading = false
        private set

    var isLoaded = false
        private set

    /**
     * Unlike the Mobile Ads SDK, no request is sent and no listener callback reports the load.
     */
    fun loadAd(adRequest: AdRequest) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            isLoaded = hasFill
        }
    }

    fun show() {
        isLoaded = false
        adListener.onAdClosed()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}
