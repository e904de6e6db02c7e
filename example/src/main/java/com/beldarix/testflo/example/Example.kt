/*
 * Turns name=value arguments into the build step, runs its connection check and prints the
 * outcome, then runs the step in one build and prints the build's result. The build's environment
 * holds only the testPlanKey argument, if given, and a fixed BUILD_URL.
 */
package com.beldarix.testflo.example

import com.beldarix.testflo.jenkins.plugin.TestResultSenderBuildStep
import com.beldarix.testflo.testsender.MissingTestPlanKeyStrategy
import com.beldarix.testflo.testsender.TargetIteration
import com.beldarix.testflo.testsender.TestCaseCreationStrategy
import com.beldarix.testflo.testsender.TestResultsType
import hudson.EnvVars
import hudson.FilePath
import hudson.Launcher
import hudson.model.Result
import hudson.model.Run
import hudson.model.TaskListener
import java.io.File
import java.io.PrintStream

/**
 * Does Jenkins' part for one build of a job with the build step. The arguments are name=value: the
 * job's form (the step's properties), workspace, and the build's testPlanKey parameter if it has one.
 */
fun main(args: Array<String>) {
    val form = args.associate { it.substringBefore("=") to it.substringAfter("=") }
    // A missing required name makes getValue throw, and an unknown enum name makes valueOf throw.
    // Only testFloImportResultsParameters may be left out; it then becomes an empty string.
    val step = TestResultSenderBuildStep(
        form.getValue("jiraUrl"),
        form.getValue("jiraUserName"),
        form.getValue("jiraPassword"),
        form.getValue("testResultsDirectory"),
        TargetIteration.valueOf(form.getValue("targetIteration")),
        TestCaseCreationStrategy.valueOf(form.getValue("testCaseCreationStrategy")),
        MissingTestPlanKeyStrategy.valueOf(form.getValue("missingTestPlanKeyStrategy")),
        TestResultsType.valueOf(form.getValue("testResultsType")),
        form["testFloImportResultsParameters"].orEmpty()
    )
    // Only printed; a failed check does not stop the build below from running.
    val check = TestResultSenderBuildStep.DescriptorImpl().doTestConnection(step.jiraUrl, step.jiraUserName, step.jiraPassword)
    println("Test connection: ${check.kind} ${check.message}")

    // Of all the arguments, only testPlanKey gets into the environment. Without it, perform takes
    // its missing-key path.
    val run = Run<Any, Any>(EnvVars(form.filterKeys { it == "testPlanKey" } + ("BUILD_URL" to "http://localhost:8080/job/example/1/")))
    val listener = object : TaskListener {
        override val logger: PrintStream = System.out
    }
    step.perform(run, FilePath(File(form.getValue("workspace"))), Launcher(), listener)
    // A build whose result no step set is reported as SUCCESS.
    println("Finished: ${run.result ?: Result.SUCCESS}")
}
