/*
 * Snapshot of a throwable's class name, message, thread name and stack trace, taken from a
 * Throwable or supplied directly, with accessors for the top stack frame.
 */
package com.alibaba.apmplus.agent.android.exception;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ThrowableInfo{
    private String className;
    private String threadName;
    private StackTraceElement[] stackTrace;
    private final AtomicLong counter = new AtomicLong(1L);
    private String message;
    private Map<String, String> extras;

    public ThrowableInfo(String className, String message, String threadName, StackTraceElement[] stackTrace) {
        this(className, message, threadName, stackTrace, null);
    }

    public ThrowableInfo(String className,  String message, String threadName,StackTraceElement[] stackTrace, Map<String, String> extras){
        this.className = className;
        this.message = message;
        this.threadName = threadName;
        this.stackTrace = stackTrace;
        this.extras = extras;

    }

    public ThrowableInfo(Throwable t) {
        // Records the name of the thread that builds the info, which is the throwing thread only
        // when it is built there.
        this(t, Thread.currentThread().getName());
    }

    public ThrowableInfo(Throwable t, String threadName) {
        this(t.getClass().getName(), t.getMessage(), threadName, t.getStackTrace());
    }

    public String getClassName() {
        return className;
    }

    public String getTopClassName(){
        // Both top-frame accessors read element 0, so the stack trace must be non-null and
        // non-empty.
        return stackTrace[0].getClassName();
    }

    public String getTopMethodName(){
        return stackTrace[0].getMethodName();
    }

    public String getMessage(){
        return message;
    }
    public StackTraceElement[] getStackTrace(){
        return this.stackTrace;
    }


}
