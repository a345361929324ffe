/*
 * Turns processing stages into log events and publishes them on the log topic. Each public send
 * method builds a GenericMessage whose payload is the logged text. Its headers describe the
 * environment, domain, peid, execution mode, applications, process and endpoint, all taken from
 * CentralConfig. sendWithHeaders then copies those headers onto the JMS message as string
 * properties. The header builders differ mainly in log type, log direction and which topic the
 * endpoint metadata names. The class also declares the topic and queue listener container
 * factories that QuatetraListener refers to by bean name.
 */
package org.quatetra.integration;

import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.TextMessage;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;
import org.springframework.jms.config.JmsListenerContainerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.stereotype.Component;

@Component
public class JmsUtil {

	@Autowired
	CentralConfig centralConfig;

	/**
	 * Matches the solaceTopicSenderTemplate bean declared in CentralConfig, so log events are
	 * published to a topic.
	 */
	@Autowired
	JmsTemplate solaceTopicSenderTemplate;

	   
	/**
	 * Logs the incoming request as an INFO event with direction S and metadata naming the input
	 * topic.
	 */
	public void sendBeforeProcess(String request, String peid,boolean isManual) {
		
		sendWithHeaders(centralConfig.getLogJmsDestination(),getInputMessage(request,peid,isManual));

	}
	public void sendAfterProcess(String msg,String peid,boolean isManual) {

		sendWithHeaders(centralConfig.getLogJmsDestination(),getOutputMessage(msg,peid,isManual));
	}
	public void sendErrorAfterProcess(String err,String peid,boolean isManual) {

		sendWithHeaders(centralConfig.getLogJmsDestination(),getErrorMessage(err,peid,isManual));
	}
	/**
	 * Publishes the response as an INFO event with direction TR and input topic metadata, on the
	 * same log destination as every other event here.
	 */
	public void sendResponse(String msg,String peid,boolean isManual) {
		GenericMessage<String> gmRes = getOutputResponseMessage(msg,peid,isManual);
		System.out.println("sendresponse prepared.");
		
		sendWithHeaders(centralConfig.getLogJmsDestination(),gmRes);
	}
	/**
	 * Like sendResponse, but the event has ERROR type and its metadata names the output topic.
	 */
	public void sendErrorResponse(String err,String peid,boolean isManual) {
		sendWithHeaders(centralConfig.getLogJmsDestination(),getOutputErrorMessage(err,peid,isManual));
	}
	
