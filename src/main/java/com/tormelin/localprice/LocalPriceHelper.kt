/*
 * Converts store prices into localized price text and order parameters, with all lookups going to
 * one shared LocalPriceData instance. updateLocalPrice loads item data into that instance, and the
 * getPriceText overloads all end in the Int-flag variant, which picks between a factor-based price
 * and a plain localized price. A blacklist of product ids makes price lookups return the original
 * text and order lookups return an empty map. clearCache empties the blacklist and marks the data
 * invalid, and goodsInfoService writes the item maps as JSON into a cache file.
 */
package com.tormelin.localprice

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tormelin.localprice.data.GoogleItemData
import com.tormelin.localprice.data.LocalPriceData
import com.tormelin.localprice.data.TransmissionData
import java.io.File
import fileio.TextFileWriter

object LocalPriceHelper {

    //手动停用某产品的本地化信息
    const val UN_ENABLE_FACTOR: Float = -1f

    /**
     * Baseline for the Int flag of getPriceText: only values above 0 ask for a generated title in
     * the factor branch.
     */
    private const val DEFAULT_LOCAL_PRICE_CODE = 0

    //外层可以根基这个判断是否开启本地化功能
    const val ENABLE_LOCAL_PRICE_CODE = DEFAULT_LOCAL_PRICE_CODE

    /**
     * Single instance shared by every method here, so updates, reads and clearCache all act on the
     * same state.
     */
    private val localPriceData = LocalPriceData()

    /**
     * Filled only by setLocalPriceBlackCodeList and emptied by clearCache; ids in it match
     * cdItemId or currentProductId.
     */
    private val localPriceBlackCodeList = ArrayList<Int>()// 黑名单

    fun isDataInValid(): Boolean = localPriceData.isDataInValid

    private fun getLocalPriceData(): LocalPriceData = localPriceData

    /**
     * 清除数据
     */
    fun clearCache() {
        localPriceBlackCodeList.clear()
        localPriceData.setDataInvalid()
    }

    fun setDebug(debug: Boolean) {
        localPriceData.setDebug(debug)
    }

    /**
     * 获取原本地化字符串
     * @param code 谷歌返回的国家码
     * @param originPrice 原价，不包括货币符号，例如只填写3.69美元时，填写3.69.
     * @return 格式化后的字符串，为空时返回空串
     */
    fun getOriginString(code: String?, originPrice: Float): String {
        if (TextUtils.isEmpty(code)) {
            return ""
        }
        // Passes an empty original text, so only the factor-based result is used; a null or empty
        // result becomes "".
        return getLocalPriceData()?.getLocalFormatPriceByFactor("", code, originPrice).let {
            return it?.takeIf { it.isNotEmpty() } ?: ""
        }
    }

    /**
     * 按 cdItemId 分组，每个商品取第一条数据更新本地价格
     */
    fun updateLocalPrice(map: Map<String, List<GoogleItemData>>) {
        // putAll lets a later group replace an earlier one with the same cdItemId, so if two map
        // entries both hold items with cdItemId "a", only the group seen last survives.
        val items = HashMap<String, List<GoogleItemData>>()
        map.forEach { (_, u: List<GoogleItemData>) ->
            items.putAll(u.groupBy { it.cdItemId })
        }

        val itemMap = mutableMapOf<String, GoogleItemData>()
        // groupBy never creates an empty list, so u[0] always exists and is the first item in its
        // group.
        items.forEach { (n, u) ->
            itemMap[n] = u[0]
        }

        getLocalPriceData().updateLocalPrice(itemMap)
    }

    fun getPriceText(
        originPriceText: String?,
        code: String?,
        cdItemId: Int,
        originPrice: Float,
        currencyAmount: Float,
        isAddColon: Boolean = false
    ): String? {
        // A zero amount returns the original text and avoids dividing by zero; otherwise the unit
        // price is passed on, e.g. 9.99 / 3 = 3.33.
        if (currencyAmount == 0f) {
            return originPriceText
        } else {
            return getPriceText(
                originPriceText,
                code,
                cdItemId,
                originPrice / currencyAmount,
                isAddColon
            )
        }
    }

    fun getPriceText(
        originPriceText: String?,
        code: String?,
        cdItemId: Int,
        originPrice: Float,
        currencyAmount: Float
    ): String? {
        if (currencyAmount == 0f) {
            return originPriceText
        } else {
            // Goes through the four-argument overload, which adds isAddColon = false.
            return getPriceText(originPriceText, code, cdItemId, originPrice / currencyAmount)
        }
    }

    fun getPriceText(
        originPriceText: String?,
        code: String?,
        cdItemId: Int
    ): String? {
        // A factor of -1 fails the originPrice > -1 test later, so this path always uses the plain
        // localized price.
        return getPriceText(originPriceText, code, cdItemId, UN_ENABLE_FACTOR, false)
    }

    fun getPriceText(
        originPriceText: String?,
        code: String?,
        cdItemId: Int,
        originPrice: Float
    ): String? {
        return getPriceText(originPriceText, code, cdItemId, originPrice, false)
    }

