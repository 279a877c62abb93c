package com.tormelin.setting.qaconfig.data

/** One environment: its name and its host redirections ("from_to" entries, mapped into hostMap). */
class QALocalHostConfigBean {
    var env: String? = null
    var hostList: List<String>? = null
    var hostMap: Map<String, String>? = null
}
