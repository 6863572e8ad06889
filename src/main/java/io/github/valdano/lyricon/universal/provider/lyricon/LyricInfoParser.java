package io.github.valdano.lyricon.universal.provider.lyricon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

final class LyricInfoParser {
    static final String LYRIC_INFO_KEY = "lyricInfo";

    private static final String[] TRANSLATION_KEYS = {
            "translationLyric",
            "translatedLyric",
            "translateLyric",
            "transLyric",
            "lyricTranslation",
            "translationLrc",
            "transLrc",
            "translation"
    };

    private LyricInfoParser() {
    }

    static ParsedLyrics parse(
            String rawJson,
            String fallbackTitle,
            String fallbackArtist,
            long durationMs
    ) {
        if (rawJson == null) return null;
        String json = rawJson.trim();
        if (json.isEmpty()) return null;

        JSONObject info;
        try {
            info = new JSONObject(json);
        } catch (Throwable ignored) {
            return null;
        }
        if (info.optBoolean("noLyric", false)) return null;

        String lineLrc = option(info, "lyric");
        String wordLrc = option(info, "rawLyric");
        String translationLrc = firstTranslationLane(info);

        List<TimedLine> lines = mergeLanes(LrcParser.parse(lineLrc), LrcParser.parse(wordLrc));
        if (lines.isEmpty()) return null;

        Collections.sort(lines, (first, second) -> Long.compare(first.begin, second.begin));
        dropSyntheticWordTiming(lines);
        applyTimings(lines, durationMs);
        boolean translated = applyTranslations(lines, LrcParser.parse(translationLrc));
        boolean hasWords = false;
        for (TimedLine line : lines) {
            if (line.hasWords()) {
                hasWords = true;
                break;
            }
        }

        String title = firstNonEmpty(option(info, "songName"), fallbackTitle);
        String artist = firstNonEmpty(option(info, "artist"), fallbackArtist);
        long resolvedDuration = durationMs > 0 ? durationMs : info.optLong("duration", 0L);
        String key = firstNonEmpty(option(info, "trackKey"), option(info, "songId"));
        if (key.isEmpty()) {
            key = title + '|' + artist + '|' + resolvedDuration;
        }
        int contentHash = (lineLrc + '\u0000' + wordLrc + '\u0000' + translationLrc).hashCode();
        return new ParsedLyrics(
                key,
                title,
                artist,
                resolvedDuration,
                lines,
                translated,
                hasWords,
                contentHash
        );
    }

    private static List<TimedLine> mergeLanes(List<TimedLine> lines, List<TimedLine> wordLines) {
        TreeMap<Long, TimedLine> merged = new TreeMap<>();
        for (TimedLine line : lines) {
            if (!merged.containsKey(line.begin)) merged.put(line.begin, line);
        }
        if (wordLines.isEmpty()) return new ArrayList<>(merged.values());

        Map<Long, TimedLine> wordByTime = new HashMap<>();
        for (TimedLine word : wordLines) {
            wordByTime.put(word.begin, word);
        }
        Set<TimedLine> matched = new HashSet<>();
        for (TimedLine line : new ArrayList<>(merged.values())) {
            TimedLine words = wordByTime.get(line.begin);
            if (words == null) words = nearest(wordLines, line.begin, 120);
            if (words != null) matched.add(words);
            if (words != null && words.hasWords() && !line.hasWords()) {
                line.words = words.words;
                if (words.terminalEnd > 0) line.terminalEnd = words.terminalEnd;
            }
        }
        for (TimedLine words : wordLines) {
            if (!matched.contains(words) && !merged.containsKey(words.begin)) merged.put(words.begin, words);
        }
        return new ArrayList<>(merged.values());
    }

    private static void dropSyntheticWordTiming(List<TimedLine> lines) {
        for (TimedLine line : lines) {
            if (line.words != null && line.words.size() < 2) {
                line.words = null;
            }
        }
    }

