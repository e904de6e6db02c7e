package com.beldarix.testflo.testsender

import com.google.gson.Gson
import java.io.File

internal object CucumberValidator : Validator {
    private val gson = Gson()

    // A Cucumber report is accepted when its content parses as JSON and is not empty.
    override fun validate(file: File): Boolean = runCatching {
        // A read failure or malformed JSON throws, and Gson's null for an empty or blank file is
        // turned into a throw too; runCatching turns each into false.
        checkNotNull(gson.fromJson(file.readText(), Any::class.java))
    }.isSuccess
}
