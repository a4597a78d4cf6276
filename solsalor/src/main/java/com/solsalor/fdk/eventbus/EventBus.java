/*
 * Delivers events synchronously to registered listeners whose declared types include the event's
 * type. A read/write lock guards the listener list: posting takes the read lock only to pick
 * matching listeners, then releases it and calls them in registration order, while register and
 * unregister take the write lock. Every lock wait gives up after 60 seconds.
 */
package com.solsalor.fdk.eventbus;

import com.solsalor.fdk.eventbus.exception.EventBusReadLockTimeoutException;
import com.solsalor.fdk.eventbus.exception.EventBusRegisterException;
import com.solsalor.fdk.eventbus.exception.EventBusWriteLockTimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

/**
 * Simple event bus.
 * <p>
 * <pre>
 * {@code
 * EventBus.getInstance().register(myListener);
 * }
 * </pre>
 */
public class EventBus {

	/**
	 * Shared instance; the public constructor still allows separate buses with their own
	 * listeners.
	 */
	private static final EventBus instance = new EventBus();
	private static final Logger LOGGER = Logger.getLogger(EventBus.class.getName());

	private final List<EventListener> listeners = new ArrayList<>();
	private final ReentrantReadWriteLock.ReadLock readLock;
	private final ReentrantReadWriteLock.WriteLock writeLock;

	public EventBus() {
		final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
		readLock = readWriteLock.readLock();
		writeLock = readWriteLock.writeLock();
	}

	public static EventBus getInstance() {
		return instance;
	}

	/**
	 * Safely posts all events to listeners.
	 * The events are delivered in the same order as they are being registered.
	 *
	 * @param event {@code event} The event to be fired.
	 */
	public void post(final Event event) {
		// A snapshot of the matching listeners, so handlers run without the lock and may register
		// or unregister listeners; a write lock cannot be taken while the same thread holds the
		// read lock.
		final List<EventListener> handlers = new ArrayList<>();
		// The read lock has no isHeldByCurrentThread, so this flag records whether unlock is
		// needed.
		boolean locked = false;

		try {
			if (!readLock.tryLock(60, TimeUnit.SECONDS)) {
				final String message = "Could not acquire the read lock from the EventBus";
				LOGGER.severe(message);
				throw new EventBusReadLockTimeoutException(message);
			}
			locked = true;

			for (EventListener listener : this.listeners) {
				if (listener.getTypes().contains(event.getType())) {
					handlers.add(listener);
				}
			}
		} catch (Exception ex) {
			// Any exception from the try, including the timeout thrown above, is wrapped and sets
			// the thread's interrupt flag.
			Thread.currentThread().interrupt();
			throw new EventBusRegisterException("Could not post event. ", ex);
		} finally {
			if (locked) {
				readLock.unlock();
			}

			// Runs even when the try failed, so listeners matched before the failure are still
			// called; a handler that throws stops the rest and replaces any earlier exception.
			for (EventListener handler : handlers) {
				handler.onReceive(event);
			}
		}
	}

	/**
	 * Registers an event listener in a synchronized way.
	 *
	 * @param eventListener There is no limit as to how many unique listeners a game can register.
	 */
	public void register(final EventListener eventListener) {
		if (eventListener == null) {
			return;
		}

		try {
			if (!writeLock.tryLock(60, TimeUnit.SECONDS)) {
				final String message = "Could not acquire the write lock from the EventBus to register listener [" + eventListener + "]";
				LOGGER.severe(message);
				throw new EventBusWriteLockTimeoutException(message);
			}

			// Duplicates are not checked, so a listener added twice receives each event twice.
			this.listeners.add(eventListener);
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
			final String message = "Could not register listener [" + eventListener + "]. ";
			throw new EventBusRegisterException(message, ex);
		} finally {
			// Unlocks only if tryLock succeeded, since an exception can arrive before the lock is
			// held.
			if (writeLock.isHeldByCurrentThread()) {
				writeLock.unlock();
			}
		}
	}

	/**
	 * Unregisters the given event listener.
	 */
	public void unregister(final EventListener eventListener) {
		if (eventListener == null) {
			return;
		}

		try {
			if (!writeLock.tryLock(60, TimeUnit.SECONDS)) {
				final String message = "Could not acquire the write lock from the EventBus to unregister listener [" + eventListener + "]";
				LOGGER.severe(message);
				throw new EventBusWriteLockTimeoutException(message);
			}

			// List.remove drops only the first occurrence, so a listener registered twice stays
			// registered once.
			this.listeners.remove(eventListener);
		} catch (Exception ex) {
			Thread.currentThread().interrupt();
			final String message = "Could not unregister listener [" + eventListener + "]. ";
			throw new EventBusRegisterException(message, ex);
		} finally {
			if (writeLock.isHeldByCurrentThread()) {
				writeLock.unlock();
			}
		}
	}

}
