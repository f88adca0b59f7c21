/*
 * Holds a method node as a mutable pair of an integer id and its text string, both set by the
 * constructor and replaceable through setters.
 */
package edu.melnevan.cs.model.view;

public class Method {
	Integer id;
	String methodStr;

	/**
	 * construct a method node 
	 * @param id
	 * @param methodStr 
	 */
	public Method(Integer id, String methodStr) {
		super();
		this.id = id;
		this.methodStr = methodStr;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMethodStr() {
		return methodStr;
	}

	public void setMethodStr(String methodStr) {
		this.methodStr = methodStr;
	}

}
