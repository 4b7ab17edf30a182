// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.task;

/** A job that can be stopped before it ends. */
public interface Cancelable {
	void cancel();
}
