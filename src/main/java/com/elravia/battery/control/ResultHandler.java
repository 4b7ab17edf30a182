/*
 * Declares no methods, so implementing it adds no behaviour to a class.
 */
package com.elravia.battery.control;

public abstract interface ResultHandler {
}
