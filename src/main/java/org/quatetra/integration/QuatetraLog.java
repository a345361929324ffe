/*
 * Gives callers one method per logging stage: before processing, after processing, processing
 * error, response and response error. Each method prints a console marker and then passes its
 * arguments unchanged to the matching JmsUtil send method, which publishes the log event.
 */
package org.quatetra.integration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QuatetraLog {
	@Autowired
	JmsUtil jmsUtil;
	
	public void logMessageBeforeProcess(String request, String peid,boolean isManual) {
		System.out.println("LogBeforeProcess "+request);
		jmsUtil.sendBeforeProcess(request, peid,isManual);
	}
	public void logMessageAfterProcess(String msg, String peid,boolean isManual) {
		System.out.println("logMessageAfterProcess ");
		jmsUtil.sendAfterProcess(msg, peid,isManual);
	}
	public void logProcessingError(String err, String peid,boolean isManual) {
		System.out.println("logProcessingError ");
		jmsUtil.sendErrorAfterProcess(err, peid,isManual);
	}
	public void logResponse(String msg, String peid,boolean isManual) {
		System.out.println("logResponse ");
		jmsUtil.sendResponse(msg, peid,isManual);
	}
	public void logResponseError(String msg, String peid,boolean isManual) {
		System.out.println("logResponseError ");
		jmsUtil.sendErrorResponse(msg, peid,isManual);
	}



   

}
