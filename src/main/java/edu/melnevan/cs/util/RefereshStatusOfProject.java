/*
 * Recomputes and reports verification status for one JDT type declaration, using the models in
 * Demo.projectExt keyed by qualified type name, method id string and program point number.
 * refreshType and checkProofStatusOfType follow the same path. Each resolves the binding, runs
 * checkPolymorphism against the direct supertypes, and then, for classes and enums, refreshes
 * functions and constraints and walks each method declaration. checkProofStatusOfType also prints
 * each finding and type-checks interface constraint templates. Counts live in static fields shared
 * by every call, and only checkProofStatusOfType resets them through initCnts, so totals after
 * refreshType calls accumulate across types.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;

import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RefereshStatusOfProject {
	/**
	 * Static tallies shared by every method here; outside initCnts nothing resets them, so they
	 * keep growing across calls.
	 */
	static int constraintCnt = 0;
	static int formCnt = 0;
	static int postCnt = 0;
	static int preCnt = 0;
	static int funcBadDefCnt = 0;
	static int funcUnProvedCnt = 0;
	static int UninheritedConstCnt = 0;
	static int UninheritedFuncCnt = 0;
	/**
	 * Resets every tally, including overridingMethodCnt declared further down;
	 * checkProofStatusOfType calls it first so its printed totals cover a single type.
	 */
	static void initCnts() {
		constraintCnt = 0;
		formCnt = 0;
		postCnt = 0;
		preCnt = 0;
		funcBadDefCnt = 0;
		funcUnProvedCnt = 0;
		UninheritedConstCnt = 0;
		UninheritedFuncCnt = 0;
		overridingMethodCnt = 0;
	}
	
	public static void refreshType(TypeDeclaration type)
	{
		// resolveBinding yields null when JDT cannot resolve the type, and without a binding there
		// is no qualified name to look models up by.
		ITypeBinding tb = type.resolveBinding();
		if (tb == null)
		{
			System.err.println("Can not get the binding infor for " + type.getName().getIdentifier());
			return;
		}
		
		// Runs before the kind check, so interfaces also get the inheritance and pre/post report.
		checkPolymorphism(tb);

		String tId = tb.getQualifiedName();
		if (!tb.isInterface())
		{
			if (!tb.isClass() && !tb.isEnum())
			{
				System.err.println(tb.getQualifiedName() + " can not be dealt with now");
				return;
			}
		
		ClassModel cm = Demo.projectExt.classModels.get(tId);
		if (cm == null) 
			return;
		
		List<Function> funcs = cm.getFunctions();
		int result;
		for (Function f : funcs)
		{
	        // refreshStatus returns a code: 1 counts as a bad definition, 2 as unproved, and any
	        // other value is not counted.
	        result = FunctionUtils.refreshStatus(f);
	        if (result == 1)
	        	funcBadDefCnt++;
	        else if (result == 2)
	        	funcUnProvedCnt++;
		}
		
		List<Constraint> cstrnts = cm.getConstraints();
		for (Constraint c : cstrnts)
		{
			// A false result from ConstraintUtils.refreshStatus counts the constraint as no longer
			// holding.
			if (!ConstraintUtils.refreshStatus(c))
				constraintCnt++;
		}
		
		List<BodyDeclaration> bodyList = type.bodyDeclarations();
		if (bodyList.size() == 0)
			return;
		// Only method declarations are refreshed; fields, initializers and nested types in the
		// body are passed over.
		for (BodyDeclaration classBody : bodyList)
		{
			if (classBody instanceof MethodDeclaration)
			{
				refereshMethod((MethodDeclaration)classBody);
			}
		}
		}
		else //for interface type
		{
			InterfaceModel model = Demo.projectExt.interfaceModels.get(tId);
			//to be finished
		}
	}
	
	/**
	 * Counts failing (method, direct interface) pairs, so one method that fails against two
	 * interfaces adds 2.
	 */
	private static int overridingMethodCnt = 0;
	/**
	 * Compares the type's function symbols and constraint templates with those of its direct
	 * interfaces and direct superclass only, then compares pre and postconditions of its declared
	 * methods against each direct interface. A type with no entry in classModels or
	 * interfaceModels is skipped before any check. The return value is always true.
	 */
	private static boolean checkPolymorphism(ITypeBinding tb) {
		ITypeBinding[] intfs = tb.getInterfaces();
		ITypeBinding supCls = tb.getSuperclass();
		
		List<FuncSymbol> theFunSymbols = null;
		List<ConstraintTemplate> theConTemplates = null;
		if (tb.isClass() || tb.isEnum())
		{
			ClassModel theCM = Demo.projectExt.classModels.get(tb.getQualifiedName());
			if (theCM == null)
				return true;
			theFunSymbols = theCM.getFuncSymbols();
			theConTemplates = theCM.getConstraintTemplates();
		}
		else if (tb.isInterface())
		{
			InterfaceModel theIM = Demo.projectExt.interfaceModels.get(tb.getQualifiedName());
			if (theIM == null)
				return true;
			theFunSymbols = theIM.getFunctionSymbols();
			theConTemplates = theIM.getConstraints();
		}
		
		System.out.println("\n\n\n***************************************************");
		System.out.println("Now check the inheritance of function symbols and constraints");
		// Interfaces without a model are skipped silently, as is a superclass without one below;
		// only supertypes present in the project models are compared.
		for (ITypeBinding intf : intfs)
		{
			InterfaceModel im = Demo.projectExt.interfaceModels.get(intf.getQualifiedName());
			if (im == null)
				continue;
			List<FuncSymbol> funcsIntf = im.getFunctionSymbols();
			List<ConstraintTemplate> cstrs = im.getConstraints();
			checkFuncSymbolInheritence(intf.getName(), funcsIntf, theFunSymbols);
			checkConstraintInheritence(intf.getName(), cstrs, theConTemplates);
		}
		
		if (supCls != null)
		{
			ClassModel cm = Demo.projectExt.classModels.get(supCls.getQualifiedName());
			if (cm == null)
				;
			else 
			{
				List<FuncSymbol> supFuncs = cm.getFuncSymbols();
				List<ConstraintTemplate> cstrs = cm.getConstraintTemplates();
				checkFuncSymbolInheritence(supCls.getName(), supFuncs, theFunSymbols);
				checkConstraintInheritence(supCls.getName(), cstrs, theConTemplates);
			}
		}
		
		// These totals read the static counters, so unless initCnts ran first they include misses
		// from earlier types.
		System.out.println("Totally " + UninheritedFuncCnt + 
				(UninheritedFuncCnt <= 1?  
				" function is " : " functions are ")
				+ " not inherited!" 
				+ UninheritedConstCnt + 
				(UninheritedConstCnt <= 1 ?
				" constraint is " : " constraints are ") + " not inherited!");
		
		System.out.println("\n\n\n***************************************************");
		System.out.println("Now check the pre/post-conditions of overriding methods");
		IMethodBinding mtds[] = tb.getDeclaredMethods();
		for (IMethodBinding m : mtds) {
			for (ITypeBinding intf : intfs) {
				// Only direct interfaces are compared here, not the superclass; the helper returns
				// true when m overrides nothing declared in intf, so only real overrides with
				// differing contracts are counted.
				if (!checkOverridingMethosPrePost(m, intf))
					overridingMethodCnt++;
			}
		}
		
		System.out.println("Totally " + overridingMethodCnt + 
				" methods " +
				(overridingMethodCnt <= 1 ? " has " : " have ") + 
				" different pre/post-conditions with its overriding methods!");
		return true;
	}

	private static void checkConstraintInheritence(String name,
			List<ConstraintTemplate> cstrs, List<ConstraintTemplate> theConTemplates) {
		// For each parent template, searches the child's templates for an ExprNode that is equal
		// by equals; child templates without an expression never match, and each unmatched parent
		// template adds one to UninheritedConstCnt.
		for (ConstraintTemplate ct : cstrs)
		{
			boolean founded = false;
			ExprNode ctExpr = ct.getExprNode();
			for (ConstraintTemplate c : theConTemplates)
			{
				if (c.getExprNode() != null && c.getExprNode().equals(ctExpr))
				{
					founded = true;
					break;
				}
			}
			if (!founded)
			{
				System.out.println("The constraint " + ct.toString() + " in " + name + " is not inherited!"); 
				UninheritedConstCnt++;
			}
		}		
	}

	private static void checkFuncSymbolInheritence(String supName,
			List<FuncSymbol> supFuncs, List<FuncSymbol> theFunSymbols) {
		for (FuncSymbol fs : supFuncs)
		{
			boolean founded = false;
			for (FuncSymbol f : theFunSymbols)
			{
				// Only getFuncName is compared, so any other part of the symbol is ignored when
				// deciding inheritance.
				if (f.getFuncName().equals(fs.getFuncName()))
				{
					founded = true;
					break;
				}
			}
			if (!founded)
			{
				System.out.println("The function symbol " + fs.getFuncName() + " in "
					+supName + " is not inherited!");
				UninheritedFuncCnt++;
			}
		}	
	}

	private static boolean checkOverridingMethosPrePost(IMethodBinding m,
			ITypeBinding tb) {
		MethodModel mmm = Demo.projectExt
				.methodModels
				.get(MethodUtils.getMethodIdStr(m));
		if (m == null)
			return false;
		// Only methods declared directly in tb are searched, so an override of something tb itself
		// inherits from a superinterface is not found and the result stays true.
		IMethodBinding mtds[] = tb.getDeclaredMethods();
		for (IMethodBinding m2 : mtds)
		{
			if (m.overrides(m2))
			{
				MethodModel mmMtd = Demo.projectExt
						.methodModels
						.get(MethodUtils.getMethodIdStr(m2));
				if (mmMtd == null)
				{
					System.out.println("Can not find the information about the method " + 
							m2.getName() + " which overrides " + m.getName());
					return false;
				}
				
				// mmm comes from the lookup above; a method without a model cannot be compared.
				if (mmm == null)
					return false;
				// Each list is checked against the other with equalsExpr, a two-way containment
				// that ignores order and repeats: [a, a] against [a] matches, while [a] against
				// [a, b] fails on b in the second loop.
				List<Precondition> presM = mmm.getPreconditions();
				List<Precondition> presMtd = mmMtd.getPreconditions();
				for (Precondition pre : presM)
				{
					boolean founded = false;
					for (Precondition pMtd : presMtd)
					{
						if (pMtd.equalsExpr(pre))
						{
							founded = true;
							break;
						}
					}
					if (!founded)
					{
						System.out.println("The preconditions of " + 
								MethodUtils.getMethodIdStr(m) + " is different from the ones of its overriding method " +
								MethodUtils.getMethodIdStr(m2));
						// The first mismatch ends the whole check for this method and interface,
						// so later overrides and the postconditions are not examined.
						return false;
					}
				}
				for (Precondition pMtd : presMtd)
				{
					boolean founded = false;
					for (Precondition pre : presM)
					{
						if (pMtd.equalsExpr(pre))
						{
							founded = true;
							break;
						}
					}
					if (!founded)
					{
						System.out.println("The preconditions of " + 
								MethodUtils.getMethodIdStr(m) + " is different from the ones of its overriding method " +
								MethodUtils.getMethodIdStr(m2));
						return false;
					}
				}
				
				// Postconditions get the same two-way containment test as the preconditions above.
				List<Postcondition> postM = mmm.getPostconditions();
				List<Postcondition> postMtd = mmMtd.getPostconditions();
				for (Postcondition pst : postM)
				{
					boolean founded = false;
					for (Postcondition pstMtd : postMtd)
					{
						if (pstMtd.equalsExpr(pst))
						{
							founded = true;
							break;
						}
					}
					if (!founded)
					{
						System.out.println("The postconditions of " + 
								MethodUtils.getMethodIdStr(m) + " is different from the ones of its overriding method " +
								MethodUtils.getMethodIdStr(m2));
						return false;
					}
				}
				for (Postcondition pstMtd : postMtd)
				{
					boolean founded = false;
					for (Postcondition pst : postM)
					{
						if (pstMtd.equalsExpr(pst))
						{
							founded = true;
							break;
						}
					}
					if (!founded)
					{
						System.out.println("The postconditions of " + 
								MethodUtils.getMethodIdStr(m) + " is different from the ones of its overriding method " +
								MethodUtils.getMethodIdStr(m2));
						return false;
					}
				}
				
			}
		}
		return true;
	}
	
	/**
	 * Refreshes one method's postconditions and the formulas at its program points, adding to the
	 * static postCnt and formCnt without printing; a method with no model ends it early.
	 */
	public static void refereshMethod(MethodDeclaration mDec)
	{
		String mtdId = MethodUtils.getMethodIdStr(mDec);
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		if (mm == null)
			return;
		List<Postcondition> posts = mm.getPostconditions();
		for (Postcondition p : posts)
		{
			// postCnt grows each time checkVerificationStatus returns true for a postcondition
			// under this method id.
			if (PrePostConditionUtils.checkVerificationStatus(p, mtdId))
				postCnt++;
		}
		
		// Program point ids that have no model are skipped.
		Set<Integer> ppts = MethodUtils.getPPTs(mDec);
		for (int ppt : ppts)
		{
			ProgramPointModel pptm = Demo.projectExt.pptModels.get(ppt);
			if (pptm == null)
				continue;
			List<Formula> forms = pptm.getFormulas();
			for (Formula f : forms)
			{
				// The two tests are independent: a formula already unproved for which
				// FormulaUtils.refreshStatus also returns true adds 2 to formCnt.
				if (!f.getStatus())
					formCnt++;
				if (FormulaUtils.refreshStatus(f))
					formCnt++;
			}
		}
	}
	
	/**
	 * Follows refreshType's path, but resets the tallies first, prints each finding and a total
	 * per stage, and for interfaces type-checks the constraint templates.
	 */
	public static void checkProofStatusOfType(TypeDeclaration type)
	{
		initCnts();
		
		ITypeBinding tb = type.resolveBinding();
		if (tb == null)
		{
			System.err.println("Can not get the binding infor for " + type.getName().getIdentifier());
			return;
		}
		
		checkPolymorphism(tb);

		String tId = tb.getQualifiedName();
		if (!tb.isInterface())
		{
			if (!tb.isClass() && !tb.isEnum())
			{
				System.err.println(tb.getQualifiedName() + " can not be dealt with now");
				return;
			}
		
		ClassModel cm = Demo.projectExt.classModels.get(tId);
		if (cm == null) 
			return;
		
		System.out.println("\n\n\n***************************************************");
		System.out.println("Now check the status of function defintions");
		List<Function> funcs = cm.getFunctions();
		int result;
		for (Function f : funcs)
		{
	        result = FunctionUtils.refreshStatus(f);
	        if (result == 1)
	        	funcBadDefCnt++;
	        else if (result == 2)
	        	funcUnProvedCnt++;
		}
		System.out.println("Totally " + funcBadDefCnt + (funcBadDefCnt <= 1 ? " is " : " are ") + " not well-defined and "
				+ funcUnProvedCnt + (funcUnProvedCnt <= 1 ? " is " : " are ") + " not proved!");

	    //b) check the status of the constraints
		System.out.println("\n\n\n***************************************************");
		System.out.println("Now check the status of constraints");
		List<Constraint> cstrnts = cm.getConstraints();
		for (Constraint c : cstrnts)
		{
			// Never-proved constraints are printed but not counted; only one that was proved and
			// fails on refresh adds to constraintCnt. With three constraints, one never proved and
			// one that flips, the printed total is 1.
			if (!c.isProved())
				System.out.println("The constraint " + c.toString() + " has not been proved!");
			else 
			{
				if (!ConstraintUtils.refreshStatus(c))
				{
					System.out.println("The constraint " + c.toString() + " turns to be unproved!");
					constraintCnt++;
				}
			}
		}
		System.out.println("Totally " + constraintCnt + (constraintCnt <= 1 ? " is " : " are ") + " not proved!");
		
		List<BodyDeclaration> bodyList = type.bodyDeclarations();
		if (bodyList.size() == 0)
			return;
		for (BodyDeclaration classBody : bodyList)
		{
			if (classBody instanceof MethodDeclaration)
			{
				checkProofStatusOfMethod((MethodDeclaration)classBody);
			}
		}
		}
		else //for interface type
		{
			InterfaceModel im = Demo.projectExt.interfaceModels.get(tId);
			if (im == null)
				return;
			System.out.println("\n\n\nNow check the status of constraints");
			List<ConstraintTemplate> cstrnts = im.getConstraints();
			// The name table comes from the "nameTable" property of the type's AST node and stays
			// null when no node is found for the name.
			ASTNode ast = Demo.project.getClassByName(tId);
			NameTable nt = null;
			if (ast != null)
				nt = (NameTable)ast.getProperty("nameTable");
			
			if (cstrnts != null)
				for (ConstraintTemplate c : cstrnts)
				{
					ExprNode ctExpr = c.getExprNode();
					if (ctExpr != null)
					{
						// checkType sets ctExpr's type, and a template passes only if that type is
						// not bad; a template with no expression is always reported as not
						// well-defined.
						TypeCheck.checkType(ctExpr, tId, nt, null);
						if (!TypeUtils.isBadType(ctExpr.getType()))
							continue;
					}
					System.out.println("The constraint " + c.toString() + " is not well-defined!");
					constraintCnt++;
				}
			System.out.println("Totally " + constraintCnt + " constraints " +
					(constraintCnt <= 1 ? " is " : " are ") + " not well-defiend!");
		}
	}
	
	/**
	 * Reports one method's unproved postconditions, assertion variables and formulas, plus the
	 * mandatory formulas not yet generated, using local counters that shadow the static postCnt.
	 */
	public static void checkProofStatusOfMethod(MethodDeclaration mDec)
	{
		System.out.println("\n\n\n\nNow we check the proof status of the method " + mDec.getName().getFullyQualifiedName());
		boolean origStatus;
		int postCnt = 0;
		int avCnt = 0;
		int formulaCnt = 0;
		//1. check the postconditions
		String mtdId = MethodUtils.getMethodIdStr(mDec);
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		if (mm == null)
			return;
		List<Postcondition> posts = mm.getPostconditions();
		for (Postcondition p : posts)
		{
			// The status is read before refreshStatus so the message can tell a never-verified
			// postcondition from one that was verified and now fails.
			origStatus = p.getStatus();
			p.refreshStatus();
			if (p.getStatus())
				continue;
			else
			{
				if (!origStatus)
					System.out.println("The postcondition " + p.toString() + " has not been verified!");
				else
					System.out.println("The postcondition " + p.toString() + " turns to unproved!");
				postCnt++;
			}
		}
		
		Demo.project.getMethodEntrance(mtdId);
		int pptExit = Demo.project.getMethodExit(mtdId);
		ProgramPointModel pptm = Demo.projectExt.pptModels.get(pptExit);
		List<Formula> formsInExit = null;
		if (pptm != null)
		{
			formsInExit = pptm.getFormulas();
		}

		//2. check the assertion variables
		List<AssertionVariable> avLst = mm.getAssertionVariables();
		// Assertion variables follow the same before-and-after pattern as the postconditions.
		for (AssertionVariable av : avLst)
		{
			origStatus = av.getStatus();
			av.refreshStatus();
			if (av.getStatus())
				continue;
			else
			{
				if (!origStatus)
				{
					System.out.println("The assertion variable " +   av.getName() + " has not been verified!");
				}
				else
					System.out.println("The assertion variable " +   av.getName() + " turns to unproved!");
				avCnt++;
			}
		}
		

		Set<Integer> ppts = MethodUtils.getPPTs(mDec);
		for (int ppt : ppts)
		{
			ProgramPointModel pptmodel = Demo.projectExt.pptModels.get(ppt);
			if (pptmodel == null)
				continue;
			List<Formula> forms = pptmodel.getFormulas();
			for (Formula f : forms)
			{
				// As in refereshMethod, the two tests are independent, so one formula can add 2 to
				// formulaCnt and print both messages.
				if (!f.getStatus())
				{
					formulaCnt++;
					System.out.println("The formula " + f.getFormula().toString() + " at " + ppt + " has not been verified!");
				}
				if (FormulaUtils.refreshStatus(f))
				{
					System.out.println("The formula " + f.getFormula().toString() + " at " + ppt + " turns to be unproved!");
					formulaCnt++;
				}
			}
		}
		

		//3. count the mandatory formulas still to be generated
		MethodDeclaration mthdDec = Demo.project.getMethodDecFromIdString(mtdId);
		// getNewManFormNum is read only after accept has walked the declaration, so the visitor
		// must be given the method and run first.
		MandantoryFormGenerationVisitor manFormVisitor = new MandantoryFormGenerationVisitor(Demo.project, false, 
				false, false);
		manFormVisitor.setMethodDec(mthdDec);
		mthdDec.accept(manFormVisitor);
		int ungeneratedManFormCnt = manFormVisitor.getNewManFormNum();
		
		// The all-proved message needs all four counts at zero; otherwise only the nonzero counts
		// are printed.
		if (avCnt + formulaCnt + postCnt + ungeneratedManFormCnt == 0)
			System.out.println("All formulas, post-conditions, and assertion variables are proved in the method " + mtdId);
		else 
		{
			if (avCnt > 0)
				System.out.println(avCnt + " assertion variables are not proved!");
			if (postCnt > 0)	
				System.out.println(postCnt + " postconditions are not proved!");
			if (formulaCnt > 0)
				System.out.println(formulaCnt + " formulas are not proved!");
			if (ungeneratedManFormCnt > 0)
				System.out.println(ungeneratedManFormCnt + " mandatory formulas are to be genrated and proved!");
		}
	}
}