    private static void applyTimings(List<TimedLine> lines, long durationMs) {
        int size = lines.size();
        for (int index = 0; index < size; index++) {
            TimedLine line = lines.get(index);
            long end;
            if (index + 1 < size) {
                end = lines.get(index + 1).begin;
            } else if (line.terminalEnd > line.begin) {
                end = line.terminalEnd;
            } else {
                end = line.begin + 4_000L;
                if (line.hasWords()) {
                    TimedWord last = line.words.get(line.words.size() - 1);
                    if (last.end > end) end = last.end;
                }
            }
            if (end <= line.begin) end = line.begin + 500L;
            if (durationMs > 0L && line.begin < durationMs) {
                end = Math.min(end, Math.max(line.begin + 1L, durationMs));
            }
            line.end = Math.max(end, line.begin + 1L);
            finalizeWords(line);
        }
    }

    private static void finalizeWords(TimedLine line) {
        if (!line.hasWords()) return;
        Collections.sort(line.words, (first, second) -> Long.compare(first.begin, second.begin));
        int count = line.words.size();
        long[] begins = new long[count];
        long[] ends = new long[count];
        long previousBegin = line.begin;
        for (int index = 0; index < count; index++) {
            TimedWord word = line.words.get(index);
            long begin = Math.max(
                    previousBegin,
                    Math.max(line.begin, Math.min(word.begin, line.end - 1L))
            );
            long end = word.end > begin
                    ? Math.min(word.end, line.end)
                    : line.terminalEnd > begin
                    ? Math.min(line.terminalEnd, line.end)
                    : line.end;
            if (end <= begin) end = Math.min(line.end, begin + 1L);
            begins[index] = begin;
            ends[index] = end;
            previousBegin = begin;
        }
        for (int index = 0; index < count; index++) {
            TimedWord word = line.words.get(index);
            long begin = begins[index];
            long end = ends[index];
            if (index + 1 < count && begins[index + 1] > begin && begins[index + 1] < end) {
                end = begins[index + 1];
            }
            if (end <= begin) end = begin + 1L;
            word.begin = begin;
            word.end = end;
        }
    }

    private static boolean applyTranslations(List<TimedLine> lines, List<TimedLine> translations) {
        if (translations.isEmpty()) return false;
        Map<Long, String> byBegin = new HashMap<>();
        for (TimedLine translation : translations) {
            if (!translation.text.isEmpty()) byBegin.put(translation.begin, translation.text);
        }
        boolean sequentialFallback = translations.size() == lines.size();
        boolean translated = false;

        for (int index = 0; index < lines.size(); index++) {
            TimedLine line = lines.get(index);
            String value = byBegin.get(line.begin);
            if (value == null && sequentialFallback) {
                TimedLine sequential = translations.get(index);
                if (Math.abs(sequential.begin - line.begin) <= 2_000L) value = sequential.text;
            }
            if (value == null) {
                TimedLine nearest = nearest(translations, line.begin, 150L);
                if (nearest != null) value = nearest.text;
            }
            if (value != null) {
                value = value.trim();
                if (!value.isEmpty() && !value.equals(line.text)) {
                    line.translation = value;
                    translated = true;
                }
            }
        }
        return translated;
    }

    private static TimedLine nearest(List<TimedLine> lines, long target, long threshold) {
        TimedLine match = null;
        long bestDistance = Long.MAX_VALUE;
        for (TimedLine line : lines) {
            long distance = Math.abs(line.begin - target);
            if (distance <= threshold && distance < bestDistance) {
                match = line;
                bestDistance = distance;
            }
        }
        return match;
    }

    private static String firstTranslationLane(JSONObject info) {
        for (String key : TRANSLATION_KEYS) {
            String value = option(info, key);
            if (!value.isEmpty() && !LrcParser.parse(value).isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String option(JSONObject info, String key) {
        if (info == null || key == null || !info.has(key)) return "";
        String value = info.optString(key, "");
        return value == null || "null".equals(value) ? "" : value;
    }

    private static String firstNonEmpty(String first, String second) {
        if (first != null && !first.isEmpty()) return first;
        if (second != null && !second.isEmpty()) return second;
        return "";
    }
}
