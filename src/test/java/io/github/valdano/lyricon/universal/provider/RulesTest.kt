/*
 * Checks word-timed lyric conversion into tagged LRC and the stripping of those tags, JSON round
 * trips of the AI translation config, and the stored source priority. Robolectric supplies the app
 * context.
 */
package io.github.valdano.lyricon.universal.provider

import io.github.valdano.lyricon.universal.provider.api.WordTimedLyricConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun wordTimedLanesBecomeTaggedLrcAndTagsCanBeStripped() {
        // The line tag [61000,1500] starts at 61000 ms, written as 01:01.000. Each word's start
        // becomes a tag in front of the word, and the last word's end, 61500 + 1000 = 62500 ms,
        // closes the line as <01:02.500>. The untimed second line is dropped.
        val qq = WordTimedLyricConverter.convert("[61000,1500]Hi (61000,500)there(61500,1000)\nno timing here")
        assertEquals("[01:01.000]<01:01.000>Hi <01:01.500>there<01:02.500>", qq)
        // The three-number form, with word tags in front of each word, gives the same output.
        assertEquals(qq, WordTimedLyricConverter.convert("[61000,1500](61000,500,0)Hi (61500,1000,0)there"))
        assertTrue(WordTimedLyricConverter.hasWordTiming(qq!!))
        assertFalse(WordTimedLyricConverter.hasWordTiming("[00:01.00]plain line"))
        // Input without word timing converts to null rather than to an unchanged copy.
        assertNull(WordTimedLyricConverter.convert("[00:01.00]plain line"))
        // Stripping removes the inline angle tags and the trailing [01:02.50] after the text, and
        // keeps the leading line tags.
        assertEquals("[01:01.000][01:05.00]Hi there", UniversalLyricPayloadPolicy.stripWordTiming("[01:01.000][01:05.00]<01:01.000>Hi <01:01.500>there[01:02.50]"))
    }

    @Test
    fun aiConfigJsonRoundTripsAndFallsBackOnBlanks() {
        val config = AiTranslationConfig(true, "http://127.0.0.1/v1", "key", "model", "English")
        assertEquals(config, AiTranslationConfig.fromJson(config.toJson()))
        // Malformed JSON gives null, while a blank endpoint, model and target fall back to the
        // defaults.
        assertNull(AiTranslationConfig.fromJson("{not json"))
        assertEquals(
            AiTranslationConfig.DEFAULT,
            AiTranslationConfig.fromJson("{\"endpoint\":\" \",\"model\":\"\",\"target\":\"\"}"),
        )
    }

    @Test
    fun sourcePriorityDefaultsToAllAndKeepsAnEmptyChoice() {
        assertEquals(listOf("QQ", "NETEASE", "APPLE_MUSIC", "SHARED_CACHE"), LyricsSourceConfigStore.read(app))
        // An empty list is stored as an empty choice and does not revert to the four-source
        // default.
        LyricsSourceConfigStore.write(app, emptyList())
        assertEquals(emptyList<String>(), LyricsSourceConfigStore.read(app))
    }
}
