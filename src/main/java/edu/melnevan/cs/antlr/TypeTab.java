/*
 * Maps type names to TypeForExprNode objects, keeping the first definition under each name.
 * getSmtHeaders adds the Pointer sort declaration. For each entry whose name field is Struct, it
 * also adds a record line from the struct's member table plus that table's find declarations.
 */
package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class TypeTab {
	private Hashtable table;
	// Headers for SMT2
	Set<String> smtTypeHeader = new HashSet<String>();
	Set<String> smtRecordsHeader = new HashSet<String>();
	Set<String> smtVariableHeader = new HashSet<String>();
	public void getSmtHeaders() {
		
		smtTypeHeader.add("(declare-sorts (Pointer))");
		
		for (Object key : table.keySet()) {
			if ( this.lookup(key.toString()).name != null
					&& this.lookup(key.toString()).name.equals("Struct")) {
				SymTab strType = this.lookup(key.toString()).forStruct;
				strType.getStrHeaders();
				Set<String> inStr = strType.smtInStruct;

				// The line takes the form (Node (mk-tuple( a b))), listing smtInStruct entries in
				// set order; an empty set gives (Node (mk-tuple())).
				String datatype = "(" + key.toString() + " (mk-tuple(";
				for(String tp : inStr){
					datatype += " " + tp;
				}
				datatype += ")))";

				smtRecordsHeader.add(datatype);
				smtVariableHeader.addAll(strType.smtVariableHeader);
			}
		}
	}
	public TypeTab() {
		table = new Hashtable();
	}

	public void insert(String s, TypeForExprNode t) {
		TypeForExprNode temp = (TypeForExprNode) table.get(s);
		// A later definition under an existing name is not stored; the first one stays.
		if (temp == null) {
			table.put(s, t);
		} else {
			// duplicate definition.
			t.equals(temp);
		}
	}

	public TypeForExprNode lookup(String s) {
		TypeForExprNode found = (TypeForExprNode) table.get(s);
		return found;
	}

}
