package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.Objects;

/**
 * A bundle the scenario needs, by name and version. Scenarios keep bundles in a HashSet, so equal
 * name and version count as the same bundle.
 */
public class Bundle implements Serializable {

	public String name;
	public String version;

	public Bundle() {
	}

	public Bundle(String theName, String theVersion) {
		name = theName;
		version = theVersion;
	}

	@Override
	public int hashCode() {
		// Null name or version is allowed: Objects.hash and Objects.equals accept nulls, and both
		// use the same two fields.
		return Objects.hash(name, version);
	}

	@Override
	public boolean equals(Object obj) {
		// getClass rather than instanceof, so a subclass is never equal to a plain Bundle.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Bundle other = (Bundle) obj;
		return Objects.equals(this.name, other.name) && Objects.equals(this.version, other.version);
	}

}