	/**
	 * A fresh map is built per call and every value is re-read from CentralConfig, so the
	 * environment header reflects the active profiles at send time.
	 */
	private GenericMessage<String> getInputMessage(String request, String peid,boolean isManual){
		System.out.println("getInputMessage .....");
		Map<String, Object> headers = new HashMap<>();
		headers.put(LoggerConfig.ENVIRONMENT, centralConfig.getEnvironment());
		headers.put(LoggerConfig.DOMAIN_KEY, centralConfig.getDomainKey());
		headers.put(LoggerConfig.PEID,peid);
		// isManual picks between the manual and listener execution-mode values; the execution user
		// is always the system value.
		if (isManual)  {
			headers.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_MANUAL);
		} else {
			headers.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_LISTENER); 
		}
		
		headers.put(LoggerConfig.EXECUTION_USER,LoggerConfig.EXECUTION_USER_SYSTEM);
		headers.put(LoggerConfig.SOURCE_APP, centralConfig.getLogSrcApp());
		headers.put(LoggerConfig.TARGET_APP, centralConfig.getLogTargetApp());
		headers.put(LoggerConfig.PROCESS_NAME, centralConfig.getSpringAppLicationName());
		headers.put(LoggerConfig.PROCESS_GROUP, centralConfig.getProcessGroup());
		headers.put(LoggerConfig.ENDPOINT_TYPE, LoggerConfig.ENDPOINT_TYPE_JMS);
		headers.put(LoggerConfig.LOG_TYPE, LoggerConfig.LOG_TYPE_INFO); 
		headers.put(LoggerConfig.LOG_DIRECTION, LoggerConfig.LOG_DIRECTION_S);
		headers.put(LoggerConfig.ENDPOINT_META,getInputJMSMetadata());
		return new GenericMessage<>(request, headers);
	}
	
	private GenericMessage<String> getOutputMessage(String outMsg,String peid,boolean isManual){
		System.out.println("getOutputMessage .....");
		Map<String, Object> headersOut = new HashMap<>();
		headersOut.put(LoggerConfig.ENVIRONMENT, centralConfig.getEnvironment());
		headersOut.put(LoggerConfig.DOMAIN_KEY, centralConfig.getDomainKey());
		headersOut.put(LoggerConfig.PEID,peid);
		if (isManual)  {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_MANUAL);
		} else {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_LISTENER); 
		}
		headersOut.put(LoggerConfig.EXECUTION_USER,LoggerConfig.EXECUTION_USER_SYSTEM);
		headersOut.put(LoggerConfig.SOURCE_APP, centralConfig.getLogSrcApp());
		headersOut.put(LoggerConfig.TARGET_APP, centralConfig.getLogTargetApp());
		headersOut.put(LoggerConfig.PROCESS_NAME, centralConfig.getSpringAppLicationName());
		headersOut.put(LoggerConfig.PROCESS_GROUP, centralConfig.getProcessGroup());		
		headersOut.put(LoggerConfig.ENDPOINT_TYPE, LoggerConfig.ENDPOINT_TYPE_JMS);
		headersOut.put(LoggerConfig.LOG_TYPE, LoggerConfig.LOG_TYPE_INFO);
		// Direction T and output topic metadata distinguish this event from the one built by
		// getInputMessage.
		headersOut.put(LoggerConfig.LOG_DIRECTION, LoggerConfig.LOG_DIRECTION_T); 
		headersOut.put(LoggerConfig.ENDPOINT_META, getOutputChannelMetadata());
		return new GenericMessage<>(outMsg, headersOut);
	}
	private GenericMessage<String> getErrorMessage(String err, String peid,boolean isManual){
		System.out.println("getErrorMessage .....");
		Map<String, Object> headersOut = new HashMap<>();
		headersOut.put(LoggerConfig.ENVIRONMENT, centralConfig.getEnvironment());
		headersOut.put(LoggerConfig.DOMAIN_KEY, centralConfig.getDomainKey());
		headersOut.put(LoggerConfig.PEID, peid);
		if (isManual)  {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_MANUAL);
		} else {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_LISTENER); 
		}
		headersOut.put(LoggerConfig.EXECUTION_USER,LoggerConfig.EXECUTION_USER_SYSTEM);
		headersOut.put(LoggerConfig.SOURCE_APP, centralConfig.getLogSrcApp());
		headersOut.put(LoggerConfig.TARGET_APP, centralConfig.getLogTargetApp());
		headersOut.put(LoggerConfig.PROCESS_NAME, centralConfig.getSpringAppLicationName());
		headersOut.put(LoggerConfig.PROCESS_GROUP, centralConfig.getProcessGroup());		
		headersOut.put(LoggerConfig.ENDPOINT_TYPE, LoggerConfig.ENDPOINT_TYPE_JMS);
		// The ERROR log type is the only header that differs from getOutputMessage.
		headersOut.put(LoggerConfig.LOG_TYPE, LoggerConfig.LOG_TYPE_ERROR); 
		headersOut.put(LoggerConfig.LOG_DIRECTION, LoggerConfig.LOG_DIRECTION_T); 
		headersOut.put(LoggerConfig.ENDPOINT_META, getOutputChannelMetadata());
		return new GenericMessage<>(err, headersOut);
	}

	/**
	 * Builds a message from a received TextMessage. It keeps only properties whose names start
	 * with CH_, marks the endpoint as HTTPS with direction T, and adds none of the environment or
	 * process headers the other builders set.
	 */
	private GenericMessage<String> getOutputMessageLast( TextMessage message)  throws JMSException {

		System.out.println("getOutputMessageLast .....");
		Map<String, Object> headersOut = new HashMap<>();
		Enumeration<String> names = message.getPropertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if(name.startsWith("CH_")) {
				System.out.println(name + " : " + message.getStringProperty(name));
				headersOut.put(name, message.getStringProperty(name));
			}
		}
		headersOut.put(LoggerConfig.ENDPOINT_TYPE, "HTTPS");
		headersOut.put(LoggerConfig.LOG_DIRECTION, LoggerConfig.LOG_DIRECTION_T); 
		headersOut.put(LoggerConfig.ENDPOINT_META, getOutputChannelMetadata());
		return new GenericMessage<>(message.getText(), headersOut);
	}
	private GenericMessage<String> getOutputResponseMessage( String res, String peid,boolean isManual) {

		System.out.println("getOutputResponseMessage .....");
		Map<String, Object> headersOut = new HashMap<>();
		headersOut.put(LoggerConfig.ENVIRONMENT, centralConfig.getEnvironment());
		headersOut.put(LoggerConfig.DOMAIN_KEY, centralConfig.getDomainKey());
		headersOut.put(LoggerConfig.PEID, peid);
		if (isManual)  {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_MANUAL);
		} else {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_LISTENER); 
		}
		headersOut.put(LoggerConfig.EXECUTION_USER,LoggerConfig.EXECUTION_USER_SYSTEM);
		headersOut.put(LoggerConfig.SOURCE_APP, centralConfig.getLogSrcApp());
		headersOut.put(LoggerConfig.TARGET_APP, centralConfig.getLogTargetApp());
		headersOut.put(LoggerConfig.PROCESS_NAME, centralConfig.getSpringAppLicationName());
		headersOut.put(LoggerConfig.PROCESS_GROUP, centralConfig.getProcessGroup());		
		headersOut.put(LoggerConfig.ENDPOINT_TYPE, LoggerConfig.ENDPOINT_TYPE_JMS);
		headersOut.put(LoggerConfig.LOG_TYPE, LoggerConfig.LOG_TYPE_INFO); 
		// TR marks a response; here it is paired with metadata describing the input topic.
		headersOut.put(LoggerConfig.LOG_DIRECTION, LoggerConfig.LOG_DIRECTION_TR); 
		headersOut.put(LoggerConfig.ENDPOINT_META,getInputJMSMetadata());
		return new GenericMessage<>(res, headersOut);
	}
	private GenericMessage<String> getOutputErrorMessage( String err, String peid,boolean isManual) {

		System.out.println("getOutputErrorMessage .....");
		Map<String, Object> headersOut = new HashMap<>();
		headersOut.put(LoggerConfig.ENVIRONMENT, centralConfig.getEnvironment());
		headersOut.put(LoggerConfig.DOMAIN_KEY, centralConfig.getDomainKey());
		headersOut.put(LoggerConfig.PEID, peid);
		if (isManual)  {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_MANUAL);
		} else {
			headersOut.put(LoggerConfig.EXECUTION_MODE, LoggerConfig.EXECUTION_MODE_LISTENER); 
		}
		headersOut.put(LoggerConfig.EXECUTION_USER,LoggerConfig.EXECUTION_USER_SYSTEM);
		headersOut.put(LoggerConfig.SOURCE_APP, centralConfig.getLogSrcApp());
		headersOut.put(LoggerConfig.TARGET_APP, centralConfig.getLogTargetApp());
		headersOut.put(LoggerConfig.PROCESS_NAME, centralConfig.getSpringAppLicationName());
		headersOut.put(LoggerConfig.PROCESS_GROUP, centralConfig.getProcessGroup());		
		headersOut.put(LoggerConfig.ENDPOINT_TYPE, LoggerConfig.ENDPOINT_TYPE_JMS);
		headersOut.put(LoggerConfig.LOG_TYPE, LoggerConfig.LOG_TYPE_ERROR); 
		// Pairs the TR direction with output topic metadata, whereas getOutputResponseMessage uses
		// input topic metadata.
		headersOut.put(LoggerConfig.LOG_DIRECTION, LoggerConfig.LOG_DIRECTION_TR); 
		headersOut.put(LoggerConfig.ENDPOINT_META,getOutputChannelMetadata());
		return new GenericMessage<>(err, headersOut);
	}
	private String getInputJMSMetadata() {

		// Produces comma-separated key=value pairs. For profile dev and input destination orders
		// this gives <JMS_DESTINATION key>=dev/orders,<JMS_HOSTPORT key>=<broker host>,<JMS_USER
		// key>=<user>.
		String meta=LoggerConfig.JMS_DESTINATION+"="+centralConfig.getInputTopicName()+",";
		meta=meta+LoggerConfig.JMS_HOSTPORT+"="+centralConfig.getMbUrl()+",";
		meta=meta+LoggerConfig.JMS_USER+"="+centralConfig.getMbUserName();
		return meta;		
	}
	/**
	 * Same layout as getInputJMSMetadata, but the destination is the environment-prefixed output
	 * topic.
	 */
	private String getOutputChannelMetadata() {

		String meta=LoggerConfig.JMS_DESTINATION+"="+centralConfig.getOutputTopicName()+",";
		meta=meta+LoggerConfig.JMS_HOSTPORT+"="+centralConfig.getMbUrl()+",";
		meta=meta+LoggerConfig.JMS_USER+"="+centralConfig.getMbUserName();
		return meta;		
	}
	/**
	 * The destination is the plain log.jms_destination value, without the environment prefix that
	 * the input and output topic names carry. convertAndSend turns the String payload into a text
	 * message before the post-processor adds the properties.
	 */
	private void sendWithHeaders(String destination, GenericMessage<String> logMessage) {		
		System.out.println("sendWithHeaders ... dest="+destination+" payload="+logMessage.getPayload());
		// the message headers are sent as JMS string properties
		solaceTopicSenderTemplate.convertAndSend(destination, logMessage.getPayload(), new MessagePostProcessor() {
			  public Message postProcessMessage(Message m) throws JMSException {
			    for (String key : logMessage.getHeaders().keySet()) {
			      // A null value, such as a missing peid, is left out of the properties.
			      Object value = logMessage.getHeaders().get(key);
			      if (value != null) {
			        // Every non-null header, including the metadata string, becomes a string
			        // property through toString.
			        m.setStringProperty(key, value.toString());
			      }
			    }
			    return m;
			  }
			});
	}
	/**
	 * Topic factory for the input and output listeners; the name must match the containerFactory
	 * in QuatetraListener.
	 */
	@Bean
	public JmsListenerContainerFactory<?> topicListenerContainerFactory(ConnectionFactory connectionFactory) {
		DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
		factory.setPubSubDomain(true);
		factory.setConnectionFactory(connectionFactory);
		return factory;
	}
	/**
	 * Point-to-point factory, referenced by name from the request queue listener in
	 * QuatetraListener.
	 */
	@Bean
	public JmsListenerContainerFactory<?> queueListenerContainerFactory(ConnectionFactory connectionFactory) {
		DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
		factory.setPubSubDomain(false);
		factory.setConnectionFactory(connectionFactory);
		return factory;
	}

}
