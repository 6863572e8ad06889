/*
 * Mutable record of one lyric line. Begin and text are fixed, while end, translation and words can
 * be set after construction. hasWords treats a null list and an empty list alike.
 */
package io.github.valdano.lyricon.universal.provider.lyricon;

import java.util.List;

final class TimedLine {
    final long begin;
    long end = -1L;
    long terminalEnd = -1L;
    final String text;
    String translation;
    List<TimedWord> words;

    TimedLine(long begin, long end, String text, List<TimedWord> words) {
        this.begin = begin;
        this.end = end;
        this.text = text;
        this.words = words;
    }

    boolean hasWords() {
        return words != null && !words.isEmpty();
    }
}
