package com.beltatia.platform.services.configuration

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * An error reported by the Configuration service.
 *
 * [decode] reads an error body: one JSON object carrying a [message], a numeric [code] and a [details] array of
 * typed objects. The `@type` shapes ResourceInfo, BadRequest and RequestInfo become typed
 * [ConfigurationErrorDetail]s; any other shape is kept, with its `@type`, as [ConfigurationErrorDetail.Unknown].
 * A body that is not such an object still decodes, with an [ConfigurationStatusCode.UNKNOWN] code and the
 * reason in [causedBy].
 */
data class ConfigurationApiError(
    val message: String,
    /** The status the numeric `code` in the body maps to; [ConfigurationStatusCode.UNKNOWN] when it is not recognized. */
    val code: ConfigurationStatusCode,
    val details: List<ConfigurationErrorDetail>,
    /** What could not be decoded, carried on the synthesized error; null for a decoded error object. */
    val causedBy: String? = null,
) {
    /** The error rendered as readable text. */
    val text: String
        get() = buildString {
            append("ConfigurationApiException: $message. Code=${code.wireName} (${code.code})\n")
            causedBy?.let { append("Caused by $it\n") }
            if (details.isNotEmpty()) {
                append("Details:\n\n")
                details.forEachIndexed { index, detail ->
                    append("${detail.type}:\n${detail.text}\n")
                    // A blank line separates details, with none after the last one.
                    if (index < details.lastIndex) append("\n")
                }
            }
        }

    companion object {
        /** The name of the service. */
        const val SERVICE_NAME = "Configuration"

        /** Decodes an error [body]; [cause], when present, is kept as a resource-info detail if the body cannot be read. */
        fun decode(body: String?, cause: String?): ConfigurationApiError {
            // A null body and any parse exception both end up as null here and fall through to the
            // parse-failure result.
            val parsed = body?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
            if (parsed != null && parsed.isJsonObject) {
                val root = parsed.asJsonObject
                val message = root.stringOrNull("message").orEmpty()
                val codeElement = root["code"]
                val statusCode = when {
                    // An absent or JSON-null code is looked up as 0 like any other number, so it
                    // does not fail the decode.
                    codeElement == null || codeElement.isJsonNull -> ABSENT_CODE
                    else -> readCode(codeElement)
                        ?: return parseFailure(describeUnreadableCode(codeElement), cause)
                }
                // A details value that is not an array counts as no details, and entries that are
                // not objects are dropped.
                val detailsArray = root["details"]?.takeIf { it.isJsonArray }?.asJsonArray
                val details = detailsArray?.filter { it.isJsonObject }?.map { decodeDetail(it.asJsonObject) }.orEmpty()
                return ConfigurationApiError(
                    message = message,
                    code = ConfigurationStatusCode.Companion.fromCode(statusCode) ?: ConfigurationStatusCode.UNKNOWN,
                    details = details,
                )
            }
            // The cause is used only on this path. For a body that decodes, the cause is ignored.
            return parseFailure(describeParseFailure(body), cause)
        }

        private const val ABSENT_CODE = 0
        private const val PREVIEW_LENGTH = 64

        /** The fixed message for a body that could not be read. */
        const val PARSE_FAILURE_MESSAGE = "Failed to parse Configuration error response"

        private fun parseFailure(description: String, cause: String?): ConfigurationApiError =
            ConfigurationApiError(
                message = PARSE_FAILURE_MESSAGE,
                code = ConfigurationStatusCode.UNKNOWN,
                details = cause?.let {
                    listOf(
                        ConfigurationErrorDetail.ResourceInfo(
                            type = "type.googleapis.com/google.rpc.ResourceInfo",
                            resourceType = "configuration",
                            resourceName = "configuration",
                            owner = "ConfigurationManager",
                            description = it,
                        ),
                    )
                }.orEmpty(),
                causedBy = description,
            )

        private fun describeParseFailure(body: String?): String = when {
            body.isNullOrEmpty() -> "The error response carried no body."
            else -> {
                // A 100-character body is shown as its first 64 characters followed by an
                // ellipsis. A body of 64 characters or fewer is shown whole.
                val preview = if (body.length > PREVIEW_LENGTH) body.take(PREVIEW_LENGTH) + "…" else body
                "The error response is not a Configuration error object: '$preview'."
            }
        }

        private fun describeUnreadableCode(element: JsonElement): String =
            "The error response carries a 'code' that is not a status code: '$element'."

        /**
         * A number is truncated to an Int; a string is trimmed and parsed as an Int.
         * Returns null for anything else, or for a string that is not an Int.
         */
        private fun readCode(element: JsonElement): Int? {
            if (!element.isJsonPrimitive) return null
            val primitive = element.asJsonPrimitive
            if (primitive.isNumber) return primitive.asNumber.toInt()
            // A numeric 3.9 reads as 3, but the string "3.9" reads as null.
            if (primitive.isString) return primitive.asString.trim().toIntOrNull()
            return null
        }

        /** Reads a primitive property as a string; null when it is absent or not a primitive. */
        private fun JsonObject.stringOrNull(key: String): String? =
            this[key]?.takeIf { it.isJsonPrimitive }?.asString

        /** Reads a property in either its PascalCase or its camelCase spelling. */
        private fun JsonObject.eitherCase(pascal: String, camel: String): String =
            stringOrNull(pascal) ?: stringOrNull(camel).orEmpty()

        private fun decodeDetail(detail: JsonObject): ConfigurationErrorDetail {
            // A missing or non-primitive @type becomes the empty string and decodes as Unknown.
            val type = detail.stringOrNull("@type").orEmpty()
            // The type match is exact and case-sensitive. Unlike the other fields, requestId is
            // read only in its camelCase spelling.
            return when (type) {
                "type.googleapis.com/google.rpc.ResourceInfo" -> ConfigurationErrorDetail.ResourceInfo(
                    type = type,
                    resourceType = detail.eitherCase("ResourceType", "resourceType"),
                    resourceName = detail.eitherCase("ResourceName", "resourceName"),
                    owner = detail.eitherCase("Owner", "owner"),
                    description = detail.eitherCase("Description", "description"),
                )
                "type.googleapis.com/google.rpc.BadRequest" -> {
                    // The camelCase key is tried only when the PascalCase key is absent. A
                    // PascalCase value that is not an array gives no violations.
                    val violations =
                        (detail["FieldViolations"] ?: detail["fieldViolations"])?.takeIf { it.isJsonArray }?.asJsonArray
                    ConfigurationErrorDetail.BadRequest(
                        type = type,
                        violations = violations?.filter { it.isJsonObject }?.map { element ->
                            ConfigurationErrorDetail.FieldViolation(
                                field = element.asJsonObject.eitherCase("Field", "field"),
                                description = element.asJsonObject.eitherCase("Description", "description"),
                            )
                        }.orEmpty(),
                    )
                }
                "type.googleapis.com/google.rpc.RequestInfo" -> ConfigurationErrorDetail.RequestInfo(
                    type = type,
                    requestId = detail.stringOrNull("requestId").orEmpty(),
                )
                else -> ConfigurationErrorDetail.Unknown(type)
            }
        }
    }
}
