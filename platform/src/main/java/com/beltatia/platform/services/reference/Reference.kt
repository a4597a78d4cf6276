/*
 * Declares a service contract in three groups: an echo that reports through a callback, typed
 * scalar and array values with setters, and a counter and record backed by storage. Storage
 * results come back as Outcome values instead of thrown errors.
 */
package com.beltatia.platform.services.reference

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.utilities.filestorage.FileStorageFailure
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorageFailure


import kotlin.Unit

interface Reference {
    /**
     * The result arrives through the completion callback as an Outcome, not as a return value.
     */
    fun echo(value: String, completion: (Outcome<String, ReferenceEchoFailure>) -> Unit)

    fun flushEchoes()

    val boolArray: BooleanArray

    val boolValue: Boolean

    val doubleArray: DoubleArray

    val doubleValue: Double

    val fixedString: String

    val floatArray: FloatArray

    val floatValue: Float

    val intArray: IntArray

    val intValue: Int

    val longArray: LongArray

    val longValue: Long

    val mutableValue: Int

    val randomString: String

    /**
     * Nullable, so callers must handle the absence of a record.
     */
    val record: ReferenceRecord?

    val stringArray: List<String>

    val stringValue: String

    val tenantId: String

    val valueChanged: Event<Int>

    fun hasStoredState(): Boolean

    /**
     * Fails with a key-value storage error, while initialize, regenerateRecord and clear fail with
     * file storage errors.
     */
    fun increaseMutableValue(): Outcome<Unit, KeyValueStorageFailure>

    fun initialize(): Outcome<Unit, FileStorageFailure>

    fun regenerateRecord(): Outcome<ReferenceRecord, FileStorageFailure>

    fun setBool(value: Boolean)

    fun setBoolArray(values: BooleanArray)

    fun setDouble(value: Double)

    fun setDoubleArray(values: DoubleArray)

    fun setFloat(value: Float)

    fun setFloatArray(values: FloatArray)

    fun setInt(value: Int)

    fun setIntArray(values: IntArray)

    fun setLong(value: Long)

    fun setLongArray(values: LongArray)

    fun setString(value: String)

    fun setStringArray(values: List<String>)

    fun clear(): Outcome<Unit, FileStorageFailure>
}
