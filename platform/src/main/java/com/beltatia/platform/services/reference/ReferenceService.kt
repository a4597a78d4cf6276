/*
 * Persists a state of fixedString and record through the file store, and a counter through the
 * key-value store, beside in-memory values changed only by the setters. initialize loads or
 * derives the state and reads the counter, clear deletes both, and regenerateRecord overwrites the
 * state. Each method that writes storage does so before updating its fields, so a failed write
 * leaves them unchanged. Echoes queue until flushEchoes answers them, and increments reach
 * observers through valueChanged.
 */
package com.beltatia.platform.services.reference

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.utilities.event.EventEmitter
import com.beltatia.platform.utilities.filestorage.FileStorageFailure
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorageFailure

class ReferenceService(
    private val dependencies: ReferenceDependencies,
    private val options: ReferenceOptions = ReferenceOptions()
) : Reference {
    /**
     * Source of valueChanged; only increaseMutableValue emits on it.
     */
    private val valueChangedEmitter = EventEmitter<Int>()
    /**
     * Echo requests in call order, waiting for flushEchoes; nothing else completes them.
     */
    private val pendingEchoes = mutableListOf<PendingEcho>()

    /**
     * Read once from dependencies.name at construction; randomString below holds the same value.
     */
    override val tenantId: String =
        dependencies.name

    override val randomString: String =
        dependencies.name

    /**
     * Blank until initialize or regenerateRecord sets it from the state, and blank again after
     * clear.
     */
    override var fixedString: String =
        ""
        private set

    override var stringArray: List<String> =
        emptyList()
        private set

    override var intArray: IntArray =
        intArrayOf()
        private set

    override var longArray: LongArray =
        longArrayOf()
        private set

    override var doubleArray: DoubleArray =
        doubleArrayOf()
        private set

    override var floatArray: FloatArray =
        floatArrayOf()
        private set

    override var boolArray: BooleanArray =
        booleanArrayOf()
        private set

    override var stringValue: String =
        ""
        private set

    override var intValue: Int =
        0
        private set

    override var longValue: Long =
        0L
        private set

    override var doubleValue: Double =
        0.0
        private set

    override var floatValue: Float =
        0f
        private set

    override var boolValue: Boolean =
        false
        private set

    /**
     * Null until initialize or regenerateRecord runs, and reset to null by clear.
     */
    override var record: ReferenceRecord? =
        null
        private set

    /**
     * Starts at 0, not options.initialValue, so reads before initialize see 0.
     */
    override var mutableValue: Int =
        0
        private set

    override val valueChanged: Event<Int>
        get() = valueChangedEmitter.event

    /**
     * A read failure counts as no state; unlike initialize, a stored state with a blank
     * fixedString still counts as present.
     */
    override fun hasStoredState(): Boolean =
        when (val r = dependencies.fileStore.load(STATE_FILE, ReferenceState::class.java)) {
            is Outcome.Success -> r.value != null
            is Outcome.Failure -> false
        }

    /**
     * Restores the saved state, or derives and saves a fresh one when none is usable, then loads the
     * persisted counter.
     */
    override fun initialize(): Outcome<Unit, FileStorageFailure> {
        // Read failures are logged and treated like a missing file, so a fresh state is derived
        // instead of failing.
        val storedState = when (val r = dependencies.fileStore.load(STATE_FILE, ReferenceState::class.java)) {
            is Outcome.Success -> r.value
            is Outcome.Failure -> {
                ReferenceLog.w("Failed to read the saved state; deriving it again.", r.error.cause)
                null
            }
        }
        // A blank fixedString marks the state as unusable, as with a file holding the
        // ReferenceState defaults.
        val state = if (storedState != null && !storedState.fixedString.isBlank()) {
            storedState
        } else {
            // For a dependencies.name of alpha, fixedString becomes reference:alpha, with a newly
            // generated id and time.
            val freshState = ReferenceState(
                fixedString = "reference:${dependencies.name}",
                record = ReferenceRecord(
                    recordId = dependencies.idProvider.generateId(),
                    createdAtUnixSeconds = dependencies.dateProvider.nowUnixSeconds
                )
            )
            // A save failure returns before any field changes, leaving fixedString, record and
            // mutableValue as they were.
            when (val saveResult = dependencies.fileStore.save(STATE_FILE, freshState)) {
                is Outcome.Success -> {}
                is Outcome.Failure -> return saveResult
            }
            freshState
        }
        fixedString = state.fixedString
        record = state.record
        // A missing key and a logged read failure both give options.initialValue; with
        // initialValue 5 and no key, the counter becomes 5.
        mutableValue =
            if (!dependencies.store.hasKey(VALUE_KEY)) {
                options.initialValue
            } else {
                when (val r = dependencies.store.getInt(VALUE_KEY, options.initialValue)) {
                    is Outcome.Success -> r.value
                    is Outcome.Failure -> {
                        ReferenceLog.w(
                            "Failed to read the persisted counter; using the initial value.",
                            r.error.cause
                        )
                        options.initialValue
                    }
                }
            }
        // Only a failed save of a fresh state makes initialize fail; counter problems never do.
        return Outcome.Success(Unit)
    }

    override fun clear(): Outcome<Unit, FileStorageFailure> {
        // The file goes first; if its delete fails, the key-value store and the fields stay
        // untouched.
        when (val deleteResult = dependencies.fileStore.delete(STATE_FILE)) {
            is Outcome.Success -> {}
            is Outcome.Failure -> return deleteResult
        }
        // The state file is already gone here; a key-value failure is rewrapped as a
        // FileStorageFailure with the same message and cause, and the fields keep their values.
        when (val clearResult = dependencies.store.clearKeys()) {
            is Outcome.Success -> {}
            is Outcome.Failure ->
                return Outcome.Failure(FileStorageFailure(clearResult.error.message, clearResult.error.cause))
        }
        fixedString = ""
        record = null
        // The counter resets to options.initialValue rather than 0, and no valueChanged event is
        // emitted.
        mutableValue = options.initialValue
        return Outcome.Success(Unit)
    }

    /**
     * Needs no prior initialize; the new state is saved before fixedString and record change.
     */
    override fun regenerateRecord(): Outcome<ReferenceRecord, FileStorageFailure> {
        val regeneratedRecord = ReferenceRecord(
            recordId = dependencies.idProvider.generateId(),
            createdAtUnixSeconds = dependencies.dateProvider.nowUnixSeconds
        )
        val state = ReferenceState(
            fixedString = "reference:${dependencies.name}",
            record = regeneratedRecord
        )
        when (val saveResult = dependencies.fileStore.save(STATE_FILE, state)) {
            is Outcome.Success -> {}
            is Outcome.Failure -> return saveResult
        }
        fixedString = state.fixedString
        record = regeneratedRecord
        return Outcome.Success(regeneratedRecord)
    }

    /**
     * The completion is never called here; it runs only in a later flushEchoes.
     */
    override fun echo(value: String, completion: (Outcome<String, ReferenceEchoFailure>) -> Unit) {
        pendingEchoes += PendingEcho(value, completion)
    }

    override fun flushEchoes() {
        // Copying and clearing first means echoes added by a completion queue for the next flush
        // instead of changing the list being iterated.
        val echoesToFlush = ArrayList(pendingEchoes)
        pendingEchoes.clear()
        echoesToFlush.forEach { echo ->
            if (echo.value.isBlank()) {
                echo.completion(Outcome.Failure(
                    ReferenceEchoFailure("An echo needs a non-blank value.")
                ))
            } else {
                echo.completion(Outcome.Success(echo.value))
            }
        }
    }

    /**
     * Increments the on-device counter after deriving the new value from current state. The store is
     * written before observers are notified.
     */
    override fun increaseMutableValue(): Outcome<Unit, KeyValueStorageFailure> {
        // From 4 this gives 5, and from Int.MAX_VALUE it wraps to Int.MIN_VALUE; if setInt fails,
        // the field keeps its old value and no event fires.
        val newValue = mutableValue + 1
        when (val r = dependencies.store.setInt(
            VALUE_KEY,
            newValue
        )) {
            is Outcome.Success -> {}
            is Outcome.Failure -> return r
        }
        mutableValue = newValue
        // Emitted after the field update, so observers reading mutableValue see the new value.
        valueChangedEmitter.emit(mutableValue)
        return Outcome.Success(Unit)
    }

    /**
     * Setters like this one only change the in-memory field: nothing is persisted and no event
     * fires.
     */
    override fun setBool(boolValue: Boolean) {
        this.boolValue = boolValue
    }

    override fun setBoolArray(boolArray: BooleanArray) {
        // The caller's array itself is kept, not a copy, so later changes the caller makes to it
        // show through.
        this.boolArray = boolArray
    }

    override fun setDouble(doubleValue: Double) {
        this.doubleValue = doubleValue
    }

    override fun setDoubleArray(doubleArray: DoubleArray) {
        this.doubleArray = doubleArray
    }

    override fun setFloat(floatValue: Float) {
        this.floatValue = floatValue
    }

    override fun setFloatArray(floatArray: FloatArray) {
        this.floatArray = floatArray
    }

    override fun setInt(intValue: Int) {
        this.intValue = intValue
    }

    override fun setIntArray(intArray: IntArray) {
        this.intArray = intArray
    }

    override fun setLong(longValue: Long) {
        this.longValue = longValue
    }

    override fun setLongArray(longArray: LongArray) {
        this.longArray = longArray
    }

    override fun setString(stringValue: String) {
        this.stringValue = stringValue
    }

    override fun setStringArray(stringArray: List<String>) {
        this.stringArray = stringArray
    }

    /**
     * One queued echo: its value and the callback that flushEchoes answers.
     */
    private data class PendingEcho(
        val value: String,
        val completion: (Outcome<String, ReferenceEchoFailure>) -> Unit
    )

    private companion object {
        /**
         * Name under which every state file load, save and delete works.
         */
        const val STATE_FILE = "state"
        /**
         * Key holding the counter read in initialize and written in increaseMutableValue.
         */
        const val VALUE_KEY = "reference.value"
    }
}
