// Stand-in for the Tencent Matrix fork's ILooperListener (not served in this form): told by
// LooperMonitor where each main-Looper message begins and ends. x is the Looper's log line
// (">>>>> Dispatching to ..." / "<<<<< Finished to ..."); id is the message's dispatch number, the
// same at its begin and its end.
package com.tencent.matrix.trace.listeners;

public interface ILooperListener {
    /** Only valid listeners are told. */
    boolean isValid();

    void onDispatchBegin(String x, long id);

    void onDispatchEnd(String x, long id);
}
