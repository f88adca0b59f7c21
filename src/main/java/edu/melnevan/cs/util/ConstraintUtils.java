package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;

public class ConstraintUtils {
	/**
     * Auto-generate the constraint template's id. For library types and global properties
     * the id is the minimum integer which is not used.
	 */
    private synchronized static int generateConstraintTemplateId(String classId, List<ConstraintTemplate> constraints) {
        
    	// If it is a user-defined type, then the ID-generation is to increment the global ID count.
    	if(!LibUtility.isLibraryType(classId)  && !GlobalPropertyUtils.isGPName(classId)) {
    		// User-defined types draw from one global counter shared by every caller, so ids keep
    		// rising and are never reused. The method is synchronized so two callers cannot read
    		// the same counter value.
    		return ++Demo.ConstraintTemplateCount;
    	}
    	
        // if the type is a library type or global property, we reset the index by the minimum unused integer.
        Collections.sort(constraints);
        // Example: ids 4, 1, 2 sort to 1, 2, 4. The id moves to 2, then to 3, and 4 does not match
        // 3, so 3 is returned. Duplicate ids such as 1, 1, 2 still give 3, because the second 1 no
        // longer matches. An empty list gives 1.
        int id = 1; int pos = 0;
        while(pos < constraints.size()) {
			if(id == constraints.get(pos).getId().intValue()) {
				id++;
			}
			pos++;
        }
		return id;
	}
    
    /**
     * Auto-generate the constraint's id. For library types and global properties
     * the id is the minimum integer which is not used.
     */
	private synchronized static int generateConstraintId(String classId, List<Constraint> constraints) {
		// If it is a user-defined type, then the ID-generation is to increment the
		// global ID count.
		if (!LibUtility.isLibraryType(classId) && !GlobalPropertyUtils.isGPName(classId)) {
			// The global count is raised before it is returned, so the first id handed out is one
			// more than the count's starting value.
			Demo.ConstraintCount++;
			return Demo.ConstraintCount;
		}

		// if the type is a library type or global property, we reset the index by
		// the minimum unused integer.
		Collections.sort(constraints);
		// This is the same smallest-unused search as for templates. Ids 1, 3 give 2, and ids 2, 3
		// give 1.
		int id = 1;
		int pos = 0;
		while (pos < constraints.size()) {
			if (id == constraints.get(pos).getId().intValue()) {
				id++;
			}
			pos++;
		}
		return id;
	}
	
    
	/**
	 * A function or implicated property or constraint is found to make 'cst' true.
	 * 
	 * @param cst
	 * @param obj An given global property, local property of an interface,
	 *             constraint of an interface, or constraint of a class.  
	 */
	public static void addConstraintProvedBy(Constraint cst, Object obj) {
		// Only objects that can be encoded as a dependence string are recorded; for anything else
		// nothing is added.
		String depStr = DependenceUtils.codeingDepStr(obj);
		if(depStr != null) {
			cst.addProvedby(depStr);
		}
	}
	
	
	/**
	 * Finds the constraint of an interface based on the constraint ID
	 * @return It returns null if the constraint can not be found. 
	 */
	public static ConstraintTemplate findConstraintByIdInterface(String interfaceId, int constraintId) {
        // Returns null both when the interface has no model and when no template has the id.
        InterfaceModel ifmodel = Demo.projectExt.interfaceModels.get(interfaceId);
        if (ifmodel == null) {
            return null;
        }

        List<ConstraintTemplate> constraintTemplates = ifmodel.getConstraints();
        for (ConstraintTemplate ctemp : constraintTemplates) {
            if (ctemp.getId().intValue() == constraintId) {
                return ctemp;
            }
        }
        return null;
	}

