/*
 * Holds one word's text, with start and end times that can still be changed after construction.
 */
package io.github.valdano.lyricon.universal.provider.lyricon;

final class TimedWord {
    final String text;
    long begin;
    long end;

    TimedWord(long begin, long end, String text) {
        this.begin = begin;
        this.end = end;
        this.text = text;
    }
}
