/*
 * Stand-in for Jenkins core, which no registry here serves: only what the plugin and its example call.
 */
package jenkins.tasks

import hudson.FilePath
import hudson.Launcher
import hudson.model.Run
import hudson.model.TaskListener

/** A build step that Jenkins runs in a build's workspace. */
interface SimpleBuildStep {
    fun perform(run: Run<*, *>, workspace: FilePath, launcher: Launcher, listener: TaskListener)
}
