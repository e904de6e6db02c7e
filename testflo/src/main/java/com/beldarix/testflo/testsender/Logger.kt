/*
 * A single-method sink for messages; Configuration holds an optional instance of it.
 */
package com.beldarix.testflo.testsender

interface Logger {
    fun log(message: String)
}
