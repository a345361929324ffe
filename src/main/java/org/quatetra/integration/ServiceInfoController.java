/*
 * Answers GET /service/name with the configured spring.application.name as the plain response
 * body.
 */
package org.quatetra.integration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/service")
class ServiceInfoController {
	
	/**
	 * Injected from the same property that CentralConfig exposes as the process name.
	 */
	@Value("${spring.application.name}")
	String appName;
	
	@RequestMapping(value = "/name", method = RequestMethod.GET)
	@ResponseBody
	public String serviceName() {
		
		return appName;
	 
	}
}
