package com.lf.javainfo.web.servlet;

import com.lf.commons.web.AbstractService;
import com.lf.javainfo.web.responder.JavaInfoResponder;

/**
 * <p>The service for JavaInfo queries and uploads.</p>
 */
public class JavaInfoService extends AbstractService {

	/**
	 * Constructor.
	 */
	public JavaInfoService() {
		super();
		// All queries and uploads go to one JavaInfoResponder.
		addResponder(new JavaInfoResponder());
	}

}
