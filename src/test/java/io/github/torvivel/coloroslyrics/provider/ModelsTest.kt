/*
 * Tests the lyric models: applyOffset on an enhanced LRC document, and kotlinx JSON round trips of
 * the documents and the runtime mode resolution. The shared document has one line with main and
 * secondary words and one bare line, so both word lists and their null case are covered.
 */
package io.github.torvivel.coloroslyrics.provider

import io.github.torvivel.coloroslyrics.provider.core.mode.RuntimeMode
import io.github.torvivel.coloroslyrics.provider.core.mode.RuntimeModeResolution
import io.github.torvivel.coloroslyrics.provider.parser.lrc.model.EnhanceLrcDocument
import io.github.torvivel.coloroslyrics.provider.parser.lrc.model.LyricLine
import io.github.torvivel.coloroslyrics.provider.parser.lrc.model.LyricWord
import io.github.torvivel.coloroslyrics.provider.parser.lrc.model.RichLyricLine
import io.github.torvivel.coloroslyrics.provider.parser.qrc.model.QrcData
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest {
    /**
     * duration is set to end minus begin, so expected words can be written from their two times.
     */
    private fun word(begin: Long, end: Long) = LyricWord(begin, end, end - begin, "w")

    private val document = EnhanceLrcDocument(
        metadata = mapOf("ti" to "Harbor Lights"),
        lines = listOf(
            RichLyricLine(100, 300, 200, "first", listOf(word(100, 200), word(250, 300)), "第一", listOf(word(150, 400))),
            RichLyricLine(1_000, 2_000, 1_000, "second"),
        ),
    )

    @Test
    fun applyOffsetShiftsLinesAndWordsAndClampsAtZero() {
        // A zero offset has to return the very same instance, not just an equal copy.
        assertSame(document, document.applyOffset(0))

        val later = document.applyOffset(500).lines
        // +500 moves begins 100 to 600 and 1000 to 1500, keeps the durations at 200 and 1000, and
        // moves the words 100 to 600 and 250 to 750.
        assertEquals(listOf(600L, 1_500L), later.map { it.begin })
        assertEquals(listOf(200L, 1_000L), later.map { it.duration })
        assertEquals(listOf(600L, 750L), later[0].words!!.map { it.begin })

        val earlier = document.applyOffset(-200).lines[0]
        // With -200, the line goes from 100..300 to -100..100 and is clamped to 0..100 with
        // duration 100. The words (100,200) and (250,300) become (0,0) and (50,100), and the
        // secondary word (150,400) becomes (0,200).
        assertEquals(RichLyricLine(0, 100, 100, "first", listOf(word(0, 0), word(50, 100)), "第一", listOf(word(0, 200))), earlier)
        // Words are clamped on their own, so a secondary word may end after its line.
        assertTrue(earlier.secondaryWords!![0].end > earlier.end)
        // A line without words keeps null after shifting, not an empty list.
        assertEquals(null, document.applyOffset(-200).lines[1].words)
    }

    @Test
    fun modelsRoundTripThroughJsonWithEnumsByName() {
        // Default Json encoding and decoding must give back an equal document, nested lines and
        // words included.
        assertEquals(document, Json.decodeFromString<EnhanceLrcDocument>(Json.encodeToString(document)))
        val qrc = QrcData(mapOf("offset" to "0"), listOf(LyricLine(0, 500, 500, "hi", listOf(word(0, 500)))))
        assertEquals(qrc, Json.decodeFromString<QrcData>(Json.encodeToString(qrc)))
        val resolution = RuntimeModeResolution(RuntimeMode.ROOT_MODULE, "com.android.systemui", "system_server", "marker")
        val encoded = Json.encodeToString(resolution)
        // The enum is written as its name string, not its ordinal.
        assertTrue(encoded.contains("\"mode\":\"ROOT_MODULE\""))
        assertEquals(resolution, Json.decodeFromString<RuntimeModeResolution>(encoded))
        // ROOT_MODULE counts as supported and UNKNOWN does not.
        assertTrue(RuntimeMode.ROOT_MODULE.isSupported)
        assertFalse(RuntimeMode.UNKNOWN.isSupported)
    }
}
