package com.tormelin.desk

/** The strings joined with commas, e.g. ["3", "7"] gives "3,7". */
fun List<String>.toJoinedString(): String = joinToString(",")
