/*
 * Callback whose single method perform() is called to run an action; it takes no arguments and
 * returns nothing.
 */
package com.elravia.battery.control;

public abstract interface ActionCallback {

    public abstract void perform();
}
