/*
 * Lists the test result formats that files are validated against.
 */
package com.beldarix.testflo.testsender

enum class TestResultsType { JUNIT, TESTNG, CUCUMBER, NUNIT }
