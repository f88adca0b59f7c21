/*
 * Symbol table for one scope, mapping names to Symbol objects while idNameList keeps the
 * declaration order. Scopes chain through nextSpace, which lookup follows outward when a name is
 * missing here. The table also collects SMT2 declaration strings into public sets. getSmtHeaders
 * walks this table and then the next, skipping names already handled by an inner scope.
 */
package edu.melnevan.cs.antlr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * 
 * Symbol table. Created when program is being parsed.
 * 
 * Designed not thread-safe.
 * 
 * Manage local variables in a function.
 * 
 */
public class SymTab {
	private Hashtable<String, Symbol> table;

	// Name of this symbol table
	private String forfunction;

	/**
	 * The enclosing scope, consulted when a name is not in this table; null ends the chain.
	 */
	private SymTab nextSpace = null;

	/**
	 * getTypeList and toString follow this order; insertAtBegin puts a name first.
	 */
	private List<String> idNameList = new ArrayList<String>();

	// Headers for SMT2
	public Set<String> smtVariableHeader = new HashSet<String>();
	public Set<String> smtTypeHeader = new HashSet<String>();
	public Set<String> smtRecordsHeader = new HashSet<String>();
	public Set<String> smtInStruct = new HashSet<String>();

	public List<String> getIdList() {
		return idNameList;
	}
	
	/**
	 * Types come back in idNameList order, so index i matches getIdList().get(i).
	 */
	public List<TypeForExprNode> getTypeList() {
		List<TypeForExprNode> ret = new ArrayList<TypeForExprNode>();
		for(String name : idNameList)
		{
			ret.add(table.get(name).getType());
		}
		return ret;
	}

	public String toString() {
		String ret = "[";
		for (int i = 0; i < idNameList.size(); i++) {
			String idName = idNameList.get(i);
			ret += "[" + table.get(idName).toString() + ":" + idNameList.get(i)
					+ "]";
		}

		ret += "]";
		return ret;
	}

	// Get the lowest symbol table of two symbol tables.
	public static SymTab lowestSymTab(SymTab s1, SymTab s2) {
		// A null argument yields the other table. If s2 is reachable from s1 through getNext, s1
		// is returned; for example, with s1 -> a -> s2 the first walk stops at s2. In every other
		// case the result is s2.
		if (s1 == null)
			return s2;
		if (s2 == null)
			return s1;
		if (s1 == s2)
			return s1;

		// Check if s1 is lower than s2 first.
		SymTab cur = s1.getNext();
		while (true) {
			if (cur == null)
				break;
			if (cur == s2)
				break;
			cur = cur.getNext();
		}
		if (cur != null)
			return s1;
		// s1 is not lower than s2.
		// We check if s2 is lower than s1.
		cur = s2;
		while (true) {
			if (cur == null)
				break;
			if (cur == s1)
				break;
			cur = cur.getNext();
		}
		return s2;
	}

	public void getSmtTypeHeaders() {
		// Fixed declarations for the Pointer sort and for condition over Pointer, Int and Bool are
		// added on each call; because these are sets, repeated calls add no duplicates.
		smtTypeHeader.add("(declare-sorts (Pointer))");
		smtVariableHeader.add("(condition Bool Pointer Pointer Pointer)");
		smtVariableHeader.add("(condition Bool Int Int Int)");
		smtVariableHeader.add("(condition Bool Bool Bool Bool)");
		for (Object key : table.keySet()) {

			// Only symbols whose type name is exactly Struct contribute; the find lines of their
			// struct's member table are merged into this table's variable headers.
			if (lookup(key.toString()).type != null
					&& lookup(key.toString()).type.name != null
					&& lookup(key.toString()).type.name.equals("Struct")) {
				SymTab strType = lookup(key.toString()).type.forStruct;
				strType.getStrHeaders();
				Set<String> inStr = strType.smtInStruct;
				smtVariableHeader.addAll(strType.smtVariableHeader);
			}
		}

	}

	public void getStrHeaders() {

		for (Object key : table.keySet()) {
			// Each member adds two lines. A member next whose type is named Node gives (findNode
			// Pointer Node) and (findnext Pointer Pointer).
			smtVariableHeader.add("(find" + lookup(key.toString()).type.getname()
					+ " Pointer " + lookup(key.toString()).type.getname() + ")");
			smtVariableHeader.add("(find" + key.toString() + " Pointer Pointer)");
		}
	}

