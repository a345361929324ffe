/*
 * Base class for a service that receives JMS traffic on three endpoints and hands the work to a
 * subclass. A queue listener passes the text body to handleRequest(String) and publishes the
 * returned string to the request's reply-to destination. Two topic listeners, on the input and
 * output topic names from CentralConfig, forward the body and its peid property to processAndSend
 * and send. handleRequest and handleSend print and swallow every exception. handleProcess catches
 * only JMSException, so other exceptions from processAndSend reach the listener container.
 */
package org.quatetra.integration;

import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public abstract class QuatetraListener {
	private static final Logger log = LogManager.getLogger(QuatetraListener.class);
	
	@Autowired
	ConnectionFactory connectionFactory;

	public abstract String handleRequest(String request);
	public abstract List<String> processAndSend (String payload, String peid,boolean logFlag);
	public abstract List<String> send (List<String> messages, String peid,boolean logFlag);


	@JmsListener(destination = "${app.listener.queue}", containerFactory = "queueListenerContainerFactory")
	public void handleRequest(Message msg) {

		TextMessage tm = (TextMessage) msg;
		try {
			System.out.println("00000 request recevied from out JMS quque " + tm.getText());
		
			// The reply is built only after the subclass returns; if it throws, no reply is sent.
			String response=handleRequest(tm.getText());	     
			replyBack(tm, response);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The destination is a SpEL expression resolved against the centralConfig bean when the
	 * listener is registered, so the topic follows the profile active at that moment.
	 */
	@JmsListener(destination = "#{centralConfig.getInputTopicName()}", containerFactory = "topicListenerContainerFactory")
	public void handleProcess(Message msg) throws Exception {
		TextMessage tm = (TextMessage) msg;
		try {
			System.out.println("22222 recevied from in JMS quque "+tm.getText());
			// On this path the flag passed to processAndSend is always true.
			processAndSend( getPayload(tm),getPEID(tm),true);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	@JmsListener(destination = "#{centralConfig.getOutputTopicName()}", containerFactory = "topicListenerContainerFactory")
	public void handleSend(Message msg) {

		TextMessage tm = (TextMessage) msg;
		try {
			// The single body is wrapped in a one-element list because send takes a batch of
			// messages.
			List<String> list =new ArrayList<>();
			list.add( getPayload(tm));
			send(list,getPEID(tm),true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected String getPayload( TextMessage tm) {
		String result = null;
		try {
			result = tm.getText();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns the string value of the property named LoggerConfig.PEID, or null when the message
	 * has none; JmsUtil then leaves that null header out of any log event.
	 */
	protected String getPEID( TextMessage tm) throws JMSException {
		Enumeration<String> names = tm.getPropertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();

			if(name.equals(LoggerConfig.PEID) ) {
				System.out.println(name + " : " + tm.getStringProperty(name));
				return tm.getStringProperty(name);
			}
		}
		
		return null;
	}

	private void replyBack(final Message message, final String replyMessageText) throws JMSException {
		Destination replyTo = message.getJMSReplyTo();
		log.info("Send reply to message replyTo="+replyTo);
        // Without a reply-to destination the response is not sent anywhere; only the log line
        // records the attempt.
        if (replyTo != null) {
            // A new template on the context's connection factory is built for every reply.
            getJmsTemplateForReplyTopic().send(replyTo, new MessageCreator() {
	    	     public Message createMessage(Session session)throws JMSException {  	    	     
	    	        TextMessage replyMessage = session.createTextMessage(replyMessageText);
					// copy the LNX_ properties of the request, adjusting the ones that describe the reply
					Enumeration<String> propertyNames = message.getPropertyNames();
					while(propertyNames.hasMoreElements()) {
					      String prop = propertyNames.nextElement();
					      if (prop.startsWith("LNX_")) {
					    	  String propVal = message.getStringProperty(prop);
					    	  // Three properties are rewritten: the destination becomes the
					    	  // reply's, the response flag becomes true and the creation date is
					    	  // restamped. Other LNX_ values are copied unchanged, and properties
					    	  // without that prefix are not copied.
					    	  if ("LNX_jmsDestination".equals(prop)) {
					    		  propVal = replyTo.toString();
					    	  } else if ("LNX_isResponse".equals(prop)) {
					    		  propVal = "true";
					    	  }	else if ("LNX_createdDate".equals(prop)) {
					    		  propVal = getTimeString();
					    	  }
					    	  
					    	  replyMessage.setStringProperty(prop, propVal);
					      }
					}
					log.info("Send reply to message corId"+message.getJMSCorrelationID());
					// The request's correlation ID is carried over so the requester can pair this
					// reply with its request.
					replyMessage.setJMSCorrelationID(message.getJMSCorrelationID());
        			return replyMessage;
        		}
        });
        }
    
	}
	/**
	 * Formats the current UTC time with its milliseconds, e.g. 1700000000123 ms formats with ".123".
	 */
	private String getTimeString() {
		long timestamp = System.currentTimeMillis();
	    // For example, 1700000000123 ms splits into 1700000000 seconds and 123 × 1,000,000 =
	    // 123,000,000 nanoseconds.
	    LocalDateTime dateTime = LocalDateTime.ofEpochSecond(timestamp / 1000, (int) (timestamp % 1000) * 1000000, ZoneOffset.UTC);
	    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	    return dateTime.format(formatter);
	}

	/**
	 * Replies go out through a topic-domain template with persistent delivery.
	 */
	private JmsTemplate getJmsTemplateForReplyTopic() {
    	JmsTemplate template = new JmsTemplate(connectionFactory);
        template.setPubSubDomain(true);
        template.setSessionAcknowledgeMode(Session.CLIENT_ACKNOWLEDGE);
        template.setDeliveryMode(DeliveryMode.PERSISTENT);
    
    	return template;		
	}	
}
