package com.beldarix.testflo.testsender

import com.google.gson.Gson
import java.io.File

internal object CucumberValidator : Validator {
    private val gson = Gson()

    // A Cucumber report is accepted when its content parses as JSON.
    override fun validate(file: File): Boolean = runCatching {
        // A read failure or malformed JSON throws, and runCatching turns that into false.
        gson.fromJson(file.readText(), Any::class.java)
    }.isSuccess
}
