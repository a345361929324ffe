/*
 * Drives the library's listeners over the embedded broker and checks what reaches
 * RecordingListener and what comes back. Messages on the input and output topics must reach
 * processAndSend and send. A request on the "requests" queue with a reply-to must get exactly one
 * reply carrying its LNX_ properties. A request without a reply-to gets no reply and must not
 * block the next one.
 */
package org.quatetra.integration;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import jakarta.jms.MessageConsumer;
import jakarta.jms.Queue;
import jakarta.jms.TextMessage;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class QuatetraListenerTest extends BrokerTest {

	@Autowired
	TestService.RecordingListener listener;

	@Test
	void topicMessagesReachProcessAndSendAndSend() throws Exception {
		// The Spring context, and so the queue, is shared by the tests that reuse it, so calls
		// left from an earlier test must be cleared first.
		listener.calls.clear();
		TextMessage input = session.createTextMessage("hello");
		input.setStringProperty("CH_PEID", "p7");
		session.createProducer(session.createTopic("test/in")).send(input);
		// The CH_PEID header becomes the peid argument, and input-topic messages arrive with
		// logFlag true.
		assertEquals(List.of("processAndSend", "hello", "p7", true), listener.calls.poll(5, SECONDS));
		session.createProducer(session.createTopic("test/out")).send(session.createTextMessage("bye"));
		// With no CH_PEID header, peid is null; Arrays.asList is used because List.of rejects null
		// elements.
		assertEquals(Arrays.asList("send", List.of("bye"), null, true), listener.calls.poll(5, SECONDS));
	}

	@Test
	void aRequestGetsOneReplyWithItsLnxProperties() throws Exception {
		Queue replies = session.createQueue("test.replies");
		TextMessage request = session.createTextMessage("question");
		request.setJMSReplyTo(replies);
		request.setJMSCorrelationID("c1");
		// The test expects LNX_flow to be copied and LNX_isResponse to become "true".
		// LNX_jmsDestination must be set to the reply queue's toString() and LNX_createdDate
		// restamped. The non-LNX "other" property must not be copied.
		request.setStringProperty("LNX_jmsDestination", "requests");
		request.setStringProperty("LNX_isResponse", "false");
		request.setStringProperty("LNX_createdDate", "2000-01-01T00:00:00.000");
		request.setStringProperty("LNX_flow", "f1");
		request.setStringProperty("other", "x");
		MessageConsumer consumer = session.createConsumer(replies);
		// The stamp is parsed to the millisecond, so the lower bound is truncated too; otherwise a
		// reply stamped in the same millisecond would count as earlier. Parsing at UTC means the
		// stamp must be in UTC.
		Instant before = Instant.now().truncatedTo(ChronoUnit.MILLIS);
		session.createProducer(session.createQueue("requests")).send(request);
		TextMessage reply = (TextMessage) consumer.receive(5000);
		Instant after = Instant.now();
		assertEquals("answer to question", reply.getText());
		assertEquals("c1", reply.getJMSCorrelationID());
		assertEquals("true", reply.getStringProperty("LNX_isResponse"));
		assertEquals(replies.toString(), reply.getStringProperty("LNX_jmsDestination"));
		assertEquals("f1", reply.getStringProperty("LNX_flow"));
		assertFalse(reply.propertyExists("other"));
		Instant created = LocalDateTime.parse(reply.getStringProperty("LNX_createdDate"),
				DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")).toInstant(ZoneOffset.UTC);
		assertFalse(created.isBefore(before) || created.isAfter(after), created + " not in " + before + ".." + after);
		// No second reply may arrive within 300 ms.
		assertNull(consumer.receive(300));
	}

	@Test
	void aRequestWithoutReplyToGetsNoReplyAndTheNextIsAnswered() throws Exception {
		Queue replies = session.createQueue("test.next.replies");
		MessageConsumer consumer = session.createConsumer(replies);
		// The first request has no reply-to; the only reply expected is the one to "second".
		session.createProducer(session.createQueue("requests")).send(session.createTextMessage("first"));
		TextMessage next = session.createTextMessage("second");
		next.setJMSReplyTo(replies);
		session.createProducer(session.createQueue("requests")).send(next);
		assertEquals("answer to second", ((TextMessage) consumer.receive(5000)).getText());
		assertNull(consumer.receive(300));
	}
}
