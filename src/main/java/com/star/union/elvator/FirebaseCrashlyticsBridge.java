/*
 * Turns an error type, a message and a newline-separated script traceback into a plain Throwable
 * and reports it to Firebase Crashlytics. buildContent forms the message, parseStackTrace builds
 * stack frames from the text, and recordException joins the two. A ready Throwable can also be
 * passed straight through.
 */
package com.star.union.elvator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用 Crashlytics 桥接类
 * <p>
 * App 层调用示例:
 * FirebaseCrashlyticsBridge.recordException(errorType, message, traceback);
 * FirebaseCrashlyticsBridge.recordException(customException);
 * </p>
 */
public class FirebaseCrashlyticsBridge {

    public static final int DEFAULT_LINE_NUMBER = 0;
    private static final Pattern FRAME_PATTERN = Pattern.compile("^(.+):(\\d+):\\s*(.*)$");

    /**
     * 构建错误内容
     */
    private static String buildContent(
            String errorType,
            String message
    ) {
        String content = message != null ? message : "";
        if (errorType != null && !errorType.isEmpty()) {
            // A type of "RuntimeError" with a null message gives "RuntimeError: ", while an empty
            // type leaves the message as it is.
            content = errorType + ": " + content;
        }
        return content;
    }

    /**
     * 解析堆栈信息
     */
    private static StackTraceElement[] parseStackTrace(String rawTraceback) {
        if (rawTraceback == null || rawTraceback.isEmpty()) {
            return new StackTraceElement[0];
        }

        String[] lines = rawTraceback.split("\n");
        List<StackTraceElement> elements = new ArrayList<>(lines.length);

        for (String line : lines) {
            String trimmedLine = line.trim();

            // Lines are trimmed first, so blank lines and the header line are dropped even when
            // they carry stray spaces or a carriage return.
            if (trimmedLine.isEmpty() ||
                    "stack traceback:".equals(trimmedLine)) {
                continue;
            }

            Matcher matcher = FRAME_PATTERN.matcher(trimmedLine);
            if (matcher.matches()) {
                String source = matcher.group(1);
                String lineStr = matcher.group(2);
                String info = matcher.group(3);

                int lineNum = DEFAULT_LINE_NUMBER;
                try {
                    lineNum = Integer.parseInt(lineStr);
                } catch (NumberFormatException ignored) {
                }

                // When info is empty, the source name also serves as the method name.
                String methodName = !info.isEmpty()
                        ? info : source;

                StackTraceElement element = new StackTraceElement(
                        "Lua",
                        methodName,
                        source,
                        lineNum
                );

                elements.add(element);
                continue;
            }

            // 普通堆栈信息
            StackTraceElement element = new StackTraceElement(
                    "Lua",
                    trimmedLine,
                    "Lua",
                    DEFAULT_LINE_NUMBER
            );
            elements.add(element);
        }

        return elements.toArray(new StackTraceElement[0]);
    }

    /**
     * Java 层 Crashlytics 上报
     */
    public static void recordException(
            String errorType,
            String message,
            String traceback
    ) {
        String content = buildContent(errorType, message);

        Throwable throwable = new Throwable(content);
        // Replaces the frames of this bridge call with the parsed ones, so a null or empty
        // traceback leaves an empty stack.
        throwable.setStackTrace(parseStackTrace(traceback));

        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

}
