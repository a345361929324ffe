/*
 * Only constants: the property names that every log event carries, the fixed values some of them
 * take, and the keys used inside the endpoint metadata header.
 */
package org.quatetra.integration;

/**
 * Header names (JMS string properties, all beginning with CH_) and header values of the log
 * events that JmsUtil publishes, and the keys of its endpoint metadata.
 */
public class LoggerConfig {

	/**
	 * QuatetraLogTest expects every event to carry all thirteen of these names, except CH_PEID
	 * when the peid is null.
	 */
	public static final String ENVIRONMENT = "CH_ENVIRONMENT";
	public static final String DOMAIN_KEY = "CH_DOMAIN_KEY";
	public static final String PEID = "CH_PEID";
	public static final String EXECUTION_MODE = "CH_EXECUTION_MODE";
	public static final String EXECUTION_USER = "CH_EXECUTION_USER";
	public static final String SOURCE_APP = "CH_SOURCE_APP";
	public static final String TARGET_APP = "CH_TARGET_APP";
	public static final String PROCESS_NAME = "CH_PROCESS_NAME";
	public static final String PROCESS_GROUP = "CH_PROCESS_GROUP";
	public static final String ENDPOINT_TYPE = "CH_ENDPOINT_TYPE";
	public static final String LOG_TYPE = "CH_LOG_TYPE";
	public static final String LOG_DIRECTION = "CH_LOG_DIRECTION";
	public static final String ENDPOINT_META = "CH_ENDPOINT_META";

	/**
	 * In QuatetraLogTest, a logFlag of true yields MANUAL and false yields LISTENER.
	 */
	public static final String EXECUTION_MODE_MANUAL = "MANUAL";
	public static final String EXECUTION_MODE_LISTENER = "LISTENER";
	public static final String EXECUTION_USER_SYSTEM = "SYSTEM";
	public static final String ENDPOINT_TYPE_JMS = "JMS";
	public static final String LOG_TYPE_INFO = "INFO";
	public static final String LOG_TYPE_ERROR = "ERROR";
	/**
	 * As QuatetraLogTest checks, S marks before-process events, T marks after-process events and
	 * processing errors, and TR marks responses and response errors.
	 */
	public static final String LOG_DIRECTION_S = "S";
	public static final String LOG_DIRECTION_T = "T";
	public static final String LOG_DIRECTION_TR = "TR";

	public static final String JMS_DESTINATION = "destination";
	public static final String JMS_HOSTPORT = "hostport";
	public static final String JMS_USER = "user";
}
