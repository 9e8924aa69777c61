// Stand-in for the Bytedance AppLog (Ranger) SDK: writes each event to the log, nothing is sent.
package com.bytedance.applog;

/** 接收 AppLog 的日志 */
public interface ILogger {
    void log(String message, Throwable throwable);
}
