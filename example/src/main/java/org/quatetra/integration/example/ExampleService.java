/*
 * A runnable example service built on the integration library, with one listener bean that
 * overrides the library's three hooks. A request's text comes back upper-cased as the reply.
 * processAndSend logs the input, upper-cases it and publishes it to the configured output topic
 * tagged with the caller's PEID, then logs the result and returns it as a one-element list. send
 * logs each outgoing message as a response, or as a response error when it is empty, and hands
 * back the same list.
 */
package org.quatetra.integration.example;

import java.util.List;

import org.quatetra.integration.CentralConfig;
import org.quatetra.integration.LoggerConfig;
import org.quatetra.integration.QuatetraListener;
import org.quatetra.integration.QuatetraLog;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Component;

/**
 * A service on the library: it answers requests upper-cased, publishes each input upper-cased to
 * the output topic and logs every step on the log topic.
 */
@SpringBootApplication(scanBasePackages = "org.quatetra.integration")
public class ExampleService {

	/**
	 * Scanning all of org.quatetra.integration, not only this package, also finds beans in the
	 * library package, such as those autowired below.
	 */
	public static void main(String[] args) {
		SpringApplication.run(ExampleService.class, args);
	}

	/**
	 * Registered as a bean so that the three fields below are injected.
	 */
	@Component
	static class ExampleListener extends QuatetraListener {

		@Autowired
		QuatetraLog quatetraLog;

		@Autowired
		JmsTemplate solaceTopicSenderTemplate;

		@Autowired
		CentralConfig centralConfig;

		@Override
		public String handleRequest(String request) {
			// toUpperCase() uses the JVM's default locale, so the reply can differ between
			// machines; for example, a Turkish locale turns "i" into a dotted capital I.
			return request.toUpperCase();
		}

		@Override
		public List<String> processAndSend(String payload, String peid, boolean logFlag) {
			// This runs before the empty check, so a rejected payload still leaves a
			// before-process event.
			quatetraLog.logMessageBeforeProcess(payload, peid, logFlag);
			// An empty payload only produces an error event and an empty result; nothing reaches
			// the output topic.
			if (payload.isEmpty()) {
				quatetraLog.logProcessingError("empty payload", peid, logFlag);
				return List.of();
			}
			String result = payload.toUpperCase();
			// The post-processor stamps the outgoing JMS message with the same CH_PEID header that
			// the log events carry, so the output can be matched to its log trail.
			solaceTopicSenderTemplate.convertAndSend(centralConfig.getOutputTopicName(), result, message -> {
				message.setStringProperty(LoggerConfig.PEID, peid);
				return message;
			});
			// If the send throws, this line is skipped and no after-process event is written.
			quatetraLog.logMessageAfterProcess(result, peid, logFlag);
			return List.of(result);
		}

		@Override
		public List<String> send(List<String> messages, String peid, boolean logFlag) {
			for (String message : messages) {
				// An empty message is logged as a response error but still stays in the returned
				// list.
				if (message.isEmpty()) {
					quatetraLog.logResponseError("empty message", peid, logFlag);
				} else {
					quatetraLog.logResponse(message, peid, logFlag);
				}
			}
			// The same list instance is returned, unfiltered.
			return messages;
		}
	}
}
