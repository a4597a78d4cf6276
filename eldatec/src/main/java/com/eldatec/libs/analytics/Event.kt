package com.eldatec.libs.analytics

/**
 * Represents an analytics event.
 *
 * @property name The name of the event.
 * @property params A dictionary of events parameters.
 * @property unique Whether the event is flagged as unique.
 */
data class Event(
        val name: String = "null",
        val params: Map<String, String> = emptyMap(),
        val unique: Boolean = false)
