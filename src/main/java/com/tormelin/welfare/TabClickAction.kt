package com.tormelin.welfare

import android.view.View
import com.tormelin.R
import com.tormelin.netprotocol.data.NavigatorVo
import com.tormelin.widgets.LinearVerticalLayoutManager
import com.tormelin.welfare.adapter.WelfareItem
import com.tormelin.zone.ndaction.ActionDispatcher
import track.TrackElement
import track.TrackHelper
import sensors.SensorsPayload

/**
 * Navigator tab click handler. The tapped view carries its NavigatorVo and its position as view
 * tags.
 */
internal class TabClickAction(private val activity: WelfareActivity) : Function1<View, Unit> {
        override fun invoke(v: View) {
            val binding = activity.bindingOf() ?: return
            val adapter = activity.adapter ?: return
            val vo = v.getTag(R.id.style_click_wrap_data) ?: return
            val pos = v.getTag(R.id.style_click_position)

            if (vo is NavigatorVo) {
                if (pos is Int) {
                    val builder = SensorsPayload.Builder()
                    builder.payload.title = vo.title
                    // Tracked positions are 1-based, so tag position 0 is reported as 1.
                    val payload = builder.setPosition(pos + 1).build()

                    TrackHelper.trackWithPayload(
                        v,
                        TrackElement.navigatorTab,
                        activity.pageHeaderSensorData,
                        false,
                        payload
                    )
                }

                if (vo.successorType == 1) {
                    ActionDispatcher.open(v, vo.successorContent, null)
                }

                /*
                 * _vo.successorType = 2 表示滚动到页面对应的指定位置
                 * _vo.successorContent = 将要滚动到对应的模块页的模块id
                 */
                if (vo.successorType == 2) {
                    // A non-numeric successorContent makes toInt throw. That, and any other
                    // exception during the search or scroll, is swallowed here, so the tap just
                    // does nothing.
                    runCatching {
                        val moduleId = vo.successorContent.toInt()
                        // -1 means no item has a module type equal to the module id, and then
                        // nothing scrolls.
                        var scrollIndex = -1
                        val totalCount = adapter.itemCount
                        if (totalCount >= 0) {
                            for (i in 0..totalCount) {
                                val welfareItem = adapter.getItems<Any>()[i] as WelfareItem
                                // The first matching item wins, so later items with the same
                                // module type are never targets.
                                if (welfareItem.module?.moduleType == moduleId) {
                                    scrollIndex = i
                                    break
                                }
                            }
                        }

                        if (scrollIndex != -1) {
                            activity.behavior.refresh(false, true)
                            // An ongoing fling is stopped first so it does not carry on past the
                            // scroll to the target item.
                            binding.welfareList.stopScroll()
                            val recyclerViewLayoutManager = binding.welfareList.layoutManager
                            // The list is only scrolled when it uses LinearVerticalLayoutManager.
                            if (recyclerViewLayoutManager is LinearVerticalLayoutManager) {
                                val recyclerView = binding.welfareList
                                activity.scrollRecyclerTo(
                                    recyclerView,
                                    recyclerViewLayoutManager,
                                    scrollIndex
                                )
                            }
                        }
                    }
                }
            }
        }
    }
