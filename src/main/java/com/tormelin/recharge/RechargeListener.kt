package com.tormelin.recharge

/** Told how the recharge dialog ended: closed, or recharged (paid and confirmed). */
interface RechargeListener {
    fun onClose()
    fun onRechargeSuccess()
}
