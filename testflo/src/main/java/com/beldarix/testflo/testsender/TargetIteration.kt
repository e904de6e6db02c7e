/*
 * Decides whether results go to the current iteration or a new one, as held in
 * Configuration.targetIteration.
 */
package com.beldarix.testflo.testsender

enum class TargetIteration {
    CURRENT_ITERATION,
    NEW_ITERATION
}
