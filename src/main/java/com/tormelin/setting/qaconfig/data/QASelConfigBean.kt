package com.tormelin.setting.qaconfig.data

/** The QA dialog's saved choice: the environment and its two switches. */
class QASelConfigBean {
    var isOpenBall: Boolean = false
    var isRetry: Boolean = false
    var qaLocalConfigBean: QALocalHostConfigBean? = null
}
