/*
 * Holds one track's parsed, timed lyric lines and converts them into the lyric model's Song.
 * toSong keeps each line's own word timings, clamped to the line's span, and asks synthesizeWords
 * to invent word timings for lines that have none. splitUnits breaks the text into units,
 * unitWeight counts the visible characters in each, and synthesizeWords shares the line's duration
 * among the units by weight. dedupeKey and hasSyntheticWords let callers compare parse results and
 * tell whether toSong will try to invent timing.
 */
package io.github.valdano.lyricon.universal.provider.lyricon;

import io.github.proify.lyricon.lyric.model.LyricWord;
import io.github.proify.lyricon.lyric.model.RichLyricLine;
import io.github.proify.lyricon.lyric.model.Song;

import java.util.ArrayList;
import java.util.List;

final class ParsedLyrics {
    final String trackKey;
    final String title;
    final String artist;
    final long durationMs;
    final List<TimedLine> lines;
    final boolean hasTranslation;
    final boolean hasWordTiming;

    private final int sourceHash;

    ParsedLyrics(
            String trackKey,
            String title,
            String artist,
            long durationMs,
            List<TimedLine> lines,
            boolean hasTranslation,
            boolean hasWordTiming,
            int sourceHash
    ) {
        this.trackKey = trackKey;
        this.title = title;
        this.artist = artist;
        this.durationMs = durationMs;
        this.lines = lines;
        this.hasTranslation = hasTranslation;
        this.hasWordTiming = hasWordTiming;
        this.sourceHash = sourceHash;
    }

    String dedupeKey() {
        // Joins the track key, source hash, line count and duration with '|', giving a key such as
        // "abc|42|30|215000".
        return trackKey + "|" + sourceHash + "|" + lines.size() + "|" + durationMs;
    }

    boolean hasSyntheticWords() {
        for (TimedLine line : lines) {
            // Returns true for any line with text but no words, even when synthesizeWords later
            // gives null because the text is a single unit or the span is empty.
            if (!line.hasWords() && line.text != null && !line.text.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    Song toSong() {
        List<RichLyricLine> output = new ArrayList<>(lines.size());
        for (TimedLine line : lines) {
            List<LyricWord> words;
            if (line.hasWords()) {
                words = new ArrayList<>(line.words.size());
                for (TimedWord word : line.words) {
                    long begin = Math.max(line.begin, word.begin);
                    long end = word.end > begin
                            ? Math.min(line.end, word.end)
                            : Math.min(line.end, begin + 1L);
                    // A word starting past the line end, such as 2500, gets end 2000 from the
                    // clamp, so this step moves it to 2501 to keep a duration of at least 1 ms.
                    if (end <= begin) {
                        end = begin + 1L;
                    }
                    words.add(new LyricWord(begin, end, end - begin, word.text == null ? "" : word.text, null));
                }
            } else {
                words = synthesizeWords(line);
            }
            output.add(new RichLyricLine(
                    line.begin,
                    line.end,
                    line.end - line.begin,
                    false,
                    null,
                    line.text,
                    words,
                    null,
                    null,
                    line.translation,
                    null,
                    null
            ));
        }
        return new Song(trackKey, title, artist, durationMs, null, output);
    }

    /**
     * Returns null for null or empty text, for an end at or before the begin, and for fewer than
     * two units, so those lines carry no word list.
     */
    private static List<LyricWord> synthesizeWords(TimedLine line) {
        String text = line.text;
        if (text == null || text.isEmpty() || line.end <= line.begin) {
            return null;
        }

        List<String> units = splitUnits(text);
        if (units.size() < 2) {
            return null;
        }

        int totalWeight = 0;
        for (String unit : units) {
            totalWeight += unitWeight(unit);
        }
        if (totalWeight <= 0) {
            totalWeight = units.size();
        }

        long cursor = line.begin;
        long consumed = 0L;
        List<LyricWord> words = new ArrayList<>(units.size());
        for (int i = 0; i < units.size(); i++) {
            String unit = units.get(i);
            long end;
            if (i == units.size() - 1) {
                end = line.end;
            } else {
                consumed += unitWeight(unit);
                end = line.begin + Math.max(1L, (line.end - line.begin) * consumed / totalWeight);
            }
            // Makes each unit at least 1 ms long without passing line.end. Once cursor reaches
            // line.end, the remaining units get zero length at line.end.
            end = Math.min(line.end, Math.max(cursor + 1L, end));
            words.add(new LyricWord(cursor, end, end - cursor, unit, null));
            cursor = end;
        }
        return words.isEmpty() ? null : words;
    }

    private static List<String> splitUnits(String text) {
        List<String> units = new ArrayList<>();
        int index = 0;
        while (index < text.length()) {
            // Walks by code point, so surrogate pairs stay whole.
            int cp = text.codePointAt(index);
            int len = Character.charCount(cp);
            // Groups letters and digits below 0x2E80 into one unit. Every other code point starts
            // a unit of its own.
            if (cp < 0x2E80 && Character.isLetterOrDigit(cp)) {
                int start = index;
                index += len;
                while (index < text.length()) {
                    int next = text.codePointAt(index);
                    if (next >= 0x2E80 || !Character.isLetterOrDigit(next)) {
                        break;
                    }
                    index += Character.charCount(next);
                }
                units.add(text.substring(start, index));
                continue;
            }
            String piece = text.substring(index, index + len);
            // Whitespace and punctuation are attached to the previous unit, so "Hi, 你好" splits
            // into "Hi, ", "你" and "好". At the start of the text they form their own unit.
            if (!units.isEmpty() && (Character.isWhitespace(cp) || isPunctuation(cp))) {
                units.set(units.size() - 1, units.get(units.size() - 1) + piece);
            } else {
                units.add(piece);
            }
            index += len;
        }
        return units;
    }

    /**
     * Counts the code points that are not whitespace, with a minimum of 1. For example, "Hi, "
     * weighs 3.
     */
    private static int unitWeight(String unit) {
        if (unit == null) {
            return 0;
        }
        int weight = 0;
        for (int index = 0; index < unit.length(); ) {
            int cp = unit.codePointAt(index);
            if (!Character.isWhitespace(cp)) {
                weight++;
            }
            index += Character.charCount(cp);
        }
        return weight > 0 ? weight : 1;
    }

    /**
     * Covers only the Unicode punctuation categories. Symbols such as currency or math signs start
     * their own units.
     */
    private static boolean isPunctuation(int cp) {
        switch (Character.getType(cp)) {
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }
}
