/*
 * Declares no methods; CleanupManager holds one as the handler it returns.
 */
package com.elravia.battery.control;

public abstract interface CleanupCallback {
}