    /**
     * Add user-defined constraint template for the interface.
     * 
     * @param ifid  the interface's name
     * @param ct    constraint template
     * @return Return the ID of the constraint template. Return -1 if the constraint
     *         has no expression or already exists.
     */
    public static int addConstraintTemplate(String ifid, ConstraintTemplate ct) {
		InterfaceModel ifmodel = Demo.projectExt.interfaceModels.get(ifid);
		// The list is looked up before the id is generated, so the smallest-unused search sees
		// only this interface's own templates.
		List<ConstraintTemplate> constraints = ifmodel.getConstraints();
		if(constraints == null) {
			constraints = new ArrayList<ConstraintTemplate>();
		}

		int constraintId = ct.getId();
		// The id is generated and stored on the template before the checks below, so a template
		// rejected as empty or duplicate still keeps the new id.
		if (constraintId == -1) {    // -1 indicates the ID is to be generated.
			constraintId = generateConstraintTemplateId(ifid, constraints);
			ct.setId(constraintId);
		}
		
		ExprNode ctExp = ct.getExprNode();
		// A template without an expression is not stored, and -1 is returned.
		if(ctExp == null) {
			return -1;
		}
		for (ConstraintTemplate con : constraints) {
			ExprNode conExp = con.getExprNode();
			// Duplicates are found by comparing expression trees, not the source strings or the
			// ids.
			if (ctExp.equals(conExp)) {
				System.out.println(ctExp.toString() + " already exists.");
				return -1;
			}
		}

		constraints.add(ct);

		// The list is written back, because a new list is created when the model had none.
		ifmodel.setConstraints(constraints);
		Demo.projectExt.interfaceModels.put(ifid, ifmodel);
		
		return constraintId;
	}
	
	
    /**
     * Transfer the constraint templates from parent to its child. The process is
     * recursive. 
     * 
     * @param ifid the parent inteface's name
     */
	public static void transferConstraintTemplate(String ifid, ConstraintTemplate ct) {
		// Each direct implementation is handled in turn. An implementing interface gets an
		// inherited template and passes it on to its own implementations, which makes the process
		// recursive. An implementing class gets an inherited constraint. An id that has neither
		// model is skipped.
		ArrayList<String> impids = (ArrayList<String>)Demo.project.findImplementations(ifid);
		if(impids == null)
		   return;
	    for(String impid: impids) {
	    	if(Demo.projectExt.interfaceModels.containsKey(impid)) {
	    		// Passing -1 makes the child interface generate its own id. The parent's id
	    		// travels as the source id of the copy.
	    		ConstraintTemplate nct = insertInhConstraintTemplate(-1, ct.getPropertyStr(), impid, ct.getId());
	    		if(nct != null) {
	    			transferConstraintTemplate(impid, nct);
	    		}
	    	}else if (Demo.projectExt.classModels.containsKey(impid)){
	    		// Constraints placed on classes do not recurse, because classes end the
	    		// inheritance chain.
	    		insertInhConstraint(ct.getPropertyStr(), impid, ct.getId());
	    	}
	    }
	}
	
	
	/**
	 * Inserts an inherited constraint to the given class
	 * @param code a constraint expression using implicated properties and constraint templates. 
	 * @param cid the class's name
	 */
	private static Constraint insertInhConstraint(String code, String cid, Integer tranCtId) {
		ExprNode exprNode = null;
		
		// Null or empty code skips parsing and type-checking, and a constraint with no expression
		// is created.
		if (code != null && !code.equals("")) {
			
			// First generate an expression node from the string
			exprNode = ExprNodeUtils.GetExprNodeFromString(code);
			if (exprNode == null) {
				System.out.println("The expression contains syntax errors.");
				return null;
			}

			// Type-check the expression.
	        ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(cid);
	        // The class must have a declaration that carries a "nameTable" property, because the
	        // table is read from it without a null check on the declaration.
	        ASTNode typeDec = Demo.project.getClassByName(cid);
	        NameTable ntable = (NameTable)typeDec.getProperty("nameTable");
	        assert(ntable != null);
	        TypeCheck.checkType(exprNode, cid, ntable,funcSymbols);
	        // A type error shows a dialog and nothing is added to the class.
	        if(TypeUtils.isBadType(exprNode.getType())) {
            	// If there is any type error in the expression, we return immediately. 
				JOptionPane.showMessageDialog(null, TypeCheck.getErrorMsg());
				return null;
	        }
		 }

		// Id -1 makes addConstraint generate the id for the class.
		Constraint ct = new Constraint(-1, code, exprNode, false, cid);

		// finally, adds the Constraint to the ClassModel
		addConstraint(cid, ct);

		return ct;
	}
	

