/*
 * Keeps a lazily built, cached list of three library type names, ADTList, ADTSet and HOFun, and
 * checks by exact, case-sensitive equality whether a type name is one of them.
 */
package edu.melnevan.cs.util;

import java.util.ArrayList;
import java.util.List;

public class GlobalPropertyUtils {
	static List<String> nameLst = null;
	public static List<String> getGlobalPropertyLibTypeNames() {
		if ( nameLst != null ) return nameLst;
		List<String> lst = new ArrayList<String>();
		lst.add("ADTList");
		lst.add("ADTSet");
		lst.add("HOFun");
		nameLst = lst;
		return lst;
	}
	public static boolean isGPName( String typeName ) {
		List<String> lst = getGlobalPropertyLibTypeNames();
		for ( String s : lst ) {
			if ( s.equals(typeName)) return true;
		}
		return false;
	}
}
