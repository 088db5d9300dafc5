/*
 * Testcase is a named group of setup and teardown calls plus an optional Test. Equality and
 * hashing use the name and both call lists in order, judged by Call.equals. cloneTestcase makes an
 * independent deep copy through Java serialization.
 */
package com.peldaria.enterprise.scenario;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class Testcase implements Serializable {
    public String name;
    public String importance;
    public ArrayList<Call> setup;
    public ArrayList<Call> teardown;
    public Test test;
    
    /**
     * test stays null until assigned.
     */
    public Testcase(){
    	this.setup = new ArrayList<>();
    	this.teardown = new ArrayList<>();
    }

	/**
	 * Requires a non-null name. The call hashes are summed, while test and importance are left
	 * out, which matches equals: equal testcases have equal names and equal lists.
	 */
	@Override
	public int hashCode() {
		int hashCode = this.name.hashCode();
		for (Call call : this.setup){
			hashCode += call.hashCode();
		} 
		for (Call call : this.teardown){
			hashCode += call.hashCode();
		} 
		return hashCode;
	}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Testcase other = (Testcase) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.setup, other.setup)) {
            return false;
        }
        return Objects.equals(this.teardown, other.teardown);
    }

	/**
	 * A deep copy, made by serializing: the copy's calls, arguments and test are its own, and
	 * their parentTestcase is the copy.
	 */
	public Testcase cloneTestcase() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				// Every object reachable from this testcase must be Serializable; otherwise
				// NotSerializableException, an IOException, ends in the catch below.
				out.writeObject(this);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (Testcase) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			// Wrapping in an unchecked exception means callers need no throws clause.
			throw new IllegalStateException("Testcase " + name + " can't be copied", e);
		}
	}
    
    
}
