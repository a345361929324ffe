/*
 * Because it sits in org.quatetra.integration, its default component scan also picks up the
 * library's beans. The listener replies with "answer to " plus the request, echoes its input
 * unchanged, and queues each call's arguments for QuatetraListenerTest to poll with a timeout.
 */
package org.quatetra.integration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;

/**
 * The service that includes the library in the tests: its listener records what the library
 * hands it.
 */
@SpringBootApplication
public class TestService {

	@Component
	static class RecordingListener extends QuatetraListener {
		/**
		 * A thread-safe queue, because the listener threads add calls while the test thread polls
		 * them.
		 */
		final BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

		@Override
		public String handleRequest(String request) {
			return "answer to " + request;
		}

		@Override
		public List<String> processAndSend(String payload, String peid, boolean logFlag) {
			// Arrays.asList, unlike List.of, accepts the null peid that output-topic messages
			// bring.
			calls.add(Arrays.asList("processAndSend", payload, peid, logFlag));
			return List.of(payload);
		}

		@Override
		public List<String> send(List<String> messages, String peid, boolean logFlag) {
			calls.add(Arrays.asList("send", messages, peid, logFlag));
			return messages;
		}
	}
}
