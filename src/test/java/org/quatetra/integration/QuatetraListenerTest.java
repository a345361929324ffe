package org.quatetra.integration;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.jms.TextMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class QuatetraListenerTest extends BrokerTest {

	@Autowired
	TestService.RecordingListener listener;

	@Test
	void topicMessagesReachProcessAndSendAndSend() throws Exception {
		listener.calls.clear();
		TextMessage input = session.createTextMessage("hello");
		input.setStringProperty("CH_PEID", "p7");
		session.createProducer(session.createTopic("test/in")).send(input);
		assertEquals(List.of("processAndSend", "hello", "p7", true), listener.calls.poll(5, SECONDS));
		session.createProducer(session.createTopic("test/out")).send(session.createTextMessage("bye"));
		assertEquals(Arrays.asList("send", List.of("bye"), null, true), listener.calls.poll(5, SECONDS));
	}
}
