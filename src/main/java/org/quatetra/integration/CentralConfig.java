/*
 * Holds the integration's settings, read from Spring properties, and derives the broker topic
 * names from them. Each field is injected once at startup and exposed through a getter. The input
 * and output topic names are rebuilt on every call by prefixing the destination with the first
 * active profile. The class also declares the publish-subscribe JmsTemplate. The listeners resolve
 * their topic names through this bean under its default name centralConfig.
 */
package org.quatetra.integration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jms.core.JmsTemplate;

import jakarta.jms.ConnectionFactory;

@Configuration
public class CentralConfig {
	
	@Autowired
	Environment env;
	
	@Value("${spring.application.name}")
	String springApplicationName;
	
	@Value("${api.package.name}")
	String apiPackageName;
	
	@Value("${solace.jms.host}")
	String mbUrl;
	
	@Value("${solace.jms.clientUsername}")
	String mbUserName;
	
	@Value("${domain.key}")
	String domainKey;
	
	@Value("${log.src_app}")
	String logSrcApp;
	
	@Value("${log.target_app}")
	String logTargetApp;
	
	@Value("${log.process_group}")
	String processGroup;
	
	@Value("${log.jms_destination}")
	String logJmsDestination;
	
	@Value("${output.jms_destination}")
	String outputJmsDestination;
	
	@Value("${input.jms_destination}")
	String inputJmsDestination;
	
	/**
	 * Publishes to topics; JmsUtil sends the log events with it.
	 */
	@Bean
	public JmsTemplate solaceTopicSenderTemplate(ConnectionFactory connectionFactory) {
		JmsTemplate template = new JmsTemplate(connectionFactory);
		template.setPubSubDomain(true);
		return template;
	}

	/**
	 * Only the first active profile counts. With no profile active, the empty array makes the
	 * index throw, the trace is printed and "Unknown" is returned, so topics become
	 * Unknown/<destination>.
	 */
	public String getEnvironment() {
		String environment="Unknown";
		try {
			  environment=env.getActiveProfiles()[0];
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		return environment;			
	}
	

	/**
	 * With profile dev and input.jms_destination set to orders, this yields dev/orders. The active
	 * profiles are read again on every call, and the output topic name is built the same way.
	 */
	public String getInputTopicName() {
		return getEnvironment()+"/"+getInputJmsDestination();
	
	}
	public String getOutputTopicName() {
		return getEnvironment()+"/"+getOutputJmsDestination();
	
	}
	public String getSpringAppLicationName() {
		return springApplicationName;
	
	}
	public String getApiPackageName() {
		return apiPackageName;
	}
	public String getMbUrl() {
		return mbUrl;
	}
	public String getMbUserName() {
		return mbUserName;
	}
	public String getDomainKey() {
		return domainKey;
	}
	public String getLogSrcApp() {
		return logSrcApp;
	}
	public String getLogTargetApp() {
		return logTargetApp;
	}
	public String getProcessGroup() {
		return processGroup;
	}
	public String getLogJmsDestination() {
		return logJmsDestination;
	}
	public String getOutputJmsDestination() {
		return outputJmsDestination;
	}
	public String getInputJmsDestination() {
		return inputJmsDestination;
	}	
	@Override
	public String toString() {
		return "CentralConfig [springApplicationName=" + springApplicationName + ", mbUserName=" + mbUserName
				+ ", logSrcApp=" + logSrcApp + ", logTargetApp=" + logTargetApp + ", outputJmsDestination=" + outputJmsDestination
				+ ", inputJmsDestination=" + inputJmsDestination + "]";
	}	
	
}
