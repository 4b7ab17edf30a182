/*
 * Declares one argument-less operation that implementers carry out in execute().
 */
package com.elravia.battery.control;

public abstract interface Action {
	public abstract void execute();
}
