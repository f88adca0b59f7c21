/*
 * Both helpers drop any argument list from the first '(' and keep what precedes the last '.', so
 * "p.C.m(int)" gives "p.C". getObjectId returns null when no '.' remains, as for "m()".
 */
package edu.melnevan.cs.util;

public class OtherUtils {
	public static String getClassId(String methodId) {
		String classId;
		if(methodId.contains("(")){
			classId = methodId.substring(0,methodId.indexOf('('));
		}else{
			classId = methodId;
		}
		classId = classId.substring(0, classId.lastIndexOf('.'));
		return classId;
	}
	
	public static String getObjectId(String objFuncInvoc) {
		String objectId = null;
		if (objFuncInvoc.contains("(")) {
			objectId = objFuncInvoc.substring(0, objFuncInvoc.indexOf('('));
		}else{
			objectId = objFuncInvoc;
		}
		if (objectId.contains(".")) {
			int pos = objectId.lastIndexOf(".");
			objectId = objectId.substring(0,pos);
			return objectId;
		}else{
			return null;
		}
	}
}
