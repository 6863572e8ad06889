// Stand-in for the three online lyric services (QQ Music, NetEase Cloud Music, Apple Music),
// which cannot be reached here. A small local HTTP server that searches catalog.json beside it
// and serves each song's lyric lanes in the shape each service's client reads:
//   GET /<qq|netease|apple>/search?keyword=...  -> {"songs":[{id,title,artist,album}]}
//   GET /<qq|netease|apple>/lyric?id=...        -> {title,artist,lyric,rawLyric,translation}
// Started by the tests and by the start command; its URL goes into the base-URL setting.
package lyricserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

class LyricStubServer(private val catalog: JSONArray = loadCatalog()) {
    private var server: HttpServer? = null

    /** Starts on a free loopback port and returns the base URL. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split('/')
        val service = parts.getOrNull(0).orEmpty()
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').mapNotNull {
            val pair = it.split('=', limit = 2)
            if (pair.size == 2) pair[0] to URLDecoder.decode(pair[1], "UTF-8") else null
        }.toMap()
        val body = when {
            service !in SERVICES -> null
            parts.getOrNull(1) == "search" -> search(service, params["keyword"].orEmpty())
            parts.getOrNull(1) == "lyric" -> lyric(service, params["id"].orEmpty())
            else -> null
        }
        val bytes = (body ?: JSONObject().put("error", "not found")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun songsOn(service: String): List<JSONObject> =
        (0 until catalog.length()).map { catalog.getJSONObject(it) }.filter { song ->
            val services = song.getJSONArray("services")
            (0 until services.length()).any { services.getString(it) == service }
        }

    /** Songs whose title, artist and album hold every word of the keyword, ignoring case. */
    private fun search(service: String, keyword: String): JSONObject {
        val words = keyword.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val hits = JSONArray()
        if (words.isNotEmpty()) songsOn(service).filter { song ->
            val text = listOf("title", "artist", "album").joinToString(" ") { song.optString(it) }.lowercase()
            words.all { it in text }
        }.forEach { song ->
            hits.put(JSONObject().apply { listOf("id", "title", "artist", "album").forEach { put(it, song.optString(it)) } })
        }
        return JSONObject().put("songs", hits)
    }

    /** Null (404) for an unknown id or a song without lyric lines. */
    private fun lyric(service: String, id: String): JSONObject? {
        val song = songsOn(service).firstOrNull { it.optString("id") == id } ?: return null
        val lines = song.getJSONArray("lines")
        if (lines.length() == 0) return null
        val timed = (0 until lines.length()).map { index ->
            val words = lines.getJSONArray(index)
            (0 until words.length()).map { w ->
                val word = words.getJSONArray(w)
                Triple(word.getLong(0), word.getLong(1), word.getString(2))
            }
        }
        val lyric = timed.joinToString("\n") { line -> "[${stamp(line.first().first)}]" + line.joinToString("") { it.third }.trim() }
        val raw = timed.joinToString("\n") { line ->
            val start = line.first().first
            val end = line.last().first + line.last().second
            when (service) {
                "qq" -> "[$start,${end - start}]" + line.joinToString("") { "${it.third}(${it.first},${it.second})" }
                "netease" -> "[$start,${end - start}]" + line.joinToString("") { "(${it.first},${it.second},0)${it.third}" }
                else -> "[${stamp(start)}]" + line.joinToString("") { "<${stamp(it.first)}>${it.third}" } + "<${stamp(end)}>"
            }
        }
        return JSONObject().apply {
            put("title", song.optString("title"))
            put("artist", song.optString("artist"))
            put("lyric", lyric)
            put("rawLyric", raw)
            song.optJSONArray("translation")?.let { lane ->
                put("translation", (0 until lane.length()).joinToString("\n") { "[${stamp(timed[it].first().first)}]${lane.getString(it)}" })
            }
        }
    }

    private fun stamp(ms: Long) = "%02d:%02d.%03d".format(ms / 60_000, ms / 1_000 % 60, ms % 1_000)

    companion object {
        private val SERVICES = setOf("qq", "netease", "apple")

        fun loadCatalog(): JSONArray {
            val text = LyricStubServer::class.java.getResourceAsStream("/lyricserver/catalog.json")!!
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            return JSONObject(text).getJSONArray("songs")
        }
    }
}
