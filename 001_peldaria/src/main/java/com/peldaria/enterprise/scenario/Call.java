/*
 * Call holds one call step of a test case: string fields that say what to run and where, its
 * arguments, its position and the Testcase that owns it. Each constructor starts with an empty
 * args list, so arguments can be appended at once. Identity rests on ten of the string fields,
 * which hashCode and equals read together.
 */
package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class Call implements Serializable {

	public String name;
	public String method;
	public String langtype;
	public String testclass;
	public String type;
	public String instance;
	public String os;
	public String resource;
	public String dictionary;
	public String store;
	public String regex;

	public int index;
	public Testcase parentTestcase;
	public ArrayList<Argument> args;

	public boolean mustBeExecuted;
	public boolean instanceNotLongerUsed;

	/**
	 * Only the owner is set here; name, langtype and the other strings stay null until assigned.
	 */
	public Call(Testcase theParent) {
		parentTestcase = theParent;
		this.args = new ArrayList<>();
	}

	/**
	 * parentTestcase stays null with this constructor.
	 */
	public Call(String theName, String theLangtype) {
		name = theName;
		langtype = theLangtype;
		this.args = new ArrayList<>();
	}

	/**
	 * Adds the hashes of the non-null fields, so a null field counts as 0 and overflow simply
	 * wraps. Because addition ignores order, name "a" with method null hashes the same as method
	 * "a" with name null; equals still tells them apart.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.testclass != null)
			hashCode += this.testclass.hashCode();
		if (this.langtype != null)
			hashCode += this.langtype.hashCode();
		if (this.resource != null)
			hashCode += this.resource.hashCode();
		if (this.method != null)
			hashCode += this.method.hashCode();
		if (this.name != null)
			hashCode += this.name.hashCode();
		if (this.instance != null)
			hashCode += this.instance.hashCode();
		if (this.store != null)
			hashCode += this.store.hashCode();
		if (this.type != null)
			hashCode += this.type.hashCode();
		if (this.os != null)
			hashCode += this.os.hashCode();
		if (this.dictionary != null)
			hashCode += this.dictionary.hashCode();
		return hashCode;
	}

	/**
	 * Compares the same fields as hashCode; args, parentTestcase, regex and index are left out.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Call other = (Call) obj;
		return Objects.equals(this.testclass, other.testclass) && Objects.equals(this.langtype, other.langtype)
				&& Objects.equals(this.resource, other.resource) && Objects.equals(this.method, other.method)
				&& Objects.equals(this.name, other.name) && Objects.equals(this.instance, other.instance)
				&& Objects.equals(this.store, other.store) && Objects.equals(this.type, other.type)
				&& Objects.equals(this.os, other.os) && Objects.equals(this.dictionary, other.dictionary);
	}

}
