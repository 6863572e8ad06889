/*
 * Turns LRC-style lyric text into timed lines sorted by start time. parse splits the input into
 * physical lines, leadingTimestamps consumes the tags stacked at the start of each line, and
 * parseContent runs once per such tag, cutting the remaining text at inline word tags into timed
 * words. toMillis turns tag fields into milliseconds, and absoluteWordTime places each word time
 * relative to its line.
 */
package io.github.valdano.lyricon.universal.provider.lyricon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provider-local parser: every leading line timestamp, every inline word tag
 * (`<mm:ss.xx>` or `[mm:ss.xx]`).
 */
final class LrcParser {
    private static final Pattern LINE_TAG =
            Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    /**
     * Accepts both angle and square brackets, so a square-bracketed tag inside the content is read
     * as word timing.
     */
    private static final Pattern WORD_TAG =
            Pattern.compile("[<\\[](\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?[>\\]]");

    private LrcParser() {}

    static List<TimedLine> parse(String source) {
        List<TimedLine> result = new ArrayList<>();
        if (source == null || source.isEmpty()) return result;

        for (String physicalLine : source.split("\\r\\n|\\n|\\r")) {
            String line = physicalLine.trim();
            if (line.isEmpty()) continue;

            List<Long> stamps = new ArrayList<>(1);
            int contentStart = leadingTimestamps(line, stamps);
            // Lines without a numeric leading tag, such as "[ar:name]", yield no stamp and are
            // dropped.
            if (stamps.isEmpty()) continue;
            String content = line.substring(contentStart);
            if (content.isEmpty()) continue;

            // A line like "[00:01.00][00:30.00]text" produces two lines with the same content.
            for (long stamp : stamps) {
                TimedLine parsed = parseContent(stamp, content);
                if (parsed != null) result.add(parsed);
            }
        }
        result.sort(Comparator.comparingLong(value -> value.begin));
        return result;
    }

    private static int leadingTimestamps(String line, List<Long> out) {
        Matcher matcher = LINE_TAG.matcher(line);
        int cursor = 0;
        // Tags count only while they sit back to back from position 0; the first gap ends the
        // loop.
        while (matcher.find() && matcher.start() == cursor) {
            out.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
            cursor = matcher.end();
        }
        return cursor;
    }

    private static TimedLine parseContent(long lineBegin, String content) {
        Matcher matcher = WORD_TAG.matcher(content);
        List<Integer> starts = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        while (matcher.find()) {
            starts.add(matcher.start());
            ends.add(matcher.end());
            times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
        }

        StringBuilder text = new StringBuilder(content.length());
        List<TimedWord> words = null;
        long terminalEnd = -1L;
        if (starts.isEmpty()) {
            text.append(content);
        } else {
            words = new ArrayList<>(starts.size() + 1);
            int firstTag = starts.get(0);
            // Non-blank text before the first word tag becomes its own word, running from the line
            // start to the first tag's time.
            if (firstTag > 0) {
                String leading = content.substring(0, firstTag);
                text.append(leading);
                if (!leading.trim().isEmpty()) {
                    words.add(new TimedWord(
                            lineBegin,
                            absoluteWordTime(times.get(0), lineBegin),
                            leading));
                }
            }
            for (int i = 0; i < starts.size(); i++) {
                int from = ends.get(i);
                int to = i + 1 < starts.size() ? starts.get(i + 1) : content.length();
                String segment = content.substring(from, to);
                text.append(segment);
                long begin = absoluteWordTime(times.get(i), lineBegin);
                // The last word's end stays -1 because no later tag bounds it.
                long end = i + 1 < times.size()
                        ? absoluteWordTime(times.get(i + 1), lineBegin)
                        : -1L;
                // A trailing tag with nothing after it marks the line's end instead of adding an
                // empty word; "<00:01.00>Hi<00:02.00>" gives "Hi" from 1000 to 2000 and
                // terminalEnd 2000.
                if (segment.isEmpty() && i == starts.size() - 1) {
                    terminalEnd = begin;
                } else {
                    words.add(new TimedWord(begin, end, segment));
                }
            }
            if (words.isEmpty()) words = null;
        }

        String plain = text.toString().trim();
        if (plain.isEmpty()) return null;
        // The line end is left at -1.
        TimedLine line = new TimedLine(lineBegin, -1L, plain, words);
        line.terminalEnd = terminalEnd;
        return line;
    }

    /** Word tags more than a second before the line start are treated as offsets from it. */
    private static long absoluteWordTime(long time, long lineBegin) {
        // With lineBegin 65000, a 2000 tag satisfies 3000 < 65000 and becomes 67000; a 64500 tag
        // fails the test and is clamped up to 65000.
        return 1_000L + time < lineBegin ? lineBegin + time : Math.max(time, lineBegin);
    }

    private static long toMillis(String minutes, String seconds, String fraction) {
        long value = Long.parseLong(minutes) * 60_000L
                + Long.parseLong(seconds) * 1_000L;
        if (fraction != null && !fraction.isEmpty()) {
            int digits = fraction.length();
            long raw = Long.parseLong(fraction);
            // Fractions are scaled to milliseconds: "5" becomes 500, "45" becomes 450, so
            // "[01:02.5]" gives 60000 + 2000 + 500 = 62500.
            if (digits <= 2) raw *= digits == 1 ? 100L : 10L;
            else if (digits > 3) raw /= (long) Math.pow(10, digits - 3);
            value += raw;
        }
        return value;
    }
}
