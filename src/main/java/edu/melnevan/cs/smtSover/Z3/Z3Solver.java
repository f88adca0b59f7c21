/*
 * Builds an SMT-LIB2 script that checks whether a set of premise formulas entails a goal, runs the
 * Z3 executable as a child process over its standard streams, and reads back the verdict and unsat
 * core. The constructors wrap premises and function properties into PAsserts and the goal into
 * QAsserts. getSmt2 emits fixed sorts and theories, then declarations gathered from every
 * assertion through Z3Utils, then each assertion guarded by a Boolean name. Check commands pass
 * those names as assumptions, so unsat means the premises entail the goal and the core names the
 * premises used. getSmt2 appends class constraints to PAsserts, so check commands must be built
 * after it, as solve and solveMultiQ do.
 */
package edu.melnevan.cs.smtSover.Z3;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.antlr.TypeNamePair;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

public class Z3Solver {
	/**
	 * Goals to prove. Each one is asserted negated and guarded by its own name, so several can
	 * share one script and only the goal named in a check-sat is active.
	 */
	private List<Z3Assertion> QAsserts;
	/**
	 * Premises: the constructor's formulas first, then function properties, then class and
	 * interface constraints that genCmdStrsForUsedTypesFuncsConstraints adds while getSmt2 runs.
	 */
	private List<Z3Assertion> PAsserts;
	/**
	 * Class id of the current context. generateSMTVarDec asserts that theClass is a subtype of it.
	 */
	private String clsId;
	/**
	 * The constraint being proved, if any; it is left out of the class constraints taken as premises.
	 */
	private Constraint provedConstraint;
	
	/**
	 * Executable path shared by all instances and used to start the process in solve and
	 * solveMultiQ. initLoc may fill it from the Windows Path.
	 */
	public static String Z3Loc="";
	/**
	 * the number of the temp variable 
	 */
	public static int tmpNum=0;
	
	/**
	 * to get the set types used in the z3 assertions
	 * @return the set types combined as bit flags
	 */
	private int getSetTypesInAssertions(){
		// Each Z3Utils call returns a bit mask, and OR merges them, so masks 1 and 4 from two
		// assertions give 5.
		int ret=0;
		for (Z3Assertion p:PAsserts){
			int passertRet=Z3Utils.getSetTypesInExpressions(p.getExprWithType());
			ret|=passertRet;
		}
		for(Z3Assertion q:QAsserts){
			int qassertRet=Z3Utils.getSetTypesInExpressions(q.getExprWithType());
			ret|=qassertRet;
		}
		return ret;
	}
	
	
	/**
	 * to get the list types used in the z3 assertions
	 * @return 1 for intList, 2 for objectList, 4 for pointerList, combined value for combined lists
	 */
	private int getListTypesInAssertions(){
		// Same OR merge as for sets. The value is then overwritten, so getSmt2 always sees all
		// three list bits set.
		int ret=0;
		for (Z3Assertion p:PAsserts){
			int passertRet=Z3Utils.getListTypesInExpressions(p.getExprWithType());
			ret|=passertRet;
		}
		for(Z3Assertion q:QAsserts){
			int qassertRet=Z3Utils.getListTypesInExpressions(q.getExprWithType());
			ret|=qassertRet;
		}
		//all list types are always reported
		ret=7;
		return ret;
	}
	
	/**
	 * Returns the union of classes named by all premises and goals. If any single assertion yields
	 * null, the whole result is null rather than a partial set.
	 */
	private Set<String> getReferredClasses(){
		Set<String> ret=new HashSet<>();
		for (Z3Assertion p:PAsserts){
			Set<String> refByp=Z3Utils.getReferredClasses(p.getExprWithType());
			if (refByp==null){
				return null;
			}else{
				ret.addAll(refByp);
			}
		}
		for (Z3Assertion q:QAsserts){
			Set<String> refByq=Z3Utils.getReferredClasses(q.getExprWithType());
			if (refByq==null){
				return null;
			}else{
				ret.addAll(refByq);
			}
		}
		return ret;
	}
	
	/**
	 * Unions the field-address names used by all assertions. A null from any assertion makes the
	 * result null, and getSmt2 then emits no FIELDS sort.
	 */
	private Set<String> getReferredFldAddrs(){
		Set<String> ret=new HashSet<>();
		for(Z3Assertion p:PAsserts){
			Set<String> refByp=Z3Utils.getReferredFldAddrs(p.getExprWithType());
			if(refByp==null){
				return null;
			}else{
				ret.addAll(refByp);
			}			
		}
		for(Z3Assertion q:QAsserts){
			Set<String> refByq=Z3Utils.getReferredFldAddrs(q.getExprWithType());
			if (refByq==null){
				return null;
			}else{
				ret.addAll(refByq);
			}
		}
		return ret;
	}
	
	
	
	
	/**
	 * Models a set of Int as an array to Bool. The empty set is the all-false constant array, and
	 * union, intersection and complement map or, and and not pointwise. Subset tests use
	 * difference: s1 is a subset of or equal to s2 when s1 minus s2 is empty. A strict subset also
	 * requires s1 to differ from s2.
	 */
	String[] IntSetDecAndOperations={
			"(define-sort IntSet() (Array Int Bool))",
			"(declare-const emptyIntSet IntSet)",
			"(assert (= emptyIntSet ((as const (Array Int Bool)) false)))",
			
			"(define-fun IntSetUnion ((x IntSet) (y IntSet)) IntSet ((_ map or) x y))",
			"(define-fun IntSetIntersection ((x IntSet) (y IntSet)) IntSet ((_ map and) x y))",
			"(define-fun IntSetComp ((x IntSet)) IntSet ((_ map not) x))",
			"(define-fun IntSetMinus ((x IntSet) (y IntSet)) IntSet (IntSetIntersection x (IntSetComp y) ))",
			"(define-fun IntSetMake ((x Int)) IntSet (store emptyIntSet x true))",
			"(define-fun IntSetIsIn ((x Int) (s IntSet)) Bool (select s x))",
			"(define-fun IntSetSubSetEq\t((s1 IntSet) (s2 IntSet)) Bool (= emptyIntSet (IntSetMinus s1 s2)))",
			"(define-fun IntSetSubSet\t((s1 IntSet) (s2 IntSet)) Bool (and (= emptyIntSet (IntSetMinus s1 s2)) (not (= s1 s2))))",
			"(define-fun IntSetSupSetEq\t((s1 IntSet) (s2 IntSet)) Bool (= emptyIntSet (IntSetMinus s2 s1)))",
			"(define-fun IntSetSupSet\t((s1 IntSet) (s2 IntSet)) Bool (and (= emptyIntSet (IntSetMinus s2 s1)) (not (= s1 s2))))"
	};
	
