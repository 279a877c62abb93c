package com.tormelin.welfare.topskin

import android.graphics.Color

/** The welfare header's colours: LIGHT for a dark background picture, DARK for a light one. */
enum class TopSkin(
    val topImgColor: Int,
    val topEXtendColor: Int,
    val titleColor: Int,
    val itemTitleColor: Int,
    val itemSubTitleColor: Int,
    val itemArrowColor: Int,
) {
    LIGHT(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.parseColor("#ccffffff"), Color.parseColor("#99ffffff")),
    DARK(Color.parseColor("#191919"), Color.parseColor("#191919"), Color.parseColor("#191919"),
        Color.parseColor("#191919"), Color.parseColor("#666666"), Color.parseColor("#999999")),
}
