/*
 * Stand-in for Jenkins core, which no registry here serves: only what the plugin and its example call.
 */
package hudson.model

import hudson.EnvVars
import java.io.PrintStream

/** A build, holding the environment it is given. */
open class Run<JobT, RunT>(private val environment: EnvVars) {
    /** Null until a step sets it; Jenkins then counts the build a success. */
    var result: Result? = null

    fun getEnvironment(listener: TaskListener): EnvVars = environment
}

/** Receives a build's log. */
interface TaskListener {
    val logger: PrintStream
}

enum class Result { SUCCESS, FAILURE }

abstract class AbstractProject<P, R>
