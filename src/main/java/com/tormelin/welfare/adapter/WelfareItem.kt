package com.tormelin.welfare.adapter

import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.netprotocol.data.WelfareModuleVo
import com.tormelin.welfare.SignData
import java.util.Objects

/**
 * A row of the welfare page, by [type]: 1 and 11–15 a task (15 done), 2 the sign-in module,
 * 3 banners, 4 the tasks' head, 5 "show more" (folding [children]), a book row with 0x1000000 set.
 */
class WelfareItem() {
    var type = 0
    var task: TaskVo? = null
    var module: WelfareModuleVo? = null
    var signData: SignData? = null
    var banners: ArrayList<WelfareModuleVo.BannerVo>? = null
    var children: List<WelfareItem>? = null
    var bookData: BookItem? = null

    constructor(type: Int, task: TaskVo?, module: WelfareModuleVo?) : this() {
        this.type = type
        this.task = task
        this.module = module
    }

    /** Changes when what the row shows changes. */
    val dataHashCode: Int get() = Objects.hash(type, task, signData, bookData)
}
