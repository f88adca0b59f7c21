/*
 * Turns model objects into compact text keys and back, so dependencies between formulas,
 * constraints, pre- and postconditions, functions and assertion variables can be held as strings.
 * codeingDepStr builds a key from an object's owner id and its own id. resolveDepString parses
 * such a key and searches the models in Demo.projectExt for the object with that id. Resolution
 * therefore succeeds only once those model maps hold the owning program point, method, class or
 * interface.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;

import java.util.List;

public class DependenceUtils
{
	/**
	 * The first matching instanceof test picks the tag, so the order of the checks decides the key
	 * for an object that matches more than one type. An unknown type logs an error, fails the
	 * assertion when assertions are enabled, and returns null.
	 */
	public static  String codeingDepStr(Object obj)
	{
		if (obj == null) {
			System.err.println( "Null object in codeingDepStr!" ) ;
			return null ;
		}else if (obj instanceof Formula) {
			// Formulas use the arrow form pid->id instead of a tag; for example, program point 3
			// and formula 7 give "3->7".
			int ppt = ((Formula)obj).getPid() ;
			int fid = ((Formula)obj).getId() ;
			return ppt + "->" + fid;
		} else if(obj instanceof ConstraintTemplate){
					String interfaceId = ((ConstraintTemplate)obj).getTheClassNameOrInterfaceName() ;
					int cid = ((ConstraintTemplate)obj).getId() ;
					// Tagged keys have exactly three colon-separated parts, such as
					// "CONST:Stack:2", so an owner id that contains a colon yields a key that
					// resolveDepString cannot split into three parts.
					return "CONST:" + interfaceId + ":" + cid ;
		}else if(obj instanceof Constraint){
			String interfaceId = ((Constraint)obj).getTheClassNameOrInterfaceName() ;
			int cid = ((Constraint)obj).getId() ;		
			return "CONS:" + interfaceId + ":" + cid ;
		}else if (obj instanceof Precondition) {
			String methodId = ((Precondition)obj).getMethodId() ;
			int preId = ((Precondition)obj).getId() ;
			return "PRE:" + methodId + ":" + preId ;
		}else if (obj instanceof Postcondition) {
			String methodId = ((Postcondition)obj).getMethodId() ;
			int postId = ((Postcondition)obj).getId() ;		
			return "POST:" + methodId + ":" + postId ;
		}else if (obj instanceof Function) {
			String clsId = ((Function)obj).getClassOrInterfaceId() ;
			int funId = ((Function)obj).getId() ;
			return "FUN:" + clsId + ":" + funId ;
		}
		else if (obj instanceof AssertionVariable) {
			int avId = ((AssertionVariable)obj).getId() ;
			String mtdId = ((AssertionVariable)obj).getMethodId() ;
			return "ASSV:" + mtdId + ":" + avId ;
		}else{
			System.err.println( "The object " + obj.toString() + " can not be encodded!" ) ;
			assert false ;
			return null ;
		}
	}
	
	/**
	 * Returns the model object a key names, or null when the key is malformed, its owner is not
	 * loaded, the owner has no list, or no entry has the id. Numeric parts go through
	 * Integer.valueOf, which throws NumberFormatException rather than returning null.
	 */
	public static Object resolveDepString(String depStr)
	{
		String[] segs = null ;
		// Any string containing "->" is taken as a formula key before the colon forms are tried.
		if(depStr.indexOf( "->" ) != -1){
			segs = depStr.split("->");
			if (segs.length != 2) {
				System.err.println( "Wrong form in dependency string " + depStr ) ;
				assert false ;
				return null ;
			}
			int pid = Integer.valueOf( segs[0] ),
				fid = Integer.valueOf( segs[1] ) ;
			// The program point is looked up by its integer id, and then its formulas are scanned
			// for the formula id.
			ProgramPointModel pmodel = Demo.projectExt.pptModels.get(pid) ;
			if (pmodel == null ) return null ;
			
			List<Formula> pptForms = pmodel.getFormulas() ;
			if(pptForms == null) return null ;
			
			for (Formula f : pptForms) {
				if (f.getId() == fid) {
					return f ;
				}
			}
			return null;
		}
		segs = depStr.split(":") ;
		if (segs.length != 3) {
			System.err.println( "Wrong form in dependency string " + depStr ) ;
			assert false ;
			return null ;
		}
		
		if (segs[0].equals( "ASSV" )) {
			MethodModel mm = Demo.projectExt.methodModels.get( segs[1] ) ;
			if (mm == null ) return null ;
			List<AssertionVariable> avs = mm.getAssertionVariables() ;
			if (avs == null ) return null ;
			int avId = Integer.valueOf( segs[2] ) ;
			for (AssertionVariable av : avs) {
				if(av.getId() == avId){
					return av ;
				}
			}
			return null ;
		}else if (segs[0].equals( "PRE" )){
			int preId = Integer.valueOf( segs[2] ) ;
			MethodModel mm = Demo.projectExt.methodModels.get( segs[1] ) ;
			if (mm == null )return null;
			List<Precondition> pres = mm.getPreconditions();
			if (pres == null ) return null;
			for (Precondition prec : pres) {
				if (prec.getId() == preId) {
					return prec ;
				}					
			}
			return null;
			
		} else if (segs[0].equals( "POST" )) {
			int postId = Integer.valueOf( segs[2] ) ;
			MethodModel mm = Demo.projectExt.methodModels.get( segs[1] ) ;
			if(mm == null)	return null;
			
			List<Postcondition> posts = mm.getPostconditions();
			if(posts == null) return null;
			
			for (Postcondition post : posts) {
				if (post.getId() == postId) {
					return post ;
				}					
			}
			return null;
		}else if (segs[0].equals( "FUN" )){
			// FUN and CONS keys resolve through class models, while CONST keys go through
			// interface models, matching the owner ids that codeingDepStr writes.
			ClassModel cm = Demo.projectExt.classModels.get( segs[1] ) ;
			int fid = Integer.valueOf( segs[2] ) ;
			if (cm == null ) return null ;
			List<Function> funcs = cm.getFunctions() ;
			if(funcs == null) return null ;
			for (Function func : funcs) {
				if (func.getId() == fid) {
					return func ;
				}				
			}
			return null;
		}		
		else if (segs[0].equals( "CONS" )){
			ClassModel cm = Demo.projectExt.classModels.get( segs[1] ) ;
			int conid = Integer.valueOf( segs[2] ) ;
			if (cm == null ) return null ;
			List<Constraint> cons = cm.getConstraints() ;
			if(cons == null) return null ;
			for (Constraint con : cons) {
				// Constraint ids are boxed, so intValue() compares them by value rather than by
				// reference.
				if (con.getId().intValue() == conid) {
					return con ;
				}				
			}
			return null;
		}else if (segs[0].equals( "CONST" )){
			InterfaceModel im = Demo.projectExt.interfaceModels.get( segs[1] ) ;
			int conid = Integer.valueOf( segs[2] ) ;
			if (im == null ) return null ;
			List<ConstraintTemplate> conts = im.getConstraints() ;
			if(conts == null) return null ;
			for (ConstraintTemplate cont : conts) {
				if (cont.getId().intValue() == conid) {
					return cont ;
				}				
			}
			return null;
			
		}
			
		// Reached only when the tag is none of the six known ones.
		System.err.println( "Wrong form in dependency string " + depStr ) ;
		assert false ;
		return null ;
		
	}
}
