// Stand-in for an ad service: a load ends on the main looper; a shown ad shows nothing and closes at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    var isLoading = false
        private set

    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            isLoaded = true
        }
    }

    fun show() {
        isLoaded = false
        adListener?.onAdClosed()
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
