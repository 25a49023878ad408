/*
 * Callback pair for reporting a step value or an error message.
 */
package com.obvirio.hospitalinfo.modules.samsunghealth

interface StepCountImpl {
    /**
     * Step is untyped and nullable, so implementers must check and cast it.
     */
    fun onChanged(step: Any?)
    fun onException(message: String)
}
