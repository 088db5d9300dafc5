package com.peldaria.enterprise.executer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.io.output.TeeOutputStream;

/**
 * A PrintStream that writes through to another stream and also keeps everything written, so the
 * output of a run can be stored with its results. The host installs it as System.out and System.err.
 */
public class TMPrintStream extends PrintStream {

	private final ByteArrayOutputStream output;

	public TMPrintStream(OutputStream out) {
		this(out, new ByteArrayOutputStream());
	}

	private TMPrintStream(OutputStream out, ByteArrayOutputStream theOutput) {
		// Autoflush is on, so each println reaches the other stream as it is written, not only
		// when a buffer fills.
		super(new TeeOutputStream(out, theOutput), true);
		output = theOutput;
	}

	/**
	 * Everything written so far.
	 */
	public String getOutput() {
		// Flushes first so bytes still buffered in the PrintStream are included. The bytes are
		// decoded with the default charset.
		flush();
		return output.toString();
	}

}