	/**
	 * Same set theory as IntSet, with elements of the uninterpreted Object sort.
	 */
	String[] ObjSetDecAndOperations={
			"(define-sort ObjectSet() (Array Object Bool))",
			"(declare-const emptyObjectSet ObjectSet)",
			"(assert (= emptyObjectSet ((as const (Array Object Bool)) false)))",
			
			"(define-fun ObjectSetUnion ((x ObjectSet) (y ObjectSet)) ObjectSet ((_ map or) x y))",
			"(define-fun ObjectSetIntersection ((x ObjectSet) (y ObjectSet)) ObjectSet ((_ map and) x y))",
			"(define-fun ObjectSetComp ((x ObjectSet)) ObjectSet ((_ map not) x))",
			"(define-fun ObjectSetMinus ((x ObjectSet) (y ObjectSet)) ObjectSet (ObjectSetIntersection x (ObjectSetComp y) ))",
			"(define-fun ObjectSetMake ((x Object)) ObjectSet (store emptyObjectSet x true))",
			"(define-fun ObjectSetIsIn ((x Object) (s ObjectSet)) Bool (select s x))",
			"(define-fun ObjectSetSubSetEq\t((s1 ObjectSet) (s2 ObjectSet)) Bool (= emptyObjectSet (ObjectSetMinus s1 s2)))",
			"(define-fun ObjectSetSubSet\t((s1 ObjectSet) (s2 ObjectSet)) Bool (and (= emptyObjectSet (ObjectSetMinus s1 s2)) (not (= s1 s2))))",
			"(define-fun ObjectSetSupSetEq\t((s1 ObjectSet) (s2 ObjectSet)) Bool (= emptyObjectSet (ObjectSetMinus s2 s1)))",
			"(define-fun ObjectSetSupSet\t((s1 ObjectSet) (s2 ObjectSet)) Bool (and (= emptyObjectSet (ObjectSetMinus s2 s1)) (not (= s1 s2))))"
	};
	
	
	/**
	 * Models a list as an array from Int index to element, with an uninterpreted length function
	 * fixed at 0 only for the empty list. Equality requires the element-wise comparison array to
	 * be all true over every index, not only those below the length.
	 */
	String[] ObjListDecAndOperations={
			"(define-sort ObjectList() (Array Int Object))",
			"(declare-const emptyObjectList ObjectList)",
			"(declare-fun ObjectListLength ((ObjectList)) Int)",
			"(assert (= (ObjectListLength emptyObjectList) 0))",
			
			"(define-fun ObjectListEq ((l1 ObjectList) (l2 ObjectList)) Bool (= ((as const (Array Int Bool)) true) ((_ map (= (Object Object) Bool)) l1 l2)))"
	};
	
	/**
	 * Same list encoding as ObjectList, with Int elements.
	 */
	String [] IntListDecAndOperations={
			"(define-sort IntList() (Array Int Int))",
			"(declare-const emptyIntList IntList)",
			"(declare-fun IntListLength ((IntList)) Int)",
			"(assert (= (IntListLength emptyIntList) 0))",
			
			"(define-fun IntListEq ((l1 IntList) (l2 IntList)) Bool (= ((as const (Array Int Bool)) true) ((_ map (= (Int Int) Bool)) l1 l2)))"
	};
	
	/**
	 * Same list encoding as ObjectList, with Pointer elements.
	 */
	String [] PointerListDecAndOperations={
			"(define-sort PointerList() (Array Int Pointer))",
			"(declare-const emptyPointerList PointerList)",
			"(declare-fun PointerListLength ((PointerList)) Int)",
			"(assert (= (PointerListLength emptyPointerList) 0))",
			
			"(define-fun PointerListEq ((l1 PointerList) (l2 PointerList)) Bool (= ((as const (Array Int Bool)) true) ((_ map (= (Pointer Pointer) Bool)) l1 l2)))"
	};
	
