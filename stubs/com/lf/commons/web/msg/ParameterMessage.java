/*
 * Stand-in for the maker's library com.lf.commons, which can't be had: a small working replacement
 * with only the members that JavaInfo calls.
 */
package com.lf.commons.web.msg;

import com.lf.commons.web.AbstractMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

/** Named string parameters, read and written as a java.util.Properties XML document. */
public class ParameterMessage extends AbstractMessage {

	private Properties parameters = new Properties();

	@Override
	public void read(byte[] data) throws IOException {
		Properties props = new Properties();
		props.loadFromXML(new ByteArrayInputStream(data));
		this.parameters = props;
	}

	@Override
	public boolean isArmed() {
		return !this.parameters.isEmpty();
	}

	@Override
	public String getContents(String encoding) throws IOException {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		this.parameters.storeToXML(bstream, null, encoding);
		return bstream.toString(encoding);
	}

	public Set<String> getParameterNames() {
		return this.parameters.stringPropertyNames();
	}

	public String getParameter(String name) {
		return this.parameters.getProperty(name);
	}

	public void setParameter(String name, String value) {
		this.parameters.setProperty(name, value);
	}
}