	public void getSmtHeaders(Set<String> mask) {

		// nextMask gathers every name seen so far, so a name declared here hides the same name in
		// outer tables during the recursion.
		Set<String> nextMask = new HashSet<String>();
		if (mask != null)
			nextMask.addAll(mask);

		for (Object key : table.keySet()) {
			if (mask != null && mask.contains(key.toString()))
				continue;

			// A key containing % is taken as a function: the part before % is the name and the
			// space-separated part after it lists argument sorts. Key f%Int Int with type named
			// Bool gives (f Int Int Bool).
			if (key.toString().split("%").length > 1) {
				String fundef = "("
						+ key.toString().split("%")[0];
				for (String var : key.toString().split("%")[1].split(" "))
					fundef += " " + var;
				fundef += " " + lookup(key.toString()).type.getname() + ")";
				smtVariableHeader.add(fundef);
			} else {
				// Plain names get a Pointer_<name> line and a find line whose result sort
				// collapses to Pointer when the type name starts with Pointer. For example, type
				// PointerNode gives (findPointerNode Pointer Pointer).
				smtVariableHeader.add("("+"Pointer_" + key.toString() + " Pointer" + ")");
				String typeName = lookup(key.toString()).type.getname();
				if (typeName.startsWith("Pointer"))
					typeName = "Pointer";
				smtVariableHeader.add("(find"
						+ lookup(key.toString()).type.getname() + " Pointer "
						+ typeName + ")");
			}
			nextMask.add(key.toString());
		}
		if (nextSpace != null) {
			// The outer set is cleared first so it holds only lines from this walk before being
			// merged here.
			nextSpace.smtVariableHeader.clear();
			nextSpace.getSmtHeaders(nextMask);
			smtVariableHeader.addAll(nextSpace.smtVariableHeader);
		}
	}

	public void setNext(SymTab n) {
		this.nextSpace = n;
	}

	public SymTab getNext() {
		return this.nextSpace;
	}

	public SymTab() {
		table = new Hashtable<String, Symbol>();
	}

	/**
	 * The copy shares the same Symbol objects and gets no nextSpace and no header sets. Its name
	 * order follows the Hashtable's key iteration, not idNameList.
	 */
	public SymTab copy() {
		SymTab cpy = new SymTab();
		for (Object ob : table.keySet()) {
			Symbol oriSym = (Symbol) table.get(ob);
			cpy.insert(oriSym);
		}

		return cpy;
	}

	public void insert(Symbol sym) {
		String s = sym.getText();

		// Duplicate definitions are ignored.
		Symbol temp = table.get(s);
		if (temp == null) {
			table.put(s, sym);
			idNameList.add(s);
		}
	}

	/**
	 * A new name goes to the front of idNameList; for an existing name the table and list stay
	 * unchanged.
	 */
	public void insertAtBegin(Symbol sym) {
		String s = sym.getText();

		Symbol temp = table.get(s);
		if (temp == null) {
			table.put(s, sym);
			idNameList.add(0, s);
		} else {
			// duplicate definition.
			sym.type.equals(temp.type);
		}
	}

	public Symbol lookupInCurTableOnly(String id) {
		return (Symbol) table.get(id);
	}

	/**
	 * Because this table is searched before each enclosing one, an inner declaration shadows an
	 * outer one. The result is null when no table in the chain has the name.
	 */
	public Symbol lookup(String s) {
		if (table.containsKey(s)) {
			return (Symbol) table.get(s);
		} else if (nextSpace != null) {
			return nextSpace.lookup(s);
		} else {
			return null;
		}
	}

	/**
	 * The search stops before first, which is itself excluded. If first is this table, or is
	 * reached before the name is found, the result is null.
	 */
	public Symbol lookupBetween(String s, SymTab first) {
		if (this == first)
			return null;

		Symbol found = table.get(s);
		if (found == null && nextSpace != null) {
			found = nextSpace.lookupBetween(s, first);
		}
		return found;

	}

	public Hashtable MSTMap = new Hashtable<Object, Object>();

	public void thisTableIsTemp() {
		for (Object k : table.keySet()) {
			Symbol item = lookup((String) k);
			if (item != null)
				item.setTemporary();

		}
	}

}