	/**
	 * Same set theory as IntSet, with elements of the uninterpreted Pointer sort.
	 */
	String[] PointerSetDecAndOperations={
			"(define-sort PointerSet() (Array Pointer Bool))",
			"(declare-const emptyPointerSet PointerSet)",
			"(assert (= emptyPointerSet ((as const (Array Pointer Bool)) false)))",
			
			"(define-fun PointerSetUnion ((x PointerSet) (y PointerSet)) PointerSet ((_ map or) x y))",
			"(define-fun PointerSetIntersection ((x PointerSet) (y PointerSet)) PointerSet ((_ map and) x y))",
			"(define-fun PointerSetComp ((x PointerSet)) PointerSet ((_ map not) x))",
			"(define-fun PointerSetMinus ((x PointerSet) (y PointerSet)) PointerSet (PointerSetIntersection x (PointerSetComp y) ))",
			"(define-fun PointerSetMake ((x Pointer)) PointerSet (store emptyPointerSet x true))",
			"(define-fun PointerSetIsIn ((x Pointer) (s PointerSet)) Bool (select s x))",
			"(define-fun PointerSetSubSetEq\t((s1 PointerSet) (s2 PointerSet)) Bool (= emptyPointerSet (PointerSetMinus s1 s2)))",
			"(define-fun PointerSetSubSet\t((s1 PointerSet) (s2 PointerSet)) Bool (and (= emptyPointerSet (PointerSetMinus s1 s2)) (not (= s1 s2))))",
			"(define-fun PointerSetSupSetEq\t((s1 PointerSet) (s2 PointerSet)) Bool (= emptyPointerSet (PointerSetMinus s2 s1)))",
			"(define-fun PointerSetSupSet\t((s1 PointerSet) (s2 PointerSet)) Bool (and (= emptyPointerSet (PointerSetMinus s2 s1)) (not (= s1 s2))))"
	};
	
