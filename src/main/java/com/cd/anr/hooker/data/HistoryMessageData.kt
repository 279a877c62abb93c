package com.cd.anr.hooker.data

/** One main-looper message counted by ReceiverDispatcher: its timings and when it was recorded. */
class HistoryMessageData(val start: Long, val what: Int, val wall: Long, val cpu: Long, val recordTime: Long)
