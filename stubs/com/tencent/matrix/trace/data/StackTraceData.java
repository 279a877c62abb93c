// Stand-in for the Tencent Matrix fork's StackTraceData (not served in this form): one sample of the
// main thread's stack (frames joined by '\n') and the uptime in ms when it was taken.
package com.tencent.matrix.trace.data;

public class StackTraceData {
    public final String stack;
    public final long time;

    public StackTraceData(String stack, long time) {
        this.stack = stack;
        this.time = time;
    }

    @Override
    public String toString() {
        return stack;
    }
}
