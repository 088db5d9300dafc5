package com.peldaria.enterprise.results;

import com.peldaria.utp.persistence.UTPEntitiesGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One execution of a testcase as the engine hands it to a result logger: its result, logs and
 * steps, each step with the requests it made.
 */
public class TestcaseExecutionRecord extends Integrable {

	/**
	 * The name; getSerializable turns it into a definition id.
	 */
	public String testcase;
	public boolean success;
	/** Why the testcase failed; set when success is false. */
	public String failure;
	public int duration;
	/** When the execution started (milliseconds since the epoch). */
	public long ts;
	public char type;
	/** Whether the execution's details are stored. */
	public boolean recordDetails;
	/**
	 * Empty rather than null when nothing was logged.
	 */
	public String outLog = "";
	public String errLog = "";
	public List<Step> steps = new ArrayList<Step>();
	/** The cached resources the execution used, with their durations. */
	public List<PercentileEntry> cacheEntries = new ArrayList<PercentileEntry>();

	/**
	 * Extends Integrable, so each step and request carries its own integrations.
	 */
	public static class Step extends Integrable {
		public String stepName;
		public boolean success;
		/** Why the step failed, or null. */
		public String failure;
		public int duration;
		public int size;
		public List<Request> requests = new ArrayList<Request>();
	}

	public static class Request extends Integrable {
		public String actualURL;
		public String reportURL;
		public String mime;
		public int duration;
		/** null when no response came. */
		public Integer httpResponseCode;
		public byte[] response;
		public String responseHeaders;
		public String requestHeaders;
		public byte[] requestBody;
		/** The phases of the request in milliseconds, all 0 when they were not measured. */
		public int connecting;
		public int sending;
		public int waiting;
		public int receiving;

		/**
		 * A request fails when no response came or the response code is 400 or higher.
		 */
		public boolean isFailureRequest() {
			// A missing code counts as failure. Any code below 400, redirects included, is a
			// success.
			return httpResponseCode == null || httpResponseCode >= 400;
		}

		/**
		 * "No response", "HTTP " and the code, or "" when the request did not fail.
		 */
		public String getFailureReason() {
			if (!isFailureRequest()) {
				return "";
			}
			// For example, 404 gives "HTTP 404".
			return httpResponseCode == null ? "No response" : "HTTP " + httpResponseCode;
		}

		public boolean hasTimeDetails() {
			// True when any phase was measured; all zeros means none were.
			return connecting + sending + waiting + receiving > 0;
		}

		/**
		 * The bytes of the response.
		 */
		public int size() {
			// A missing response counts as 0 bytes, the same as an empty one.
			return response == null ? 0 : response.length;
		}
	}

	/**
	 * This record in serialized form, with its testcase as definition id.
	 */
	public SerializableExecutionRecord getSerializable() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Writes the whole graph: steps, requests, byte arrays and every integration value. A
		// value that is not Serializable throws NotSerializableException here.
		out.writeObject(this);
		// Closing flushes the object stream's buffer; without it toByteArray would miss the last
		// bytes.
		out.close();
		SerializableExecutionRecord stx = new SerializableExecutionRecord();
		stx.record = bytes.toByteArray();
		// The serialized length, which counts against the console's batch limit.
		stx.size = stx.record.length;
		stx.testcase = UTPEntitiesGenerator.getDefinitionId(testcase);
		// nodeId, offset and detailedElementId are left unset for the caller to fill.
		return stx;
	}

}
