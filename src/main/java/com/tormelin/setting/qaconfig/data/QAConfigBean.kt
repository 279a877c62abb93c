package com.tormelin.setting.qaconfig.data

/** QA_CONFIG.json: the test environments a QA build may switch to. */
class QAConfigBean {
    var hosts: ArrayList<QALocalHostConfigBean>? = null
}
