/*
 * Before each test it waits for the listeners, then opens a non-transacted, auto-acknowledge
 * session on the in-VM broker named "test"; the connection is closed after each test.
 */
package org.quatetra.integration;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.jms.listener.MessageListenerContainer;

/**
 * Runs the test service on the embedded broker; each test gets a client session of its own, opened
 * once the service's listeners have subscribed.
 */
@SpringBootTest
abstract class BrokerTest {

	@Autowired
	JmsListenerEndpointRegistry registry;

	Connection connection;
	Session session;

	@BeforeEach
	void connect() throws Exception {
		// One deadline covers all containers, so the wait is 10 s in total, not per container.
		// When time runs out the test simply proceeds.
		long deadline = System.currentTimeMillis() + 10000;
		for (MessageListenerContainer container : registry.getListenerContainers()) {
			// The cast requires every registered container to be a
			// DefaultMessageListenerContainer; any other type throws ClassCastException.
			while (!((DefaultMessageListenerContainer) container).isRegisteredWithDestination()
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(10);
			}
		}
		connection = new ActiveMQConnectionFactory("vm://test").createConnection();
		// Without start(), consumers on this connection would receive nothing.
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterEach
	void disconnect() throws JMSException {
		// Closing the connection also closes its session, producers and consumers.
		connection.close();
	}
}
