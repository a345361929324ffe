/*
 * Builds CentralConfig without a Spring context by setting its package-visible fields, and checks
 * that each topic name is the configured destination prefixed with "Unknown/".
 */
package org.quatetra.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;

class CentralConfigTest {

	@Test
	void topicNamesBeginWithUnknownWhenNoProfileIsActive() {
		CentralConfig config = new CentralConfig();
		// A fresh MockEnvironment has no active profile.
		config.env = new MockEnvironment();
		config.inputJmsDestination = "in";
		config.outputJmsDestination = "out";
		assertEquals("Unknown/in", config.getInputTopicName());
		assertEquals("Unknown/out", config.getOutputTopicName());
	}
}
