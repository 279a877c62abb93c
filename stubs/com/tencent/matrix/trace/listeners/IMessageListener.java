// Stand-in for the Tencent Matrix fork's IMessageListener (not served in this form): what MessageOp
// reports for each main-Looper message.
package com.tencent.matrix.trace.listeners;

import com.tencent.matrix.trace.data.StackTraceData;

import java.util.List;

public interface IMessageListener {
    /**
     * @param message      the Looper's ">>>>> Dispatching to ..." line of the message
     * @param kind         MessageOp.KIND_FINISHED (0): the message has ended, told once;
     *                     MessageOp.KIND_BLOCKED (1): it is still running past the block delay, told
     *                     from the watcher thread at each stack sample
     * @param beginTime    uptime in ms when the message began
     * @param endTime      uptime in ms when it ended (for kind 1: now)
     * @param wallTime     endTime - beginTime, in ms
     * @param cpuTime      main-thread cpu time the message used, in ms (-1 for kind 1: not known
     *                     while it runs)
     * @param stacks       main-thread stack samples taken while it ran past the block delay
     * @param taskPriority the looper thread's priority (android.os.Process) when it began
     */
    void onMessage(String message, int kind, long beginTime, long endTime, long wallTime, long cpuTime,
                   List<StackTraceData> stacks, int taskPriority);
}
