/*
 * Starts the full test context and sends a GET to /service/name through MockMvc. It expects status
 * 200 and the body "quatetra-test", the same value that QuatetraLogTest expects in
 * CH_PROCESS_NAME.
 */
package org.quatetra.integration;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringBootTest
class ServiceInfoControllerTest {

	@Autowired
	WebApplicationContext context;

	@Test
	void nameAnswersTheApplicationName() throws Exception {
		// MockMvc dispatches in-process against the web context, so no server port is opened.
		MockMvcBuilders.webAppContextSetup(context).build().perform(get("/service/name"))
				.andExpect(status().isOk()).andExpect(content().string("quatetra-test"));
	}
}
