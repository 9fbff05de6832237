/*
 * Declares a one-method contract: execute takes no arguments and returns nothing.
 */
package com.meltatec.android.utlis

interface Action {
    fun execute()
}
