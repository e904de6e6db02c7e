/*
 * Stand-in for Jenkins core, which no registry here serves: only what the plugin and its example call.
 */
package hudson.tasks

import hudson.model.AbstractProject

/** A step of a project's build. */
abstract class Builder

/** Tells Jenkins where a kind of build step may be added and what it is called. */
abstract class BuildStepDescriptor<T> {
    abstract fun isApplicable(jobType: Class<out AbstractProject<*, *>>): Boolean

    abstract fun getDisplayName(): String
}
