/*
 * Static logger that filters calls by a numeric level and copies info, warn and error lines to a
 * dated text file when file logging is on. logLevel starts at 0, which silences every method until
 * setLevel raises it. setFileLogging opens or closes the shared buffered writer that writeToFile
 * appends to.
 */
package com.obvaren.emicall.utils;

import android.util.Log;

import com.obvaren.emicall.cache.ExternalStoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
    
    // Debug Levels
    private static int logLevel = 0;
    /**
     * The filtering methods compare logLevel with literal numbers equal to these, not with the
     * fields themselves.
     */
    public static int WARN_LEVEL = 2;
    public static int DEBUG_LEVEL = 4;
    public static int VERBOSE_LEVEL = 5;
    public static int ASSERT_LEVEL = 6;
    public static int INFO_LEVEL = 3;
    
    // variables for writing to file.
    private static Boolean fileLoggingEnabled = false;
    /**
     * Computed once at class initialization from the external storage path.
     */
    private static String logDirectory = ExternalStoragePaths.getExternalStoragePath() + "/EmiCall/logs/";
    private static int logIndex = 0;
    private static String logFileName = "Log.txt";
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static File logFile = null;
    private static FileWriter fileWriter = null;
    private static BufferedWriter bufferedWriter = null;

    public static void setLevel(int level) {
        logLevel = level;
    }

    public static int getLevel() {
        return logLevel;
    }

    /**
     * Thresholds: verbose needs 5 or more, debug 4 or more, warn 2 or more, and info and error any
     * level above 0. Example: level 3 prints info, warn and error but not debug or verbose.
     */
    public static void verbose(String tag, String logLine) {
        if (logLevel >= 5) {
            Log.v(tag, logLine);
        }
    }

    public static void debug(String tag, String logLine) {
        if (logLevel >= 4) {
            Log.d(tag, logLine);
        }
    }
    
    public static void debugWithThrowable(String tag, String logLine, Throwable t) {
        if (logLevel >= 4) {
            Log.d(tag, logLine, t);
        }
    }

    public static void info(String tag, String logLine) {
        if (logLevel > 0) {
            Log.i(tag, logLine);
            if (fileLoggingEnabled) {
                // File lines carry type 3 for info, 2 for warn and 1 for error; verbose and debug
                // lines never reach the file.
                writeToFile(String.valueOf(3), tag, logLine);
            }
        }
    }

    public static void warn(String tag, String logLine) {
        if (logLevel >= 2) {
            Log.w(tag, logLine);
            if (fileLoggingEnabled) {
                writeToFile(String.valueOf(2), tag, logLine);
            }
        }
    }
    
    public static void warnWithThrowable(String tag, String logLine, Throwable t) {
        if (logLevel >= 2) {
            Log.w(tag, logLine, t);
            if (fileLoggingEnabled) {
                // Only the message text goes to the file; the throwable is printed to logcat
                // alone.
                writeToFile(String.valueOf(2), tag, logLine);
            }
        }
    }

    public static void error(String tag, String logLine) {
        if (logLevel > 0) {
            Log.e(tag, logLine);
            if (fileLoggingEnabled) {
                writeToFile(String.valueOf(1), tag, logLine);
            }
        }
    }
    
    public static void errorWithThrowable(String tag, String logLine, Throwable t) {
        if (logLevel > 0) {
            Log.e(tag, logLine, t);
            if (fileLoggingEnabled) {
                writeToFile(String.valueOf(1), tag, logLine);
            }
        }
    }

    /**
     * 设置文件日志.
     * 
     * @param enable - 是否写入日志文件
     */
    public static void setFileLogging(boolean enable) {
        // Enabling names the file after today's date, yyyy-MM-dd followed by _Log.txt. It creates
        // the folder and file if missing and opens the file in append mode, so earlier lines from
        // that day are kept. If opening fails the error is only printed and the flag still reads
        // true.
        if (enable) {
            fileLoggingEnabled = true;
            Date date = new Date();
            String dateString = dateFormat.format(date);
            logFile = new File(logDirectory, dateString + "_" + logFileName);

            File directory = new File(logDirectory);

            try {
                if (!directory.exists()) {
                    // mkdirs also creates any missing parent folders.
                    directory.mkdirs();
                }
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                fileWriter = new FileWriter(logFile, true);
                bufferedWriter = new BufferedWriter(fileWriter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fileLoggingEnabled = false;
            // Closing the buffered writer flushes any lines still held in its buffer.
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                    bufferedWriter = null;
                }
                if (fileWriter != null) {
                    fileWriter.close();
                    fileWriter = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入日志文件.
     * 
     * @param logType - 日志类型.
     * @param logTag - 日志标签.
     * @param logLine - 日志内容.
     */
    private static void writeToFile(String logType, String logTag, String logLine) {
        // Lines reach disk only when the buffer fills or file logging is turned off. Each line is
        // the timestamp, type, tag and text, separated by four spaces.
        if (bufferedWriter != null) {
            Date date = new Date();
            String time = timestampFormat.format(date);
            String line = time + "    " + logType + "    " + logTag + "    " + logLine;
            try {
                bufferedWriter.write(line);
                bufferedWriter.newLine();                        
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
