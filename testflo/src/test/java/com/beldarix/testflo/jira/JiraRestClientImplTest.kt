/*
 * Runs one client against four queued answers and checks the outcome for each. A 200 with the same
 * name is valid. A 200 with another name, or a 401, is invalid credentials. A 500 means an invalid
 * URL. The first recorded request is then checked for its path and its Basic auth header.
 */
package com.beldarix.testflo.jira

import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Credentials
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class JiraRestClientImplTest {
    @Test
    fun `credentials are valid only when myself answers the same name`() {
        // use closes the server when the block ends, even if an assertion fails.
        MockWebServer().use { server ->
            server.start()
            server.enqueue(MockResponse(200, body = "{\"name\":\"jenkins\"}"))
            server.enqueue(MockResponse(200, body = "{\"name\":\"admin\"}"))
            server.enqueue(MockResponse(401))
            server.enqueue(MockResponse(500))
            val client = JiraRestClientImpl()
            val url = server.url("/jira").toString()

            // assertSame works because each outcome is a single object.
            assertSame(ValidJiraCredentials, client.validateJiraCredentials(url, "jenkins", "secret"))
            assertSame(InvalidJiraCredentials, client.validateJiraCredentials(url, "jenkins", "secret"))
            assertSame(InvalidJiraCredentials, client.validateJiraCredentials(url, "jenkins", "wrong"))
            assertSame(InvalidJiraUrl, client.validateJiraCredentials(url, "jenkins", "secret"))
            // takeRequest returns the earliest request, the one the first call made.
            val request = server.takeRequest()
            assertEquals("/jira/rest/api/2/myself", request.url.encodedPath)
            assertEquals(Credentials.basic("jenkins", "secret"), request.headers["Authorization"])
        }
    }
}