    fun getPriceText(
        originPriceText: String?,
        code: String?,
        cdItemId: Int,
        originPrice: Float,
        isAddColon: Boolean = false
    ): String? {
        // Maps the Boolean onto the Int flag: true becomes 1, false becomes 0.
        return getPriceText(
            originPriceText,
            code,
            cdItemId,
            originPrice,
            if (isAddColon) 1 else 0// 1代表尝试生成
        )
    }

    /**
     * 参数校验
     * code校验，判断code是否有效
     * factor校验，是走 原价，手标，还是谷歌本地化信息
     */
    fun getPriceText(
        originPriceText: String?,
        code: String?,
        cdItemId: Int,
        originPrice: Float,
        isAddColon: Int = DEFAULT_LOCAL_PRICE_CODE
    ): String? {
        // The blacklist is checked before the code, so a blacklisted item keeps its original text
        // even when the code is valid.
        if (localPriceBlackCodeList.contains(cdItemId)) {// 黑名单
            return originPriceText
        }

        if (code.isNullOrEmpty()) {
            return originPriceText
        }

        return getLocalPriceData().let { data: LocalPriceData ->
            if (originPrice > UN_ENABLE_FACTOR) {// 有汇率
                // Any value above -1 counts as a factor, including 0. An empty result falls back
                // to the original text.
                val localPriceText =
                    data.getLocalFormatPriceByFactor(originPriceText, code, originPrice)
                if (localPriceText.isNullOrEmpty()) {// 异常，取原本地化字符串
                    originPriceText
                } else {
                    // A title is generated only when the flag is above 0; otherwise the formatted
                    // price is returned unchanged.
                    if (isAddColon > DEFAULT_LOCAL_PRICE_CODE) {
                        getLocalPriceData().getLocalTitle(code, localPriceText, isAddColon)
                    } else {
                        localPriceText
                    }
                }
            } else {// 纯本地化逻辑
                // Unlike the factor branch, this branch always passes through getLocalTitle, even
                // when the flag is 0.
                val localPriceText = data.getLocalPrice(originPriceText, code)
                if (localPriceText.isNullOrEmpty()) {// 异常，取原本地化字符串
                    originPriceText
                } else {
                    getLocalPriceData().getLocalTitle(code, localPriceText, isAddColon)
                }
            }
        }
    }

    fun getPriceString(code: String?): String {
        if (TextUtils.isEmpty(code)) {
            return ""
        }

        // Uses an empty original text, so a missing local price becomes "".
        return getLocalPriceData().getLocalPrice("", code).let {
            return it ?: ""
        }
    }

    fun setLocalPriceBlackCodeList(list: List<Int>) {
        // Replaces the whole blacklist instead of appending to it.
        LocalPriceHelper.localPriceBlackCodeList.clear()
        LocalPriceHelper.localPriceBlackCodeList.addAll(list)
    }

    fun getOrderParam(
        itemId: String?,
        currentProductId: Int
    ): Map<String, Any> {
        if (localPriceBlackCodeList.contains(currentProductId)) {// 黑名单
            return HashMap()
        }

        return localPriceData.getOrderParam(itemId)
    }

    fun getOrderParam(
        itemId: String?,
        currentProductId: Int,
        googlePrice: Float?,
        localPrice: Float?
    ): Map<String, Any> {
        if (localPriceBlackCodeList.contains(currentProductId)) {// 黑名单
            return HashMap()
        }

        // 本地价与谷歌价的比值
        val factor =
            if (localPrice != null && googlePrice != null && googlePrice != 0f) {
                // Ratio of local price to Google price, e.g. 2.5 / 2.0 = 1.25; a missing value or
                // a zero Google price gives 1.
                localPrice / googlePrice
            } else {
                1f
            }

        return localPriceData.getOrderParamWithFactor(itemId, factor)
    }

    fun goodsInfoService(
        context: Context?,
        itemIds: HashMap<String, MutableList<GoogleItemData>?>,
        subItemIds: HashMap<String, MutableList<GoogleItemData>?>
    ) {
        val data = JSON.toJSONString(TransmissionData(itemIds, subItemIds))

        getSavePath(context).let {
            kotlin.runCatching {
                File(it).apply {
                    // Deleting first means the file holds only the latest snapshot. If
                    // createNewFile returns false nothing is written, and runCatching swallows any
                    // exception.
                    if (exists()) {
                        delete()
                    }

                    if (createNewFile()) {
                        TextFileWriter.write(absolutePath, data)
                    }
                }
            }
        }
    }

    /**
     * 存储的文件路径
     */
    fun getSavePath(context: Context?): String {
        return context?.let {
            // With a null context the path is "", and the write in goodsInfoService then throws
            // inside runCatching.
            File(it.cacheDir, "local_price.txt").absolutePath
        } ?: ""
    }

    /**
     * 主动检查
     */
    fun checkSymbol(symbol: String? = null) {
        localPriceData.checkSymbol(symbol)
    }
}
