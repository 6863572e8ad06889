/*
 * Holds the AI translation settings and round-trips them through a JSON string: toJson writes all
 * five fields, and fromJson reads them back, filling a blank endpoint, model or target from
 * DEFAULT.
 */
package io.github.valdano.lyricon.universal.provider

import org.json.JSONObject

data class AiTranslationConfig(
    val enabled: Boolean,
    val endpoint: String,
    val apiKey: String,
    val model: String,
    val target: String,
) {
    fun toJson(): String =
        JSONObject().apply {
            put("enabled", enabled)
            put("endpoint", endpoint)
            put("apiKey", apiKey)
            put("model", model)
            put("target", target)
        }.toString()

    companion object {
        val DEFAULT =
            AiTranslationConfig(
                enabled = false,
                endpoint = "https://api.openai.com/v1",
                apiKey = "",
                model = "gpt-4o-mini",
                target = "中文",
            )

        // Returns null when raw is not a parseable JSON object; a missing enabled reads as false
        // and a missing apiKey as an empty string, so {"model":""} yields DEFAULT's endpoint,
        // model and target with enabled false.
        fun fromJson(raw: String): AiTranslationConfig? =
            runCatching {
                val obj = JSONObject(raw)
                AiTranslationConfig(
                    enabled = obj.optBoolean("enabled", false),
                    endpoint = obj.optString("endpoint").ifBlank { DEFAULT.endpoint },
                    apiKey = obj.optString("apiKey"),
                    model = obj.optString("model").ifBlank { DEFAULT.model },
                    target = obj.optString("target").ifBlank { DEFAULT.target },
                )
            }.getOrNull()
    }
}
