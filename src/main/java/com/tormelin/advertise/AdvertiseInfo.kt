package com.tormelin.advertise

/** The ad that was shown, as the ad flow reports it with a reward. */
class AdvertiseInfo(@JvmField val adUnitId: String? = null)
