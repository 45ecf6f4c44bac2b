/*
 * Counts from one round of discovery broadcasts, handed to a single process-wide observer. Any
 * thread can replace the observer through setObserver, while publish reads it once and keeps
 * observer failures away from the caller.
 */
package com.bellarex.remoteplay.discovery;

import java.io.IOException;

import lombok.Getter;
import org.tinylog.Logger;

/**
 * Summary of one broadcast round.
 */
public final class BroadcastSendReport {

	/**
	 * The optional observer.
	 */
	private static volatile BroadcastSendObserver observer;

	@Getter
	private final int delivered;
	@Getter
	private final int refused;
	@Getter
	private final int refusedOnInterfaces;
	@Getter
	private final IOException interfaceRefusal;
	@Getter
	private final long firstRefusalNanos;
	@Getter
	private final long lastRefusalNanos;

	public BroadcastSendReport(int delivered, int refused, int refusedOnInterfaces,
							   IOException interfaceRefusal, long firstRefusalNanos,
							   long lastRefusalNanos) {
		this.delivered = delivered;
		this.refused = refused;
		this.refusedOnInterfaces = refusedOnInterfaces;
		this.interfaceRefusal = interfaceRefusal;
		this.firstRefusalNanos = firstRefusalNanos;
		this.lastRefusalNanos = lastRefusalNanos;
	}

	/**
	 * Registers the process wide observer. Pass null to clear it.
	 */
	public static void setObserver(final BroadcastSendObserver observer) {

		BroadcastSendReport.observer = observer;
	}

	/**
	 * Publishes one report to the registered observer. Exceptions thrown by the observer are logged.
	 */
	public static void publish(final BroadcastSendReport report) {

		final BroadcastSendObserver registered;

		// The volatile field is read once into a local, so a concurrent setObserver(null) between
		// the check and the call cannot cause a NullPointerException.
		if ((registered = observer) == null) {
			return;
		}

		try {
			registered.onBroadcastsSent(report);
		} catch (final Throwable throwable) {
			Logger.warn(throwable, "The observer of the discovery broadcasts failed");
		}
	}

	@Override
	public final String toString() {

		final long refusingForMillis;

		// Nanosecond timestamps are converted to whole milliseconds, rounding down, and the result
		// is zero when nothing was refused. Example: first 1,000,000,000 and last 1,250,400,000
		// give 250 ms.
		refusingForMillis = refused == 0 ? 0 : (lastRefusalNanos - firstRefusalNanos) / 1_000_000;

		return "BroadcastSendReport{" +
				"delivered=" + delivered +
				", refused=" + refused +
				", refusedOnInterfaces=" + refusedOnInterfaces +
				", interfaceRefusal=" + interfaceRefusal +
				", refusingForMs=" + refusingForMillis +
				'}';
	}
}
