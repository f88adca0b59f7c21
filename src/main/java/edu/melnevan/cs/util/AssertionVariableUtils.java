/*
 * Manages assertion variables stored per method id in Demo.projectExt.methodModels, with ids drawn
 * from the shared Demo.AssertionVariableCount counter. Adding and finding create and register an
 * empty MethodModel when the method id is new, so a lookup alone can add a map entry.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.List;

public class AssertionVariableUtils 
{
	/**
	 * Pre-increment under the class lock, so each call returns one more than the previous call's
	 * value and concurrent calls get distinct ids.
	 */
	public static synchronized int generateAssertionVariableId()
	{
		 return ++Demo.AssertionVariableCount;
	 }
	
	//返回-1表示同名的assertion variable已经存在
	public static int addAssertionVariable(String methodId, AssertionVariable assertionVariable, boolean bDum)
	{
		 MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);	
		 if (mmodel == null)
		 {
			 mmodel = new MethodModel();
		 }
		 Demo.projectExt.methodModels.put(methodId, mmodel);
		 List<AssertionVariable> assertionVariables = mmodel.getAssertionVariables();
		 // Names are compared with equals, so matching is case-sensitive. A duplicate returns -1
		 // before an id is taken, and bDum only silences the message.
		 for (AssertionVariable av : assertionVariables)
		 {
			 if (av.getName().equals(assertionVariable.getName()))
			 {
				 if (!bDum)
				 { 
					 System.err.println("The assertion variable " + av.getName() + " already exist.");
				 }
				 return -1;
			 }
		 }
		 // The id is assigned here, overwriting any id already set on the argument, and is also
		 // the return value.
		 assertionVariable.setId(generateAssertionVariableId());
		 assertionVariables.add(assertionVariable);
		 return assertionVariable.getId();
	 }
	 
	 public static AssertionVariable findAssertionVariable(String methodId, int avId)
	 {
		 MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);	
		 if (mmodel == null)
		 {
			 mmodel = new MethodModel();
		 }
		 Demo.projectExt.methodModels.put(methodId, mmodel);
		 List<AssertionVariable> avs = mmodel.getAssertionVariables();
		 for (AssertionVariable av : avs)
		 {
			 if (av.getId() == avId)
			 {
				 return av;
			 }
		 }
		 
		 // Null when no variable in this method has the id.
		 return null;
	 }
	 
	 public static boolean deleteAssertionVariable(String methodId, int id)
	 {
		 MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);	
		 if (mmodel == null)
		 {
			 mmodel = new MethodModel();
		 }
		 
		 AssertionVariable todel = null;
		 // Removes only the first variable with the id; returns false when none matches.
		 List<AssertionVariable> avs = mmodel.getAssertionVariables();
		 for (AssertionVariable av : avs)
		 {
			 if (av.getId() == id)
			 {
				 todel = av;
				 break;
			 }
		 }
		 
		 if (todel != null)
		 {
			 avs.remove(todel);
			 return true;
		 } else
		 {
			 return false;
		 }
	 }
	 
	 public static String deleteAssertionVariableUsingFuncSymbol(int funcId)
	 {
		 String result = "";
		 for (String methodId : Demo.projectExt.methodModels.keySet())
		 {
			 MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);	
			 List<AssertionVariable> avs = mmodel.getAssertionVariables();
			 List<AssertionVariable> todel = new ArrayList<AssertionVariable>();
		 }
		 return result;
	 }
	 
	 public static String deleteAssertionVariableUsingFunction(int funcId)
	 {		 
		 String result = "";
		 for (String methodId : Demo.projectExt.methodModels.keySet())
		 {
			 MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);	
			 List<AssertionVariable> avs = mmodel.getAssertionVariables();
			 List<AssertionVariable> todel = new ArrayList<AssertionVariable>();
		 }
		 return result;
	 }
}
