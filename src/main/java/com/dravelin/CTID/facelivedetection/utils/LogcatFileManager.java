/*
 * Runs logcat as a child process that writes timestamped log lines to the given file; start stops
 * any earlier capture first, so one instance runs at most one process.
 */
package com.dravelin.CTID.facelivedetection.utils;

import java.io.IOException;

/**
 * 把本应用的logcat输出写入文件
 */
public class LogcatFileManager {
    private Process process;

    public void start(String path) {
        stop();
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", path});
        } catch (IOException e) {
            process = null;
        }
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
