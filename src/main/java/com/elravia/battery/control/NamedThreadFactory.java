package com.elravia.battery.control;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread after the pool's prefix and a running count, e.g. "appimageloader-pool-d-1".
 */
public final class NamedThreadFactory implements ThreadFactory {
	private final String prefix;
	private final AtomicInteger count = new AtomicInteger(1);

	public NamedThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	public final Thread newThread(Runnable runnable) {
		return new Thread(runnable, prefix + count.getAndIncrement());
	}
}
