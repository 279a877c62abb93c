package com.tormelin.advertise

import com.tormelin.zone.ndaction.ActionHandler

/**
 * The handler given to an ad action: receives the action's messages (9088 once the reward was
 * granted) and, from the ad flow, [onAdReward] when the user earned the reward.
 */
open class AdvertiseActionHandler : ActionHandler() {
    open fun onAdReward(p: AdvertiseInfo?) {}
}
