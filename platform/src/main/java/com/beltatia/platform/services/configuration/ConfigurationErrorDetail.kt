/*
 * Models the detail entries attached to a configuration error, where each variant renders its own
 * fields as readable text through the shared text property. Every instance carries its own type
 * string. The companion constants hold the type URLs for the BadRequest, RequestInfo and
 * ResourceInfo payloads, and Unknown covers a type with no dedicated variant.
 */
package com.beltatia.platform.services.configuration

interface ConfigurationErrorDetail {

    val type: String

    val text: String

    companion object {
        const val BAD_REQUEST_TYPE = "type.googleapis.com/google.rpc.BadRequest"
        const val REQUEST_INFO_TYPE = "type.googleapis.com/google.rpc.RequestInfo"
        const val RESOURCE_INFO_TYPE = "type.googleapis.com/google.rpc.ResourceInfo"
    }

    data class BadRequest(
        override val type: String,
        val violations: List<FieldViolation>
    ) : ConfigurationErrorDetail {
        override val text: String
            get() {
                // An empty violation list yields an empty string, not the header on its own.
                if (violations.isEmpty()) return ""
                val strBuilder = StringBuilder()
                strBuilder.append("Field violations:\n")
                for (violation in violations) {
                    // Each violation adds one line, so field "name" with description "must not be
                    // blank" gives "name = must not be blank\n", and the text always ends with a
                    // newline.
                    strBuilder.append(violation.field + " = " + violation.description + "\n")
                }
                return strBuilder.toString()
            }
    }

    data class RequestInfo(
        override val type: String,
        val requestId: String
    ) : ConfigurationErrorDetail {
        override val text: String
            get() = "RequestID = $requestId"
    }

    data class ResourceInfo(
        override val type: String,
        val resourceType: String,
        val resourceName: String,
        val owner: String,
        val description: String
    ) : ConfigurationErrorDetail {
        override val text: String
            get() = "ResourceType = $resourceType" +
                    "\nResourceName = $resourceName" +
                    "\nOwner = $owner" +
                    "\nDescription = $description"
    }

    /**
     * Only the type is kept, so the text can do no more than name that type.
     */
    data class Unknown(override val type: String) : ConfigurationErrorDetail {
        override val text: String
            get() = "No info for type $type"
    }

    data class FieldViolation(
        val field: String,
        val description: String
    )
}