    /**
     * Inserts an inherited constraint template to the interface
     * 
     * @param code          a constraint expression using implicated properties and
     *                      constraint templates.
     * @param ifid          the inteface's name
     */
	private static ConstraintTemplate insertInhConstraintTemplate(int id, String code, String ifid, Integer tranCtId) {
		ExprNode exprNode = null;
		Set<FuncSymbol> usedFuncs = new HashSet<FuncSymbol>();
		// Null or empty code gives a template with no expression, but it is still added to the
		// interface.
		if (code != null && !code.equals("")) {
			
			// First generate an expression node from the string
			exprNode = ExprNodeUtils.GetExprNodeFromString(code);
			if (exprNode == null) {
				System.out.println("The constraint template expression " + code+" contains syntax errors.");
				return null;
			}

			// Type-check the expression.
	        ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifid);
	        ASTNode typeDec = Demo.project.getClassByName(ifid);
	        NameTable ntable = (NameTable)typeDec.getProperty("nameTable");
	        assert(ntable != null);
	        TypeCheck.checkType(exprNode, ifid, ntable,funcSymbols);
	        if(TypeUtils.isBadType(exprNode.getType())) {
            	// If there is any type error in the expression, we return immediately. 
				JOptionPane.showMessageDialog(null, TypeCheck.getErrorMsg());
				return null;
	        }
		 }

		List<String> usedFuncSymbols = new ArrayList<String>();
    	for(FuncSymbol fs: usedFuncs) {
    		if(fs instanceof Function) {
    			String fsinfo = "Function" +  fs.getId();
    			usedFuncSymbols.add(fsinfo);
    		}else if(fs instanceof FuncSymbol) {
    			String fsinfo = "FuncSymbol" +  fs.getId();
    			usedFuncSymbols.add(fsinfo);
    		}
    	 }
    	// The last entry records which parent template this one was copied from.
    	usedFuncSymbols.add("ConstrTemp->" + tranCtId);
    	
		// This constructor takes no expression node.
		ConstraintTemplate ct = new ConstraintTemplate(id, code, ifid);

		// finally, adds the ContraintTemplate to the InterfaceModel
		addInhConstraintTemplate(ifid, ct);

