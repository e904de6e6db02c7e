/*
 * Sends the results described by a Configuration and returns a nullable FuelError from the Fuel
 * HTTP library.
 */
package com.beldarix.testflo.testsender

import com.github.kittinunf.fuel.core.FuelError

interface TestResultSender {
    fun send(configuration: Configuration): FuelError?
}
