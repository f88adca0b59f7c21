/*
 * Collects two ordered string lists, prefix and postfix forms; the add methods append one string
 * and the copy methods append all strings of a given list.
 */
package edu.melnevan.cs.antlr;

import java.util.ArrayList;
import java.util.List;

public class PropForm {

	List<String> prefix = new ArrayList<String>();
	List<String> postfix = new ArrayList<String>();
	
	public PropForm() {}
	
	public void addPre(String form) {
		this.prefix.add(form);
	}
	
	public void copyPre(List<String> forms) {
		this.prefix.addAll(forms);
	}
	
	public void addPost(String form) {
		this.postfix.add(form);
	}
	
	public void copyPost(List<String> forms) {
		this.postfix.addAll(forms);
	}
}
