/*
 * Calls each of QuatetraLog's five methods and reads the event it publishes on "log.events". For
 * each event it checks the text and the full set of CH_ headers, including direction, type,
 * execution mode and endpoint destination. It also checks that a null peid leaves CH_PEID off the
 * event.
 */
package org.quatetra.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import jakarta.jms.JMSException;
import jakarta.jms.MessageConsumer;
import jakarta.jms.TextMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class QuatetraLogTest extends BrokerTest {

	@Autowired
	QuatetraLog quatetraLog;

	@Test
	void eachLogCallPublishesOneEventOnTheLogTopic() throws JMSException {
		// The consumer must exist before logging, because a non-durable topic subscriber only
		// receives messages published after it is created.
		MessageConsumer consumer = session.createConsumer(session.createTopic("log.events"));
		quatetraLog.logMessageBeforeProcess("before", "p1", true);
		// Before-process events name the input topic. After-process events and processing errors
		// name the output topic. Responses name the input topic, while response errors name the
		// output topic.
		assertEvent(consumer, "before", "S", "INFO", "test/in", "MANUAL");
		quatetraLog.logMessageAfterProcess("after", "p1", false);
		assertEvent(consumer, "after", "T", "INFO", "test/out", "LISTENER");
		quatetraLog.logProcessingError("failed", "p1", false);
		assertEvent(consumer, "failed", "T", "ERROR", "test/out", "LISTENER");
		quatetraLog.logResponse("response", "p1", false);
		assertEvent(consumer, "response", "TR", "INFO", "test/in", "LISTENER");
		quatetraLog.logResponseError("bad response", "p1", false);
		assertEvent(consumer, "bad response", "TR", "ERROR", "test/out", "LISTENER");
		// Five calls must produce exactly five events, with nothing left over.
		assertNull(consumer.receive(300));
	}

	@Test
	void aNullPeidIsLeftOutOfTheEvent() throws JMSException {
		MessageConsumer consumer = session.createConsumer(session.createTopic("log.events"));
		quatetraLog.logMessageBeforeProcess("no peid", null, false);
		TextMessage event = (TextMessage) consumer.receive(5000);
		assertEquals("no peid", event.getText());
		// A null peid is left out entirely rather than set as an empty or null property.
		assertFalse(event.propertyExists("CH_PEID"));
	}

	private void assertEvent(MessageConsumer consumer, String payload, String direction, String type,
			String topic, String mode) throws JMSException {
		TextMessage event = (TextMessage) consumer.receive(5000);
		assertEquals(payload, event.getText());
		// Map.of takes at most ten pairs and the expected set has thirteen, so it is built in two
		// steps.
		Map<String, String> expected = new HashMap<>(Map.of("CH_ENVIRONMENT", "test", "CH_DOMAIN_KEY", "domain",
				"CH_PEID", "p1", "CH_EXECUTION_USER", "SYSTEM", "CH_SOURCE_APP", "src", "CH_TARGET_APP", "target",
				"CH_PROCESS_NAME", "quatetra-test", "CH_PROCESS_GROUP", "group", "CH_ENDPOINT_TYPE", "JMS"));
		expected.putAll(Map.of("CH_LOG_DIRECTION", direction, "CH_LOG_TYPE", type, "CH_EXECUTION_MODE", mode,
				"CH_ENDPOINT_META", "destination=" + topic + ",hostport=vm://test,user=tester"));
		Map<String, String> headers = new HashMap<>();
		for (Object name : Collections.list(event.getPropertyNames())) {
			// Only CH_ properties are compared, so properties the broker adds do not affect the
			// result.
			if (((String) name).startsWith("CH_")) {
				headers.put((String) name, event.getStringProperty((String) name));
			}
		}
		// Comparing whole maps catches both missing and extra CH_ headers.
		assertEquals(expected, headers);
	}
}