		return ct;
	}
	
	
    /**
     * Add an inherited constraint template for the interface.
     * 
     * @param ifid        the interface's name
     * @param ct          constraint template
     * @return Return the ID of the constraint.
     */
    private static int addInhConstraintTemplate(String ifid, ConstraintTemplate ct) {
		InterfaceModel ifmodel = Demo.projectExt.interfaceModels.get(ifid);
		// Inherited templates are numbered only against the inherited list.
		List<ConstraintTemplate> constraints = ifmodel.getInheritConstraints();
		if(constraints == null) {
			constraints = new ArrayList<ConstraintTemplate>();
		}

		int constraintId = ct.getId();
		if (constraintId == -1) {    // -1 indicates the ID is to be generated.
			constraintId = generateConstraintTemplateId(ifid, constraints);
			ct.setId(constraintId);
		}

		constraints.add(ct);

		ifmodel.setInheritConstraints(constraints);
		Demo.projectExt.interfaceModels.put(ifid, ifmodel);
		
		return constraintId;
	}
	

	/**
	 * Used to generate a new constraint
     * <ul>
     * <li>If a nonzero positive ID is given, the given ID will be the ID of the
     * new constraint.</li>
     * <li>If -1, its ID will be an auto-generated prperty ID.</li>
     * </ul>
	 * 
     * @param curConstraintId Given constraint ID
     * @param code Constraint statement
     * @param cid Class ID
     */
	public static Constraint insertConstraint(int curConstraintId, String code, String cid) {
		ExprNode exprNode = null;
		Set<FuncSymbol> usedFuncs = new HashSet<FuncSymbol>();
		// Null or empty code skips parsing and checking, so a constraint with no expression is
		// added.
		if (code != null && !code.equals("")) {
			
			// First generate an expression node from the string
			exprNode = ExprNodeUtils.GetExprNodeFromString(code);
			if (exprNode == null) {
				System.out.println("The constraint template expression " + code+" contains syntax errors.");
				return null;
			}

			// Type-check the expression.
	        ASTNode typeDec = Demo.project.getClassByName(cid);
	        NameTable ntable = null;
	        if(typeDec != null) {
	        	ntable = (NameTable)typeDec.getProperty("nameTable");
	        }
	        assert(ntable != null);
	        // No function symbols are passed, so the check uses only the class's name table.
	        TypeCheck.checkType(exprNode, cid, ntable, null);
	        if(TypeUtils.isBadType(exprNode.getType())) {
            	// If there is any type error in the expression, we return immediately. 
				JOptionPane.showMessageDialog(null, TypeCheck.getErrorMsg());
				return null;
	        }
		 }

		// A positive id is kept as given. For -1, addConstraint generates the id.
		Constraint ct = new Constraint(curConstraintId, code, exprNode, false, cid);

		// finally, adds the Constraint to the ClassModel
		addConstraint(cid, ct);

		return ct;
	}
	
	
	/**
	 * Finds the constraint of a class based on the constraint ID
	 * @param classId
	 * @param constrid
	 * @return It returns null if the constraint can not be found.
	 */
	public static Constraint findConstraintByIdClass(String classId, Integer constrid) {
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if(cmodel == null) {
			return null;
		}
		List<Constraint> constraints = cmodel.getConstraints();
		if(constraints == null) {
			return null;
		}
		for(Constraint ct : constraints) {
			// Objects.equals compares the boxed ids by value, so null on either side is handled.
			if(Objects.equals(ct.getId(), constrid)) {
				return ct;
			}
		}
		return null;
	}
	

    /**
     * Add a constraint to a class.
     * 
     * @param cid the class's name
     * @param ct  constraint
     * @return Return the ID of the constraint. Return -1 if the property already
     *         exists.
     */
    public static int addConstraint(String cid, Constraint ct) {
		ClassModel cmodel = Demo.projectExt.classModels.get(cid);
		// A class without a model gets a fresh model, which is then registered under cid below.
		if(cmodel == null) {
			// If the class does not have a model, we add a model.
			cmodel = new ClassModel();
		}
		List<Constraint> constraints = cmodel.getConstraints();
		if(constraints == null) {
			constraints = new ArrayList<Constraint>();
		}
		
		int constraintId = ct.getId();
		// The id is set on ct before the duplicate check, so a rejected constraint still carries
		// the generated id.
		if (constraintId == -1) {    // -1 indicates the ID is to be generated.
			constraintId = generateConstraintId(cid, constraints);
			ct.setId(constraintId);
		}
		
		for (Constraint con : constraints) {
			ExprNode ctExp = ct.getExprNode();
			ExprNode conExp = con.getExprNode();
			// Constraints that have no expression are never treated as duplicates, so several of
			// them can be added to one class.
			if (ctExp != null && conExp != null && ctExp.equals(conExp)) {
				return -1;
			}
		}

		constraints.add(ct);
		// Records the owning class, which refreshStatus later reads back to type-check the
		// constraint.
		ct.setTheClassNameOrInterfaceName(cid);

		cmodel.setConstraints(constraints);
		Demo.projectExt.classModels.put(cid, cmodel);
		
		return constraintId;
	}


	/**
	 * Refreshes the proved status of a constraint based on the current environment.
	 * 
	 * @param cstr
	 * @return true if the constraint is changed to unproved
	 */
	public static boolean refreshStatus(Constraint cstr) {
		
		// If the constraint is not proved, shall return directly.
		if(!cstr.isProved())
			return false;
		
		// check with the type-checker if it holds.
		ExprNode cExpr = cstr.getExprNode();
		// A proved constraint that has lost its expression is demoted to unproved.
		if(cExpr == null) {
			cstr.setProved(false);
			return true;
		}
		String clsId = cstr.getTheClassNameOrInterfaceName();
        ASTNode ast = Demo.project.getClassByName(clsId);
        NameTable nt = null;
        if(ast != null) {
        	nt = (NameTable)ast.getProperty("nameTable");
        }
        // The expression is re-checked against the current class, so renamed or removed members
        // make a proved constraint unproved.
        TypeCheck.checkType(cExpr, clsId, nt, null);
        if(TypeUtils.isBadType(cExpr.getType())) {
        	cstr.setProved(false);
        	return true;
        }
		
		// Check the premises
		List<String> deps = cstr.getProvedBy();
		// Every recorded premise must still resolve. A single missing one demotes the constraint.
		for(String depStr: deps) {
			Object dep = DependenceUtils.resolveDepString(depStr);
			if(dep == null) {
				cstr.setProved(false);  // if the dependence does not exist, the constraint is changed to false.
				return true;
			}
		}
		
		// Returns true only when the status changes from proved to unproved. A constraint that is
		// already unproved, or stays proved, gives false.
		return false;
	}
	

	
	/**
	 * used to generate a new constraint template, if the given code is null or the empty string, a constraint template
	 * with no constraint will be generated. 
	 * <ul>
     * <li>If a nonzero positive ID is given, the given ID will be the ID of the
     * new constraint.</li>
     * <li>If -1, its ID will be an auto-generated prperty ID.</li>
     * </ul>
	 * @param id Given constraint-template ID
	 * @param code Given constraint string
	 * @param ifid
	 */
	public static ConstraintTemplate insertConstraintTemplate(int id, String code, String ifid) {
		ExprNode exprNode = null;
		Set<FuncSymbol> usedFuncs = new HashSet<FuncSymbol>();
		if (code != null && !code.equals("")) {
			
			// First generate an expression node from the string
			exprNode = ExprNodeUtils.GetExprNodeFromString(code);
			if (exprNode == null) {
				System.out.println("The constraint template expression " + code+" contains syntax errors.");
				return null;
			}

			// Type-check the expression.
	        ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifid);
	        // This lookup uses getTypeDecByName, unlike the class methods. A missing declaration
	        // leaves the name table null and still goes on to type-check.
	        ASTNode typeDec = Demo.project.getTypeDecByName(ifid);
	        NameTable ntable = null;
	        if(typeDec != null) {
	        	ntable = (NameTable)typeDec.getProperty("nameTable");
	        	assert(ntable != null);
	        }
	        TypeCheck.checkType(exprNode, ifid, ntable, funcSymbols);
	        if(TypeUtils.isBadType(exprNode.getType())) {
            	// If there is any type error in the expression, we return immediately. 
				JOptionPane.showMessageDialog(null, TypeCheck.getErrorMsg());
				return null;
	        }
		 }

		List<String> usedFuncSymbols = new ArrayList<String>();
    	for(FuncSymbol fs: usedFuncs) {
    		if(fs instanceof Function) {
    			String fsinfo = "Function" +  fs.getId();
    			usedFuncSymbols.add(fsinfo);
    		}else if(fs instanceof FuncSymbol) {
    			String fsinfo = "FuncSymbol" +  fs.getId();
    			usedFuncSymbols.add(fsinfo);
    		}
    	 }
    	
		// Unlike inherited templates, a user template keeps its parsed expression, which
		// addConstraintTemplate needs for its empty and duplicate checks.
		ConstraintTemplate ct = new ConstraintTemplate(id, code, exprNode, ifid);
		
		// finally, adds the ContraintTemplate to the InterfaceModel
		addConstraintTemplate(ifid, ct);
		
		return ct;
	}
	
	
	/**
	 * Meant to delete the constraint templates which use the deleted FuncSymbol;
	 * no template is selected for deletion yet.
	 * @param funcId ID of a deleted FuncSymbol
	 * @return An empty string.
	 */
	public static String deleteConstraintTemplatesUsingFuncSymbol(int funcId) {
		String result = "";
		
		// scan the constraint templates for each interface. 
		for(InterfaceModel ifmodel: Demo.projectExt.interfaceModels.values()) {
			List<ConstraintTemplate> inhConstrs = ifmodel.getInheritConstraints();
			List<ConstraintTemplate> constrs = ifmodel.getConstraints();
			List<ConstraintTemplate> todelete = new ArrayList<ConstraintTemplate>();
			
			for(ConstraintTemplate template: inhConstrs) {
			}
			inhConstrs.removeAll(todelete); 
			constrs.removeAll(todelete); 
		}
		
		return result;
		
	}
	
	
	/**
	 * Meant to delete the constraints which use the deleted FuncSymbol;
	 * no constraint is selected for deletion yet.
	 * @param funcId ID of a deleted FuncSymbol
	 * @return An empty string.
	 */
	public static String deleteConstraintsUsingFuncSymbol(int funcId) {
		String result = "";
		
		// scan the constraints for each class. 
		for(ClassModel cmodel: Demo.projectExt.classModels.values()) {
			List<Constraint> constrs = cmodel.getConstraints();
			List<Constraint> todelete = new ArrayList<Constraint>();
			constrs.removeAll(todelete); 
		}
		
		return result;
		
	}
	

	/**
	 * Meant to delete the constraint templates which use the deleted Function;
	 * nothing is deleted yet.
	 * @param funcId ID of a deleted Function
	 * @return An empty string.
	 */
	public static String deleteConstraintTemplatesUsingFunction(int funcId) {
		String result = "";
		
		// scan the constraint templates for each interface. 
		for(InterfaceModel ifmodel: Demo.projectExt.interfaceModels.values()) {
			List<ConstraintTemplate> inhConstrs = ifmodel.getInheritConstraints();
			List<ConstraintTemplate> constrs = ifmodel.getConstraints();
		}
		
		return result;
		
	}
	
	
	/**
	 * Meant to delete the constraints which use the deleted Function;
	 * nothing is deleted yet.
	 * @param funcId ID of a deleted Function
	 * @return An empty string.
	 */
	public static String deleteConstraintsUsingFunction(int funcId) {
		String result = "";
		
		// scan the constraints for each class. 
		for(ClassModel cmodel: Demo.projectExt.classModels.values()) {
			List<Constraint> constrs = cmodel.getConstraints();
		}
		
		return result;
		
	}

	
	/**
	 * Deletes a constraint template by an interface name and a property ID
	 * @param interfaceId 
	 * @param constrId
	 * @return Returns true if the constraint is deleted; returns false otherwise.  
	 */
	public static boolean deleteConstraintTemplate(String interfaceId, int constrId) {
		// Ids start at 1, so zero and negative ids cannot match anything.
		if(constrId <= 0)  {
			return false;
		}
		
		InterfaceModel ifmodel = null;
		ifmodel = Demo.projectExt.interfaceModels.get(interfaceId);
		if(ifmodel == null) {
			// An unknown interface gets a throwaway model, which is never registered.
			ifmodel = new InterfaceModel();
		}
		List<ConstraintTemplate> constrs = ifmodel.getConstraints();
		boolean found = false;
		for(ConstraintTemplate constr: constrs) {
			if(constr.getId() == constrId) {
				found = true;
				// Removing while iterating is only allowed because the loop breaks straight after.
				// Iterating again after the remove would throw ConcurrentModificationException.
				constrs.remove(constr);
				break;
			}
		}
		
		if(found == true) {
			return true;
		}else{
			// scan the inherited constraint templates of every interface
			for(String ifid: Demo.projectExt.interfaceModels.keySet()) {
				InterfaceModel eifmodel = Demo.projectExt.interfaceModels.get(ifid);
				List<ConstraintTemplate> inhconstrs = eifmodel.getInheritConstraints();
			}
			
			// scan the constraints of every class
			for(String classId: Demo.projectExt.classModels.keySet()) {
				ClassModel cmodel = null;
				cmodel = Demo.projectExt.classModels.get(classId);
				List<Constraint> cons = cmodel.getConstraints();
			}
			
			return false;
		}
	}

	


	/**
	 * Deletes an inherited constraint template by an interface name and a property ID
	 * @param interfaceId 
	 * @param constrId
	 * @return Returns true if the constraint is deleted; returns false otherwise.  
	 */
	public static boolean deleteInheritConstraintTemplate(String interfaceId, int constrId) {
		// Ids start at 1, so zero and negative ids cannot match anything.
		if(constrId <= 0)  {
			return false;
		}
		
		InterfaceModel ifmodel = null;
		ifmodel = Demo.projectExt.interfaceModels.get(interfaceId);
		if(ifmodel == null) {
			ifmodel = new InterfaceModel();
		}
		List<ConstraintTemplate> constrs = ifmodel.getInheritConstraints();
		boolean found = false;
		for(ConstraintTemplate constr: constrs) {
			if(constr.getId() == constrId) {
				found = true;
				// The loop breaks right after the remove, so the iterator is not advanced over the
				// changed list.
				constrs.remove(constr);
				break;
			}
		}
		
		if(found == true) {
			return true;
		}else{
			return false;
		}
	}

	
	/**
	 * Delete a constraint
	 * @param classId
	 * @param constrId a constraint's ID
	 * @return Returns true if the constraint is deleted; returns false otherwise.
	 */
	public static boolean deleteConstraint(String classId, int constrId) {
		// Ids start at 1, so zero and negative ids cannot match anything.
		if(constrId <= 0)  {
			return false;
		}
		
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if(cmodel == null) {
			cmodel = new ClassModel();
		}
		List<Constraint> constrs = cmodel.getConstraints();
		for(Constraint constr: constrs) {
			if(constr.getId() == constrId) {
				// Returning right after the remove keeps the for-each iterator from running into
				// ConcurrentModificationException.
				constrs.remove(constr);
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Verifies a constraint with respect to the definitions in the class
	 * @param classId
	 * @param constrId
	 * @return 0 after a verification attempt, -1 or -2 on errors
	 */
	public static int proveConstraint(String classId, int constrId) {
        // Returns -1 for a bad id or a missing constraint, and -2 for an unknown class.
        if (constrId <= 0) {
    		System.out.println("Illeagal constraint ID: " + constrId);
    		return -1;
    	}
    	
        ClassModel cmodel = Demo.projectExt.classModels.get(classId);
        if(cmodel == null) {
    		System.out.println("The class " + classId +"not found!");
    		return -2;
        }
		List<Constraint> constrs = cmodel.getConstraints();
		if(constrs == null) {
    		System.out.println("The constraint NO."+ classId + "not found!");
    		return -1;			
		}
    	
		// Find the required constraint
		Constraint con = null;
    	for (Constraint constr : constrs) {
            if (constr.getId() == constrId) {
        		con = constr;
        		break;
            }
        }
        
        if(con == null) {
    		System.out.println("The constraint NO."+ classId + "not found!");
    		return -1;       	
        }
    	
    	System.out.println("Now we verify the constring " + con.toString());
    	
    	// Generate an expanded expression for the constraint
    	List<FuncSymbol> funcTable = FunctionUtils.getFuncSymbols(classId);
    	Set<FuncSymbol> usedFuncs = new HashSet<FuncSymbol>();
    	// Calls to functions defined in the class are substituted into the expression, and each
    	// one used is collected in usedFuncs so it can be recorded as a premise.
    	ExprNode expandedCon = SubstitutionUtils.substituteWithFuncs(con.getExprNode(), funcTable, usedFuncs);
    	// A call to a function that is not defined yet cannot be expanded.
    	if(expandedCon == null)
    		return -1;
    	ASTNode typeDec = Demo.project.getClassByName(classId);
    	NameTable ntable = (NameTable) typeDec.getProperty("nameTable");
    	// The expanded expression has to be type-checked again before it is given to the solver. A
    	// null type means the check failed.
    	TypeCheck.checkType(expandedCon, classId, ntable, null);
    	if(expandedCon.getType() == null){
    		System.err.println("The exapnded expression contains type errors!");
    		return -1;
    	}
    	
    	// Invoke Z3 solver to get the solution
    	Z3Solver solver = new Z3Solver(null, null, expandedCon, classId, constrId);
    	solver.setProvedConstraint(con);
    	if(solver.solve()) {
    		System.out.println("The constraint is proved with respect to he definitions in the class");
    		
			// Since this constraint is proved, the properties and interfaces relevant to the 
			// constraint should be labeled.
			con.setProved(true);
			// Old premises are cleared before the new ones are added, so that refreshStatus judges
			// only the dependences of this proof.
			con.clearProvedBy();
			
			// The functions involved in the proof are imcluded in the "provedby" dependence. 
			for(FuncSymbol fdef: usedFuncs) {
				ConstraintUtils.addConstraintProvedBy(con, fdef);
			}

			// Extract all the assertion needed for a proof obligation from the map. 
			// This also shows the "provedBy" relation between constraints and assertion instances.
			int provedAssertionId = constrId;
			List< Object> prems = solver.getPremises(provedAssertionId);
			for(Object pre: prems) {
				ConstraintUtils.addConstraintProvedBy(con, pre);
			}        
        	
		}else {
    		System.out.println("The constraint " + con.getPropertyStr()+ " is not verified w.r.t. the function definitions in this class!");
		}
	
		// Returns 0 whether or not the constraint was proved. Callers must read the proved flag to
		// learn the result.
		return 0;
	}

 
	
}