	/**
	 * looks for z3.exe in the Windows Path and stores its location in the user preferences
	 */
	public static void initLoc(){
		// Collects the environment as NAME to VALUE pairs. It stays empty off Windows, so the Path
		// lookup below returns null and the method leaves Z3Loc unchanged.
		Map<String,String> map=new HashMap<>();
		String OS=System.getProperty("os.name").toLowerCase();
		Process p=null;
		if (OS.indexOf("windows")>-1){
			try{
				p=Runtime.getRuntime().exec("cmd /c set");
				BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while((line=br.readLine())!=null){
					String[] str=line.split("=");
					// Only the text between the first and second '=' is kept as the value.
					map.put(str[0], str[1]);
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
		String syspath=map.get("Path");
		if (syspath==null){
			return;
		}
		String[] paths=syspath.split(";");
		for (String path:paths){
			// A Path entry counts only when it names the executable file itself, not its folder.
			if (path.endsWith("z3.exe")){
				// Replaces the location only while the current Z3Loc names no existing file. From
				// the initial empty string the first match is taken, and later matches leave that
				// path in place if it exists.
				File f=new File(Z3Loc);
				if (!f.exists()){
					Z3Loc=path;
					Preferences prefin=Preferences.userRoot().node("Z3Solver.Z3Loc");
					prefin.put("Z3Solver.Z3Loc", Z3Loc);
				}
			}
		}
	}
	
	/**
	 * Builds a solver whose single goal is an expression tied to targetId. Null premise lists are
	 * skipped.
	 */
	public Z3Solver(List<Formula> P,List<Formula>funProperties, ExprNode Qexp, String curClassId, int targetId){
		this.clsId=curClassId;
		this.PAsserts=new ArrayList<>();
		if (P!=null){
			for (Formula f:P){
				this.PAsserts.add(new Z3Assertion(f));
			}
		}
		if (funProperties!=null){
			for (Formula f:funProperties){
				this.PAsserts.add(new Z3Assertion(f));
			}
		}
		this.QAsserts=new ArrayList<>();
		this.QAsserts.add(new Z3Assertion(Qexp,targetId));
	}
	
	/**
	 * Set this before getSmt2 so that this constraint is not also added to its own premises. The
	 * check compares by reference.
	 */
	public void setProvedConstraint(Constraint c){
		this.provedConstraint=c;
	}
	
	/**
	 * Same premise setup as the other constructors, with a class constraint as the single goal.
	 */
	public Z3Solver(List<Formula> P, List<Formula>funProperties, Constraint Q, String curClassId){
		this.clsId=curClassId;
		this.PAsserts=new ArrayList<>();
		if(P!=null){
			for (Formula f:P){
				this.PAsserts.add(new Z3Assertion(f));
			}
		}
		if(funProperties!=null){
			for (Formula f:funProperties){
				this.PAsserts.add(new Z3Assertion(f));
			}
		}
		this.QAsserts=new ArrayList<>();
		this.QAsserts.add(new Z3Assertion(Q));
	}
	
	/**
	 * Same premise setup, with an arbitrary formula as the single goal.
	 */
	public Z3Solver(List<Formula> P, List<Formula> funProperties, Formula Q, String curClassId){
		this.clsId=curClassId;
		this.PAsserts=new ArrayList<>();
		if (P!=null){
			for (Formula p:P){
				this.PAsserts.add(new Z3Assertion(p));
			}
		}
		if(funProperties!=null){
			for (Formula f:funProperties){
				this.PAsserts.add(new Z3Assertion(f));
			}
		}
		this.QAsserts=new ArrayList<>();
		this.QAsserts.add(new Z3Assertion(Q));
	}
	
	/**
	 * Emits declare-const commands for every free variable in all assertions, after a fixed header
	 * for this and theClass. Only non-static variable types are declared.
	 */
	private List<String> generateSMTVarDec(){
				
		Set<TypeNamePair> allvars=new HashSet<>();
		for (Z3Assertion p:PAsserts){
			// innerVars starts empty for each assertion, so names bound inside one expression do
			// not affect the scan of another.
			Set<String>innerVars=new HashSet<>();
			ExprNode expr=p.getExprWithType();
			Set<TypeNamePair> vars=Z3Utils.getReferredVariables(expr,innerVars);
			
			if (vars!=null){
				allvars.addAll(vars);
			}
		}
		for (Z3Assertion p:QAsserts){
			Set<String> innerVars=new HashSet<>();
			ExprNode expr=p.getExprWithType();
			Set<TypeNamePair> vars=Z3Utils.getReferredVariables(expr,innerVars);
			if (vars!=null){
				allvars.addAll(vars);
			}
		}
		
		List<String> ret=new ArrayList<>();
		ret.add("(declare-const this Object)");
		ret.add("(declare-const theClass CLASSES)");
		ret.add("(assert (subType theClass "+this.clsId+"))");
		
		for (TypeNamePair tn:allvars){
			// The text is built before the static check, and the string comparison below drops a
			// second declaration that renders identically, even when the TypeNamePair objects
			// differ.
			String decStr="(declare-const "+tn.getName()+" "+Z3Utils.getSMTDefStringForType(tn.getType())+")";
			if (tn.getType().isStaticType()){
				continue;
			}
			boolean found=false;
			for (String st:ret){
				if (st.equals(decStr)){
					found=true;
				}
			}
			if (!found){
				ret.add(decStr);
				
				TypeForExprNode nameT=tn.getType();
				// Class-typed variables also get a subtype constraint on their runtime class, so
				// the solver cannot give them an unrelated class.
				if(nameT.isClass()){
					ret.add("(assert (subType (classOf "+tn.getName()+") "+tn.getType().getDefName()+"))");
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Gathers function declarations used by each assertion, using that assertion's own class id.
	 * The Set drops text that two assertions both produce.
	 */
	private Set<String> generateFunDeclarationsForAssertions(){
		Set<String> ret=new HashSet<>();
		for (Z3Assertion p:PAsserts){
			ExprNode expr=p.getExprWithType();
			String theClassId=p.getClassId();
			Set<String> fdecs=Z3Utils.getUsedFuncSymbolsInSMT2DEC(expr, theClassId);
			if (fdecs!=null){
				ret.addAll(fdecs);
			}
		}
		for (Z3Assertion p:QAsserts){
			ExprNode expr=p.getExprWithType();
			String theClassId=p.getClassId();
			Set<String> fdecs=Z3Utils.getUsedFuncSymbolsInSMT2DEC(expr, theClassId);
			if (fdecs!=null){
				ret.addAll(fdecs);
			}
		}
		return ret;
	}
	
	private List<String> getDecConstCmdsForATExprNodesInAssertions(){
		// One map is shared across all assertions, so Z3Utils can keep a name already given to a
		// node. Each named node then gets one declaration with the SMT sort of its type.
		Map<ExprNode,String> names=new HashMap<>();
		for (Z3Assertion as:PAsserts){
			Z3Utils.setNamesForATExprNodes(as.getExprWithType(), names);
		}
		for (Z3Assertion as:QAsserts){
			Z3Utils.setNamesForATExprNodes(as.getExprWithType(), names);
		}
		List<String> ret=new ArrayList<>();
		for (Iterator<ExprNode> iter=names.keySet().iterator();iter.hasNext();){
			ExprNode e=iter.next();
			String conName=names.get(e);
			TypeForExprNode t=e.getType();
			String typeString=Z3Utils.getSMTDefStringForType(t);
			ret.add("(declare-const "+conName+" "+typeString+")");
		}
		return ret;
	}
	
	/**
	 * Adds the constraints of every referred class or interface as extra premises, skipping the
	 * constraint being proved and any that use higher-order functions or refer to a class outside
	 * the referred set. Also returns declarations for their functions and, for classes, their
	 * non-public, non-static fields.
	 */
	private List<String> genCmdStrsForUsedTypesFuncsConstraints(){
		// Runs before the other declaration builders in getSmt2, so the constraints appended to
		// PAsserts here are also scanned for variables, names and lambdas.
		List<String> ret=new ArrayList<>();
		Set<String> clsSet=this.getReferredClasses();
		if (clsSet==null){
			System.err.println("Error in getting the referred classes.");
			return ret;
		}
		for (String clsId:clsSet){
			if (Demo.projectExt.classModels.keySet().contains(clsId)){
				ClassModel clsM=Demo.projectExt.classModels.get(clsId);
				List<Constraint> cstrs=clsM.getConstraints();
				for (Constraint cstr:cstrs){
					ExprNode e=cstr.getExprNode();
					// The check against provedConstraint stops the goal from appearing among its
					// own premises, which would make the proof trivial.
					if(cstr==this.provedConstraint || ExprNodeUtils.referToHOFunctions(e)){
						continue;
					}
					Set<String> clsReferredByCstr=Z3Utils.getReferredClasses(e);
					if (clsReferredByCstr==null){
						continue;
					}
					// A constraint is kept only if every class it names is already referred to.
					// For example, with referred classes {A,B}, a constraint naming A and C is
					// skipped, so no new class needs declarations.
					boolean referToOutsideCls=false;
					for (String s:clsReferredByCstr){
						if (!clsSet.contains(s)){
							referToOutsideCls=true;
							break;
						}
					}
					if (!referToOutsideCls){
						Z3Assertion pre=new Z3Assertion(cstr);
						this.PAsserts.add(pre);
					}
				}
				List<Function> funs=clsM.getFunctions();
				
				for (Function f:funs){
					if (f.hasFuncTypeArgs()){
						continue;
					}
					String fdec=Z3Utils.getDefFromFunctoinSymbol(f, clsId);
					if (fdec==null){
						System.err.println("The function "+f.toString()+" can not be generated!");
					}else{
						ret.add(fdec);
					}
				}
				//add fields in Classes
				ITypeBinding clsBind=Demo.project.getTypeBindingByName(clsId);
				for (IVariableBinding fld:clsBind.getDeclaredFields()){
					if ((!Modifier.isPublic(fld.getModifiers()))&&(!Modifier.isStatic(fld.getModifiers()))){ //only the non-public, non-static fields are modeled.
						String fldDec="(declare-fun "+clsId+"."+fld.getName()+" (Object) "+Z3Utils.getSMTDefStringForType(TypeUtils.getTypeFromJDTType(fld.getType()))+")";
						ret.add(fldDec);
					}
				}
				
			}
			else if(Demo.projectExt.interfaceModels.keySet().contains(clsId)){
				InterfaceModel intM=Demo.projectExt.interfaceModels.get(clsId);
				List<ConstraintTemplate> cstrs=intM.getConstraints();
				for (ConstraintTemplate cstr:cstrs){
					ExprNode e=cstr.getExprNode();
					if(ExprNodeUtils.referToHOFunctions(e)){
						continue;
					}
					Set<String> clsReferredByCstr=Z3Utils.getReferredClasses(e);
					if (clsReferredByCstr==null){
						continue;
					}
					boolean referToOutsideCls=false;
					for (String s:clsReferredByCstr){
						if (!clsSet.contains(s)){
							referToOutsideCls=true;
							break;
						}
					}
					if (!referToOutsideCls){
						Z3Assertion pre=new Z3Assertion(cstr);
						this.PAsserts.add(pre);
					}
				}
				List<FuncSymbol> funs=intM.getFunctionSymbols();
				for (FuncSymbol f:funs){
					if (f.hasFuncTypeArgs()){
						continue;
					}
					String fdec=Z3Utils.getDefFromFunctoinSymbol(f, clsId);
					if (fdec==null){
						System.err.println("The function "+f.toString()+" can not be generated!");
					}else{
						ret.add(fdec);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Each distinct id gets a Pointer constant Ref<id>, and one distinct assertion forces them all
	 * apart. For ids {a,b} this gives two declarations and (assert (distinct  Refa Refb)). With no
	 * ids, nothing is returned, so no empty distinct is sent.
	 */
	private List<String> treateRefExprNodesInAssertions(){
		Set<String> ids=new HashSet<>();
		for (Z3Assertion ap:this.PAsserts){
			Set<String> apRet=Z3Utils.treateRefExprNode(ap.getExprWithType());
			if (apRet!=null){
				ids.addAll(apRet);
			}
		}
		for (Z3Assertion aq:this.QAsserts){
			Set<String> aqRet=Z3Utils.treateRefExprNode(aq.getExprWithType());
			if (aqRet!=null){
				ids.addAll(aqRet);
			}
		}
		List<String> ret=new ArrayList<>();
		if (ids.isEmpty()){
			return ret;
		}
		for (String id:ids){
			ret.add("(declare-const Ref"+id+" Pointer)");
		}
		String distinctStr="(assert (distinct ";
		for (String id:ids){
			distinctStr+=" Ref"+id;
		}
		distinctStr+="))";
		ret.add(distinctStr);
		return ret;
	}
	
	
	/**
	 * Concatenates the commands Z3Utils builds for lambda expressions in premises first, then
	 * goals.
	 */
	private List<String> treateLambdaExprNodesInAssertions(){
		List<String> ret=new ArrayList<>();
		for (Z3Assertion ap:this.PAsserts){
			List<String> apRet=Z3Utils.treateLambdaExpressions(ap.getExprWithType());
			if (apRet!=null){
				ret.addAll(apRet);
			}
		}
		for (Z3Assertion aq:this.QAsserts){
			List<String> aqRet=Z3Utils.treateLambdaExpressions(aq.getExprWithType());
			if (aqRet!=null){
				ret.addAll(aqRet);
			}
		}
		return ret;
	}
	
	/**
	 * Builds the whole script except the check commands. Order matters because SMT-LIB needs each
	 * sort and symbol declared before use: base sorts, class sorts and subclass facts, set and
	 * list theories, class-derived declarations, names, fields, variables, higher-order, lambda,
	 * AValue and Ref helpers, and last the guarded assertions.
	 */
	public List<String> getSmt2(){
		List<String> ret =new ArrayList<>();
		List<String> QStrings=new ArrayList<>();
		// Unsat cores must be enabled up front for the later (get-unsat-core) request to answer.
		ret.add("(set-option :produce-unsat-cores true)");
		ret.add("(set-option :smt.PULL_NESTED_QUANTIFIERS true)");
		ret.add("(declare-sort Object)");
		ret.add("(declare-sort Pointer)");
		ret.add(Z3Utils.getClassesDefineSortString());
		ret.add("(declare-fun classOf (Object) CLASSES)");
		ret.add("(declare-fun isClass (Object CLASSES) Bool)");
		List<String> cmdsForSubTypes=Z3Utils.getSMT2CmdsForSubClassRelatiions();
		for (String cmd:cmdsForSubTypes){
			ret.add(cmd);
		}
		ret.add("(declare-const null Object)");
		
		// The mask is computed but not consulted. The three set theories below are emitted
		// unconditionally.
		int setTypsUsed=getSetTypesInAssertions();
		//all set sorts and operations are always declared
			for (String s:IntSetDecAndOperations){
				ret.add(s);
			}
			for (String s:ObjSetDecAndOperations){
				ret.add(s);
			}
			for (String s:PointerSetDecAndOperations){
				ret.add(s);
			}
		
		// Bit 1 selects IntList, 2 ObjectList and 4 PointerList, matching the masks from
		// getListTypesInAssertions.
		int lstUsed=getListTypesInAssertions();
		if ((lstUsed&1)!=0){
			for (String s:this.IntListDecAndOperations){
				ret.add(s);
			}
		}
		if ((lstUsed&2)!=0){
			for (String s:this.ObjListDecAndOperations){
				ret.add(s);
			}
		}
		if ((lstUsed&4)!=0){
			for (String s:this.PointerListDecAndOperations){
				ret.add(s);
			}
		}
		
		// Must run before the declaration builders below because it adds premises to PAsserts.
		List<String> CmdsForUsedClassesAndFunSyms=genCmdStrsForUsedTypesFuncsConstraints();
		if(CmdsForUsedClassesAndFunSyms!=null){
			for (String s:CmdsForUsedClassesAndFunSyms){
				ret.add(s);
			}
		}
		
		List<String> atNames=getDecConstCmdsForATExprNodesInAssertions();
		ret.addAll(atNames);
		
		// Builds an enumerated FIELDS sort from the field-address names, plus a fldAddress
		// function with an injectivity axiom: a different object or a different field always gives
		// a different Pointer.
		Set<String> fldAddrFuncs=getReferredFldAddrs();
		if (fldAddrFuncs!=null&&fldAddrFuncs.size()>0){
			String fldSortDec="(declare-datatypes () ((FIELDS ";
			for (String st:fldAddrFuncs){
				fldSortDec+=(" "+st);
			}
			fldSortDec+=(")))");
			ret.add(fldSortDec);
			String fldAddrFuncDec="(declare-fun fldAddress (Object FIELDS) Pointer)";
			String fldAddrProperty="(assert (forall ((o1 Object) (o2 Object) (fld1 FIELDS) (fld2 FIELDS))"+
										"(=> (or (not (= o1 o2)) (not (= fld1 fld2))) "+
											"(not (= (fldAddress o1 fld1) (fldAddress o2 fld2))))))";
			ret.add(fldAddrFuncDec);
			ret.add(fldAddrProperty);
		}
		List<String> varDecStrs=generateSMTVarDec();
		if (varDecStrs!=null){
			for (String vardec:varDecStrs){
				ret.add(vardec);
			}
		}
		List<String> hoFuncAppConsts=genConstDecAndPropForHOFuncApps();
		if(hoFuncAppConsts!=null){
			ret.addAll(hoFuncAppConsts);
		}
		List<String> lambdaDecStrs=treateLambdaExprNodesInAssertions();
		if (lambdaDecStrs!=null){
			ret.addAll(lambdaDecStrs);
		}
		
		List<String> aValueExprDecStrs=treateAValueExprNodesInAssertsions();
		if (aValueExprDecStrs!=null){
			ret.addAll(aValueExprDecStrs);
		}
		
		List<String> refDecStrs=treateRefExprNodesInAssertions();
		if (refDecStrs!=null){
			ret.addAll(refDecStrs);
		}
		
		// Each premise is asserted only under its own Boolean name, so it holds only when that
		// name is passed to check-sat and can then appear in the unsat core.
		for(Z3Assertion a:PAsserts){
			ExprNode paExpr=a.getExprWithType();
			if (paExpr!=null){
				// The leading ';' makes this an SMT comment that carries the source text into the
				// script without affecting the solver.
				ret.add(";"+paExpr.getText2());
			}
			String nameDec="(declare-const "+a.getPredictName()+" Bool)";
			ret.add(nameDec);
			String aStr="(assert (=> "+a.getPredictName()+" "+a.getSMTString()+"))";
			ret.add(aStr);
		}
		
		List<String> conclStrs=new ArrayList<>();
		for(Z3Assertion a:QAsserts){
			ExprNode paExpr=a.getExprWithType();
			if (paExpr!=null){
				conclStrs.add(";"+paExpr.getText2());
			}
			String nameStr="(declare-const "+a.getPredictName()+" Bool)";
			conclStrs.add(nameStr);
			// The goal is asserted negated. If premises plus not-Q is unsat, Q follows from the
			// premises.
			String aStr="(assert (=> "+a.getPredictName()+" (not "+a.getSMTString()+")))";
			conclStrs.add(aStr);
		}
		
		for (String qs:conclStrs){
			ret.add(qs);
		}
		return ret;
	}
	
	
	
	/**
	 * Concatenates the commands Z3Utils builds for AValue nodes in premises first, then goals.
	 */
	private List<String> treateAValueExprNodesInAssertsions(){
		List<String> ret=new ArrayList<>();
		for (Z3Assertion ap:PAsserts){
			List<String> apRet=Z3Utils.treateAValueExprNodesInAssertsions(ap.getExprWithType());
			if (apRet!=null){
				ret.addAll(apRet);
			}
		}
		for (Z3Assertion aq:this.QAsserts){
			List<String> aqRet=Z3Utils.treateAValueExprNodesInAssertsions(aq.getExprWithType());
			if (aqRet!=null){
				ret.addAll(aqRet);
			}
		}
		return ret;
	}

	
	/**
	 * Checks only the first goal. With premise names A and B and goal name G, this gives
	 * (check-sat  A B G). The extra space is harmless.
	 */
	public List<String> getSMT2StringForQ0(){
		List<String> ret=new ArrayList<>();
		String check="(check-sat ";
		for (Z3Assertion as:PAsserts){
			check+=" "+as.getPredictName();
		}
		Z3Assertion q=QAsserts.get(0);
		String checkq=check+" "+q.getPredictName()+")";
		ret.add(checkq);
		return ret;
		
	}
	
	/**
	 * One check per goal, each with all premise names plus that goal's name. push and pop keep
	 * each check in its own scope, and the result order matches the QAsserts order that
	 * solveMultiQ relies on.
	 */
	public List<String> getSMT2StringForQs(){
		List<String> ret=new ArrayList<>();
		String check="(check-sat ";
		for (Z3Assertion a:this.PAsserts){
			check+=" "+a.getPredictName();
		}

		for (Z3Assertion q:this.QAsserts){
			ret.add("(push)");
			String checkq=check+" "+q.getPredictName()+")";
			ret.add(checkq);
			ret.add("(pop)");
		}
		return ret;
	}
	
	/**
	 * Log of commands sent and solver replies collected during a run.
	 */
	List<String> solveReport=new ArrayList<>();
	
	/**
	 * The script sent to the solver in the latest run.
	 */
	List<String> reportMSG=new ArrayList<>();
	

	/**
	 * Sends the full script with one check per goal and returns how many goals came back unsat.
	 * Each proved goal is marked on its Formula and linked to the premises in its unsat core.
	 */
	public int solveMultiQ(){
		int provedCnt=0;
		this.reportMSG.clear();
		int ret=-1;	
		Runtime run=Runtime.getRuntime();
		this.solveReport.clear();
		try{
			// The timeout option asks Z3 to stop each check after 3000 ms.
			Process process=run.exec(Z3Loc+" /smt2 /in /t:3000");
			
			InputStreamReader in2=new InputStreamReader(process.getErrorStream());
			InputStreamReader in=new InputStreamReader(process.getInputStream());
			BufferedReader inBr=new BufferedReader(in);
			BufferedReader inBr2=new BufferedReader(in2);		
			OutputStream o=process.getOutputStream();
			reportMSG=this.getSmt2();
			List<String> checkCmds=this.getSMT2StringForQs();
			for(String cmd:checkCmds){
				this.reportMSG.add(cmd);
			}
			int qNumber=0;
			for (String s:reportMSG){
				o.write((s+"\r\n").getBytes());
				o.flush();
				this.solveReport.add(s);
				// For ordinary commands, waits briefly and then drains whatever output is ready
				// from either stream into the report.
				if(!s.startsWith("(check-sat")){
					Thread.sleep(10);
					while((inBr.ready())||(inBr2.ready())){
						String lineStr="";
						if(inBr.ready()){
							lineStr=inBr.readLine();
						}else{
							lineStr=inBr2.readLine();
						}
						if(lineStr.startsWith("(error")){
							this.solveReport.add(lineStr);
							continue;
						}else if(lineStr.startsWith("(WAR")){
							this.solveReport.add(lineStr);
							continue;
						}else{
							this.solveReport.add(lineStr);
						}
						Thread.sleep(10);
					}
					continue;
				}else{
					// Polls every 50 ms for up to 3500 ms, a little longer than the solver
					// timeout. ret becomes 1 for unsat and 2 for any other answer, and warnings
					// are skipped.
					ret=-1;
					int i=3500;
					while (i>0&&ret<0){
						Thread.sleep(50);
						i-=50;
						while((inBr.ready())||(inBr2.ready())){
							String lineStr="";
							if (inBr.ready()){
								lineStr=inBr.readLine();
							}else{
								lineStr=inBr2.readLine();
							}
							if (lineStr.equals("unsat")){
								ret=1;
								this.solveReport.add("unsat");
								break;
							}
							if (lineStr.equals("sat")){
								ret=2;
								this.solveReport.add("sat");
								break;
							}
							if (lineStr.equals("unknown")){
								ret=2;
								this.solveReport.add("unknown");
								break;
							}
							if (lineStr.startsWith("(error")){
								ret=2;
								this.solveReport.add(lineStr);
								break;
							}else if(lineStr.startsWith("(WAR")){
								this.solveReport.add(lineStr);
								continue;
							}else{
								ret=2;
								this.solveReport.add(lineStr);
							}
						}
					}
					// Only unsat yields a core. The reply looks like (A B) and is stripped of its
					// outer parentheses and split on spaces.
					if (ret==1){
						o.write(("(get-unsat-core)\r\n").getBytes());
						o.flush();
						this.solveReport.add("(get-unsat-core)");
						Thread.sleep(100);
						String lineStr;
						if ((lineStr=inBr.readLine())!=null){
							this.solveReport.add(lineStr);
							String pres=lineStr.substring(1);
							pres=pres.substring(0,pres.length()-1);
							String[] preNames=pres.split(" ");
							// qNumber counts the check-sat commands seen so far, so it indexes the
							// goal whose check just ran.
							Formula q=QAsserts.get(qNumber).getFormula();
							q.setStatus(true);
							provedCnt++;
							q.setProvedbyType(2);
							for (String p:preNames){
								// Core entries not of the form z3Predicts<number> are skipped,
								// including the goal's own name if it differs. For example,
								// z3Predicts12 gives formula id 12.
								if (p.length()<10||!p.startsWith("z3Predicts")){
									continue;
								}
								String id=p.substring("z3Predicts".length());
								int preID=Integer.parseInt(id);
								Formula pre=FormulaUtils.findFormulaByFormId(preID);
								FormulaUtils.addFormulaProvedBy(q, pre);
							}
						}
					}
					// Advances for every check-sat, whatever the answer, to keep goals aligned
					// with their checks.
					qNumber++;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return provedCnt;
	}
	/**
	 * Filled only by solve. It maps the proved goal id to true, and getPremises returns null for
	 * ids it lacks.
	 */
	Map<Integer,Boolean> checkResult;
	/**
	 * Maps the proved goal id to the objects behind the premises in its unsat core.
	 */
	Map<Integer,List<Object>> premises;
	/**
	 * Reads results from the latest solve call, which creates both maps, so solve must run first.
	 */
	public List<Object> getPremises(int formId){
		if(!this.checkResult.containsKey(formId)){
			return null;
		}
		if (!this.premises.containsKey(formId)){
			return null;
		}
		return this.premises.get(formId);
	}
	
	/**
	 * Checks only the first goal and returns true when the solver answers unsat. On unsat it
	 * requests the core and records the goal id with its premise objects for getPremises.
	 */
	public boolean solve(){
		this.checkResult=new HashMap<>();
		this.premises=new HashMap<>();
		
		if (!Z3Utils.checkExistenceOfZ3Solver()){
			System.err.println("The Z3 solver does not exists, or the z3 file path is incorrect.");
			return false;
		}
		
		this.reportMSG.clear();
		boolean ret=false;	
		Runtime run=Runtime.getRuntime();
		this.solveReport.clear();
		// getSmt2 runs before the check command is built, so premises it adds are named in the
		// check-sat.
		List<String> smts=this.getSmt2();
		List<String> checkCmds=this.getSMT2StringForQ0();
		for (String cmd:checkCmds){
			smts.add(cmd);
		}
		for (String s:smts){
			System.out.println(s);
		}
		try{
			System.out.println("\n\n\nNow invoke the SMT Solver Z3 at:");
			System.out.println(Z3Loc);
			Process process=run.exec(Z3Loc+" -smt2 -in -t:3000");
			InputStreamReader in2=new InputStreamReader(process.getErrorStream());
			InputStreamReader in=new InputStreamReader(process.getInputStream());
			BufferedReader inBr=new BufferedReader(in);
			BufferedReader inBr2=new BufferedReader(in2);		
			OutputStream o=process.getOutputStream();
			reportMSG=smts;
			for (String s:reportMSG){
				o.write((s+"\r\n").getBytes());
				o.flush();
				System.out.println(s);
				// After a check-sat, reads error-stream lines first, then waits up to 35 steps of
				// 100 ms for standard output. The general drain below then reads the verdict.
				if(s.startsWith("(check-sat")){
					Thread.sleep(10);
					while((inBr2.ready())){
						String lineStr=inBr2.readLine();
						Thread.sleep(10);
						if(lineStr.equals("unsat")){
							ret=true;
							this.solveReport.add("unsat");
							break;
						}
						if(lineStr.equals("sat")){
							ret=false;
							this.solveReport.add("sat");
							break;
						}
						if(lineStr.equals("unknown")){
							ret=false;
							this.solveReport.add("unknown");
							break;
						}
						if (lineStr.startsWith("(error")){
							ret=false;
							this.solveReport.add(lineStr);
							continue;
						}else if(lineStr.startsWith("(WAR")){
							this.solveReport.add(lineStr);
							continue;
						}else{
							ret=false;
							this.solveReport.add(lineStr);
						}
					}
					int i=35;
					while ((!inBr.ready())&&(i>0)){
						i--;
						Thread.sleep(100);
					}
				}
				Thread.sleep(10);
				while((inBr.ready())||(inBr2.ready())){
					String lineStr="";
					if (inBr.ready()){
						lineStr=inBr.readLine();
						System.out.println(lineStr);
					}else{
						lineStr=inBr2.readLine();
						System.err.println(lineStr);
					}
					Thread.sleep(10);
					// Whichever line is read last decides ret. Only unsat makes it true, while
					// sat, unknown, errors and other text make it false.
					if(lineStr.equals("unsat")){
						ret=true;
						this.solveReport.add("unsat");
						break;
					}
					if(lineStr.equals("sat")){
						ret=false;
						this.solveReport.add("sat");
						break;
					}
					if(lineStr.equals("unknown")){
						ret=false;
						this.solveReport.add("unknown");
						break;
					}
					if (lineStr.startsWith("(error")){
						ret=false;
						this.solveReport.add(lineStr);
						continue;
					}else if(lineStr.startsWith("(WAR")){
						this.solveReport.add(lineStr);
						continue;
					}else{
						ret=false;
						this.solveReport.add(lineStr);
					}
				}
			}
			boolean isBreak=false;
			if (ret){
				synchronized(in){
					// The core request is sent without a newline. Closing the input lets the
					// solver finish before the reply is read.
					o.write("(get-unsat-core)".getBytes());
					o.write(26);//add 26, which is Ctrl-Z to make the input stream end.
					o.close();
				}
				synchronized(in){
					String lineStr;
					if ((lineStr=inBr.readLine())!=null){
						System.out.println(lineStr);
						String pres=lineStr.substring(1,lineStr.length()-1);
						System.out.println(pres);
						String[] coreNames=pres.split(" ");
						// If several goal names were in the core, the last match wins. If none
						// matched, qid stays -1 and nothing is recorded.
						int qid=-1; //id for the current Q
						for (String qName:coreNames){
							for (Z3Assertion as:this.QAsserts){
								if(as.getPredictName().equals(qName)){
									qid=as.getID();
								}
							}
						}
						List<Object> conditions=new ArrayList<>();
						// Collects the underlying object of every premise whose guard name is in
						// the core, in core order.
						for (String preName:coreNames){
							for (Z3Assertion as:PAsserts){
								if (as.getPredictName().equals(preName)){
									Object obj=as.getObject();
									conditions.add(obj);
								}
							}
						}
						if (qid>=0){
							this.checkResult.put(qid, true);
							this.premises.put(qid, conditions);
						}else{
							System.err.println("We have proved a formula not exists!");
						}
					}
				}
			}else{
				o.write(26);//add 26, which is Ctrl-Z to make the input stream end.
				o.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	
	
	/**
	 * Resets the higher-order application state in Z3Utils first, then collects declarations and
	 * properties from goals before premises into one list.
	 */
	public List<String> genConstDecAndPropForHOFuncApps(){
		Z3Utils.initConstsInfoForHOFuncApps();
		List<String> decsAndAsserts=new ArrayList<>();
		for (Z3Assertion a:QAsserts){
			Z3Utils.genConstDecForHOFuncApps(a.getExprWithType(), decsAndAsserts);
		}
		for (Z3Assertion a:PAsserts){
			Z3Utils.genConstDecForHOFuncApps(a.getExprWithType(), decsAndAsserts);
		}
		return decsAndAsserts;
	}
	
}
