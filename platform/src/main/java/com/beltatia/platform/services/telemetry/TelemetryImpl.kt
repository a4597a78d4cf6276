/*
 * Runs a periodic metrics flush loop that only does work when this instance's random sample falls
 * below the sampling rate, and it follows the app lifecycle. The constructor applies the rate,
 * arms the first scheduler tick and subscribes resume and background handlers. Each tick calls
 * flush, which drains dirty instruments into one OTLP request body, hands it to the transport,
 * emits flushed and then re-arms. pause, resume, dispose and tick re-arming share lifecycleLock,
 * which guards isPaused, isDisposed, pendingTick and flushStatus.
 */
package com.beltatia.platform.services.telemetry

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.telemetry.TelemetryMetrics
import com.beltatia.platform.api.telemetry.TelemetryOptions
import com.beltatia.platform.utilities.event.EventEmitter

/**
 * The Telemetry flush loop + sampling + the flushed/samplingUpdated events + clean
 * disposal. Payloads are handed to the [TelemetryTransport] from the dependencies.
 */

class TelemetryImpl(private val dependencies: PlatformTelemetryDependencies, internal val options: TelemetryOptions = TelemetryOptions()) : TelemetryInternal {
  override val metrics = TelemetryMetrics(dependencies.config, options.additionalGlobalTags, dependencies.clock)

  private val resource = TelemetryResource(listOf(
    TelemetryAttribute(key = "service.name", stringValue = dependencies.config.tenantId)
  ))

  private val transport: TelemetryTransport = dependencies.transport
  private val scheduler: TelemetryScheduling = dependencies.scheduler
  override var flushStatus: TelemetryInternal.FlushLoopStatus = TelemetryInternal.FlushLoopStatus.WAITING_FOR_ACTIVATION
    private set

  // Drawn once per instance; the instance is sampled in while this is below the sampling rate.
  private val sampleSubject: Double = dependencies.random.nextSample()

  private val flushedEmitter = EventEmitter<List<TelemetryMetricData>>()
  private val samplingUpdatedEmitter = EventEmitter<Boolean>()
  override val flushed: Event<List<TelemetryMetricData>> get() = flushedEmitter.event
  override val samplingUpdated: Event<Boolean> get() = samplingUpdatedEmitter.event

  /**
   * Example: a sample of 0.3 with rate 0.5 is enabled, and updateSamplingRate(0.2) disables it at
   * once, because the rate is read on every access.
   */
  override val isEnabled: Boolean get() = sampleSubject < options.samplingRate

  // Lifecycle lock serializing pause, resume and dispose.
  private val lifecycleLock = Any()
  private var isPaused: Boolean = false
  private var isDisposed = false
  private var unsubscribeLifecycle: (() -> Unit)? = null
  private var pendingTick: TelemetryScheduledWork? = null

  init {
    // Apply the initial sampling rate, schedule the first flush tick and follow the app lifecycle.
    updateSamplingRate(options.samplingRate)
    scheduleNextTick()
    unsubscribeLifecycle = dependencies.lifecycle.subscribe({ resume() }, { applicationEnteredBackground() })
  }

  private fun scheduleNextTick() {
    synchronized(lifecycleLock) {
      scheduleNextTickLocked()
    }
  }

  private fun scheduleNextTickLocked() {
    if (isPaused || isDisposed) return
    var work: TelemetryScheduledWork? = null
    // work is declared before the call so the closure can compare itself with pendingTick, which
    // is assigned below.
    work = scheduler.schedule(options.flushIntervalMillis) {
      flush()
      // Each tick schedules the next one only after its flush returns, so ticks never overlap.
      // A tick that is no longer the pending one (replaced after pause/resume) does not re-arm.
      synchronized(lifecycleLock) {
        if (pendingTick === work) {
          pendingTick = null
          scheduleNextTickLocked()
        }
      }
    }
    pendingTick = work
  }

  /**
   * Pausing first stops ticks from re-arming, and the flush that follows still sends whatever is
   * dirty.
   */
  override fun applicationEnteredBackground() {
    pause()
    flush()
  }

  override fun dispose() {
    synchronized(lifecycleLock) {
      // A second dispose returns here. A later resume cannot arm a tick, because
      // scheduleNextTickLocked also checks isDisposed.
      if (isDisposed) return
      isDisposed = true
      isPaused = true
      unsubscribeLifecycle?.invoke()
      unsubscribeLifecycle = null
      pendingTick?.cancel()
      pendingTick = null
      flushStatus = TelemetryInternal.FlushLoopStatus.SUSPENDED
      scheduler.shutdown()
      transport.shutdown()
    }
  }

  override fun flush() {
    // An unsampled instance skips collection, so the dirty flags on its instruments stay set.
    if (!isEnabled) return
    synchronized(lifecycleLock) {
      if (!isPaused && !isDisposed) flushStatus = TelemetryInternal.FlushLoopStatus.RUNNING
    }
    // Collection, send and emit run outside the lock, so a flush can overlap with pause or
    // dispose.
    val dirtyData = collectDirtyMetrics()
    if (dirtyData.isEmpty()) return
    PlatformTelemetryLog.i("Flushing ${dirtyData.size} metrics.")
    val requestBody = TelemetryRequestBody(listOf(TelemetryResourceMetrics(resource, listOf(TelemetryScopeMetrics(dirtyData)))))
    transport.send(requestBody)
    flushedEmitter.emit(dirtyData)
  }

  private fun collectDirtyMetrics(): List<TelemetryMetricData> {
    val dirtyData = mutableListOf<TelemetryMetricData>()
    metrics.instrumentList().forEach { instrument ->
      if (!instrument.isDirty) return@forEach
      // The flag is cleared before collecting. An instrument whose collectMetric returns null is
      // skipped until it is marked dirty again.
      instrument.isDirty = false
      val collected = instrument.collectMetric()
      if (collected != null) dirtyData.add(collected)
    }
    return dirtyData
  }

  override fun pause() {
    synchronized(lifecycleLock) {
      // The status is set on every call. Only the first call while running cancels the pending
      // tick.
      flushStatus = TelemetryInternal.FlushLoopStatus.SUSPENDED
      if (!isPaused) {
        pendingTick?.cancel()
        pendingTick = null
        isPaused = true
      }
    }
  }

  override fun resume() {
    synchronized(lifecycleLock) {
      // Only a paused instance re-arms, so repeated resumes do not stack ticks.
      if (isPaused) {
        isPaused = false
        scheduleNextTickLocked()
      }
    }
  }

  override fun updateSamplingRate(rate: Double) {
    // The rate is written into options, which isEnabled reads. samplingUpdated fires on every
    // call, whether or not the result changed.
    options.samplingRate = rate
    if (this.isEnabled) PlatformTelemetryLog.i("User was sampled, Telemetry enabled.")
    samplingUpdatedEmitter.emit(isEnabled)
  }
}
