/*
 * Keeps the project's function symbols (on interface models) and functions (on class models), all
 * held in the shared maps Demo.projectExt.interfaceModels and Demo.projectExt.classModels, so
 * every insert, delete or modify here is seen at once by every lookup. New entries get ids either
 * from a gap scan over a sorted list, for library types and global property names, or from
 * project-wide counters on Demo. An entry counts as a duplicate when name, symbol type, return
 * type and parameter types all match. Modification is done as delete, then reinsert under the old
 * id. Strings are parsed into symbols or functions with SimpleParser, and refreshStatus
 * type-checks a function's definition and, for attribute functions, resolves its proof
 * dependencies.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.GrExprNode;
import edu.melnevan.cs.antlr.QuanExprNode;
import edu.melnevan.cs.antlr.SimpleLexer;
import edu.melnevan.cs.antlr.SimpleParser;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Every helper is static except MemScopeOfFunctionSymbols, which needs an instance to be called.
 */
public class FunctionUtils {

	/**
	 * Generate a Functional symbol id.
	 */
	public static synchronized int generateFuncSymbolId(String interfaceId,
			List<FuncSymbol> funcSymbols) {
		// Both id generators are static synchronized, so they share the lock on the FunctionUtils
		// class and never run at the same time as each other.
		if (LibUtility.isLibraryType(interfaceId)
				|| GlobalPropertyUtils.isGPName(interfaceId)) {

			// sorting
			Collections.sort(funcSymbols);
			int id = 1;
			int pos = 0;
			// The result is the first missing id in the run starting at 1. For example, ids 1,2,4
			// give id 2 after index 0 and 3 after index 1, then 4 does not equal 3, so 3 is
			// returned. Ids 2,3 return 1 at once, and an empty list returns 1.
			while (pos < funcSymbols.size()) {
				if (id == funcSymbols.get(pos).getId()) {
					id++;
				} else {
					break;
				}
				pos++;
			}
			return id;

		}
		// Pre-increment: the counter is raised first and the new value returned, so ids from this
		// branch are unique across all such interfaces, not per interface.
		return ++Demo.FuncSymbolCount;
	}

	/** Generate the function Id */
	@SuppressWarnings("unchecked")
	private static synchronized int generateFunctionId(String classId,
			List<Function> functions) {

		if (LibUtility.isLibraryType(classId)
				|| GlobalPropertyUtils.isGPName(classId)) {
			// sorting
			Collections.sort(functions);
			// This is the same gap scan as for function symbols. For example, functions with ids
			// 1,3 get id 2.
			int id = 1;
			int pos = 0;
			while (pos < functions.size()) {
				if (id == functions.get(pos).getId()) {
					id++;
				} else {
					break;
				}
				pos++;
			}
			return id;
		}
		// This counter is separate from Demo.FuncSymbolCount, so a function and a function symbol
		// may share a numeric id.
		return ++Demo.FunctionCount;

	}

	public static Function cloneFunctionFromSymbol(FuncSymbol f) {
		// No id is passed on, so the result must still go through insertFunction or be given an id
		// before id lookups can find it.
		Function nf = new Function(f.getSymbolType(), f.getReturnType(),
				f.getArity(), f.getFuncName(), f.getParameterTypes(),
				f.getParameterNames(), f.getClassOrInterfaceId(), "");
		return nf;
	}

	/**
	 * Insert a Functional symbol into an interface model.
	 * 
	 * @param interfaceId
	 * @param fs
	 * @return the id of the function symbol
	 */
	@SuppressWarnings("unchecked")
	public static int insertFuncSymbol(String interfaceId, FuncSymbol fs) {
		// The result is the new or preset id, or -2 when FuncSymbolExist finds a symbol with the
		// same signature; in that case fs is not added, but it still gets this owner id and the
		// model is still stored.
		int fsid = -1;
		InterfaceModel ifmodel = Demo.projectExt.interfaceModels
				.get(interfaceId);
		// A missing model is created here and registered under interfaceId by the put below, so
		// inserting under an unknown id creates that interface entry.
		if (ifmodel == null)
			ifmodel = new InterfaceModel();
		List<FuncSymbol> funcSymbols = (List<FuncSymbol>) ifmodel
				.getFunctionSymbols();
		fsid = FuncSymbolExist(fs, funcSymbols);
		if (fsid == -1) {
			// An id of -1 means the symbol has no id yet. A preset id is kept as is, which lets
			// modifyFuncSymbol reinsert under the old id.
			if (fs.getId() == -1) {
				fsid = generateFuncSymbolId(interfaceId, funcSymbols);
				fs.setId(fsid);
			} else {
				fsid = fs.getId();
			}
			funcSymbols.add(fs);
		}
		ifmodel.setFunctionSymbols(funcSymbols);
		fs.setClassOrInterfaceId(interfaceId);
		// The put keeps the map pointing at this model, which matters when the model was created
		// above.
		Demo.projectExt.interfaceModels.put(interfaceId, ifmodel);
		return fsid;

	}

	/**
	 * This searches only the interface's own symbols, not its inherited ones. It returns null when
	 * the model, the list or a matching id is missing.
	 */
	@SuppressWarnings("unchecked")
	public static FuncSymbol findFuncSymbolById(String interfaceId, int funcId) {
		InterfaceModel ifmodel = Demo.projectExt.interfaceModels
				.get(interfaceId);
		if (ifmodel == null) {
			return null;
		}
		List<FuncSymbol> funcSymbols = (List<FuncSymbol>) ifmodel
				.getFunctionSymbols();
		if (funcSymbols == null)
			return null;
		for (FuncSymbol fs : funcSymbols) {
			if (fs.getId() == funcId) {
				return fs;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static void transferFunctionSymbol(String interfaceId, FuncSymbol fs) {
		// Copies fs into each direct implementer listed by Demo.project.findImplementations,
		// recursing through implementing interfaces. Ids found in neither map are skipped, and no
		// signature check is made, so transferring the same symbol twice adds two copies.
		ArrayList<String> impids = (ArrayList<String>) Demo.project
				.findImplementations(interfaceId);

		if (impids == null)
			return;
		for (String impid : impids) {
			if (Demo.projectExt.interfaceModels.containsKey(impid)) {
				// The copy carries the tag "FuncSymbol" plus the source id. Because the recursion
				// below passes the copy, deeper implementers are tagged with the copy's id. For
				// example, symbol 5 on interface A copied to B with new id 7 reaches class C under
				// B tagged "FuncSymbol7".
				FuncSymbol nfs = new FuncSymbol(fs.getSymbolType(),
						fs.getReturnType(), fs.getArity(), fs.getFuncName(),
						fs.getParameterTypes(), fs.getParameterNames(),
						"FuncSymbol" + fs.getId());
				InterfaceModel ifmodel = Demo.projectExt.interfaceModels
						.get(impid);
				int nfsid = generateFuncSymbolId(interfaceId,
						(List<FuncSymbol>) ifmodel.getFunctionSymbols());
				nfs.setId(nfsid);
				if (ifmodel == null)
					ifmodel = new InterfaceModel();
				List inheritedFuncSymbols = ifmodel
						.getInheritFunctionSymbols();
				// Interface copies go to the inherited list, not the own list, so
				// findFuncSymbolById and modifyFuncSymbol do not see them, while getFuncSymbols
				// and deleteFuncSymbol do.
				inheritedFuncSymbols.add(nfs);
				Demo.projectExt.interfaceModels.put(impid, ifmodel);
				transferFunctionSymbol(impid, nfs);
			} else if (Demo.projectExt.classModels.containsKey(impid)) {
				Function nfs = new Function(fs.getSymbolType(),
						fs.getReturnType(), fs.getArity(), fs.getFuncName(),
						fs.getParameterTypes(), fs.getParameterNames(), impid,
						"FuncSymbol" + fs.getId());
				// Only the signature is carried over, so the class's copy starts unimplemented and
				// records its source tag; insertFunction is not used here, so nothing resets these
				// flags.
				nfs.setImplemented(false);// set implemented info.
				nfs.setInheritFrom("FuncSymbol" + fs.getId());// Update
				// inheritance
				// info.

				ClassModel cmodel = Demo.projectExt.classModels.get(impid);
				if (cmodel == null)
					cmodel = new ClassModel();
				List<Function> functions = (List<Function>) cmodel
						.getFunctions();
				// The class's id comes from its own id and its own function list, unlike the
				// interface branch above.
				int nfsid = generateFunctionId(impid, functions);
				nfs.setId(nfsid);
				functions.add(nfs);
				Demo.projectExt.classModels.put(impid, cmodel);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static Function findFunctionByName(String classId, String fName) {
		// This returns the first function in list order whose name matches, so with same-named
		// overloads the earliest inserted wins, and class copies made by transferFunctionSymbol
		// are included.
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if (cmodel == null) {
			return null;
		}
		List<Function> functions = cmodel.getFunctions();
		if (functions == null)
			return null;
		for (Function fs : functions) {
			if (fs.getFuncName().equals(fName)) {
				return fs;
			}
		}
		return null;
	}

	
	/**
     * "access is a sub set of  mem"
     * */
    public ExprNode MemScopeOfFunctionSymbols(String funName, String clsIntId) {
        // Class models are checked before interface models, so an id present in both uses the
        // class branch only. It returns null when nothing matches.
        if (Demo.projectExt.classModels.containsKey(clsIntId)) {
            ClassModel cm = Demo.projectExt.classModels.get(clsIntId);
            List<Function> funcs = cm.getFunctions();
            if (funcs == null) {
                System.out.println("No function definitons found");
                return null;
            }
            Function fun = null;
            for (Function f : funcs) {
                if (f.getFuncName().equals(funName)) {
                    fun = f;
                    break;
                }
            }
            if (fun == null)
                return null;
            // For an attribute symbol, the memory scope is the call this.privateMem() built by the
            // factory, whatever the symbol's definition.
            if (fun.getSymbolType().equals("attrib")) {
                return ExprNodeFactory.createMemberFunctionCall(
                        "privateMem", ExprNodeFactory.createID("this", null),
                        null); 
            }

            // A class function with a definition takes its scope from that definition, and the
            // constraint search below is then never reached.
            ExprNode funcDefExpr = fun.getDefExprNode();
            if (funcDefExpr != null) {
                Set<ExprNode> mscp = funcDefExpr.getMemScopeExpr();
                ExprNode result = null;
                // The set members are folded into one sum in iteration order: for {a, b, c} the
                // result goes a, then b + a, then c + (b + a).
                for (ExprNode e : mscp) {
                	if(result == null)result = e;
                	else 
                		result = ExprNodeFactory.create("+",e,result);
                }
                // An empty scope set yields the constant "vset" rather than null, so the caller
                // can tell a defined function with no scope from one not found.
                if(result==null)result = ExprNodeFactory.createConst("vset");
                return result;

            } 
            
            List<Constraint> cnstrs = cm.getConstraints();
            if (cnstrs == null) {
                System.out.println("No constraints founded");
                return null;
            }
            ExprNode csExpr;
            ExprNode coreExpr;
            // This looks for a constraint of the form forall ids: call <= E, where the call is the
            // memory-scope call of funName. The first match wins, and constraints without an
            // expression are skipped.
            for (Constraint cs : cnstrs) {
                csExpr = cs.getExprNode();
                if (csExpr == null) {
                    continue;
                }
                coreExpr = csExpr;
                List<String> idLst = new ArrayList<String>();
                // Only forall quantifiers are unwrapped. Operand 1 is the quantified body, and any
                // other constraint shape falls through to the next constraint.
                if (coreExpr instanceof QuanExprNode
                        && coreExpr.getOperator().equals("forall")) {
                    idLst = ((QuanExprNode) coreExpr).getSymTab().getIdList();
                    coreExpr = coreExpr.getOpndNoCopy(1).copy();
                    if (coreExpr instanceof GrExprNode
                            && coreExpr.getOperator().equals("<=")) {
                        // Check if the left opnd matches funName

                        // Construct the left opnd expr
                        ExprNode objExpr = null;
                        List<ExprNode> args;
                        // The first bound id becomes the receiver and the rest become arguments.
                        // Ids [o, p, q] give receiver o with arguments [p, q], and no ids give a
                        // null receiver and null arguments.
                        if (idLst.size() != 0) {
                            args = new ArrayList<ExprNode>();
                            for (String id : idLst) {
                                if (objExpr == null) {
                                    objExpr = ExprNodeFactory
                                            .createID(id, null);
                                } else {
                                    args.add(ExprNodeFactory.createID(id, null));
                                }
                            }
                        } else {
                            args = null;
                        }
                        ExprNode left = ExprNodeFactory
                                .createMemoryScopeMemberFunctionCall(funName,
                                        objExpr, args);
                        // Check
                        if (!left.equals(coreExpr.getOpndNoCopy(0))) {
                            continue;
                        }

                        // The right-hand side E is returned with the first bound id replaced by
                        // this. With ids [o, p], o becomes this and p is left as it is.
                        return SubstitutionUtils.substituteOneVariable(coreExpr
                                .getOpndNoCopy(1).copy(), idLst.get(0),
                                ExprNodeFactory.createID("this", null));

                    }
                }
            }
            // End of return of a constraint expression

        } else if (Demo.projectExt.interfaceModels.containsKey(clsIntId)) {
            // The interface branch repeats the class branch over ConstraintTemplates but has no
            // definition step, since function symbols carry no definition here.
            InterfaceModel im = Demo.projectExt.interfaceModels.get(clsIntId);
            List<FuncSymbol> funcs = im.getFunctionSymbols();
            if (funcs == null) {
                System.out.println("No function definitons found");
                return null;
            }
            FuncSymbol fun = null;
            for (FuncSymbol f : funcs) {
                if (f.getFuncName().equals(funName)) {
                    fun = f;
                    break;
                }
            }

            if (fun == null)
                return null;
            if (fun.getSymbolType().equals("attrib")) {
                return ExprNodeFactory.createMemberFunctionCall(
                        "privateMem",
                        ExprNodeFactory
                                .createID("this", null), null);
            }

            List<ConstraintTemplate> cnstrs = im.getConstraints();
            if (cnstrs == null) {
                System.out.println("No constraints founded");
                return null;
            }

            ExprNode csExpr;
            ExprNode coreExpr;
            for (ConstraintTemplate cs : cnstrs) {
                csExpr = cs.getExprNode();
                if (csExpr == null) {
                    continue;
                }
                coreExpr = csExpr;
                List<String> idLst = new ArrayList<String>();
                if (coreExpr instanceof QuanExprNode
                        && coreExpr.getOperator().equals("forall")) {
                    idLst = ((QuanExprNode) coreExpr).getSymTab().getIdList();
                    coreExpr = coreExpr.getOpndNoCopy(1).copy();
                    if (coreExpr instanceof GrExprNode
                            && coreExpr.getOperator().equals("<=")) {

                        // Construct the left opnd expr
                        ExprNode objExpr = null;
                        List<ExprNode> args;
                        if (idLst.size() != 0) {
                            args = new ArrayList<ExprNode>();
                            for (String id : idLst) {
                                if (objExpr == null) {
                                    objExpr = ExprNodeFactory
                                            .createID(id, null);
                                } else {
                                    args.add(ExprNodeFactory.createID(id, null));
                                }
                            }
                        } else {
                            args = null;
                        }
                        ExprNode left = ExprNodeFactory
                                .createMemoryScopeMemberFunctionCall(funName,
                                        objExpr, args);
                        // Check
                        if (!left.equals(coreExpr.getOpndNoCopy(0))) {
                            continue;
                        }

                        return SubstitutionUtils.substituteOneVariable(coreExpr
                                .getOpndNoCopy(1).copy(), idLst.get(0),
                                ExprNodeFactory.createID("this", null));

                    }
                }
            }
            // End of return of a constraint expression
        }
        // This is reached when no constraint matched or the id is in neither map.
        return null;
    }

	/**
	 * Parses a function symbol declaration from a string.
	 * 
	 * @param fStr
	 * @return the function symbol, or null on errors
	 */
	public static FuncSymbol getFuncSymbolFromStr(String fStr) {
		// A null string gives null without touching the parser.
		if (fStr == null)
			return null;
		// The grammar rule expects a terminating ";", so one is appended and the caller passes the
		// bare declaration.
		String fString = fStr + ";";
		FuncSymbol funsym = null;
		// lexer
		SimpleLexer lexer = new SimpleLexer(
				InputUtils.String2InputStream(fString));

		SimpleParser parser = new SimpleParser(lexer);
		// The parser builds tree nodes of this class.
		parser.setASTNodeClass("edu.melnevan.cs.antlr.MyAST");

		// These stay 0 if funSymDec throws, which fails the token check below, so a parse
		// exception always ends in null.
		int nextToken = 0, nextnextToken = 0;
		// parsing

		try {
			funsym = parser.funSymDec();
			// After the rule, LA(0) and LA(1) are the token codes at the lookahead positions just
			// past the declaration, and they are used to detect trailing text.
			nextToken = parser.LA(0);
			nextnextToken = parser.LA(1);
		} catch (Exception e) {
			// TODO: should log this error.
			e.printStackTrace();
			// A dialog is shown only when the parser recorded no message of its own.
			if (parser.getErmsg() == null || parser.getErmsg().size() == 0)
				JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());

		}

		// check that if the string is ended with ";"
		if (nextToken == 47
				&& nextnextToken == 1) {
			// OK Nothing to do. Go ahead
		} else {
			// Any other pair of token codes, including the zeros left by an exception, rejects the
			// string.
			System.err.println("Error:Extra charaters after the formula!");
			return null;
		}

		// error handling
		List<String> errMsg = parser.getErmsg();
		// Messages the parser recorded reject the result even when the whole input was consumed.
		if (errMsg != null && errMsg.size() > 0) {
			for (String m : errMsg) {
				System.err.println(m);
			}
			return null;
		}

		if (funsym == null) {
			System.err.println("Error:Unknown errors!");
			return null;
		} else
			return funsym;

	}

	/**
	 * This works like getFuncSymbolFromStr but uses the fundeflet rule, checks for a null result
	 * before the token check, and prints parser messages to standard output.
	 */
	public static Function getFunctionFromStr(String fStr) {
		if (fStr == null)
			return null;
		String fString = fStr + ";";
		Function fundef = null;
		// lexer
		SimpleLexer lexer = new SimpleLexer(
				InputUtils.String2InputStream(fString));

		SimpleParser parser = new SimpleParser(lexer);
		parser.setASTNodeClass("edu.melnevan.cs.antlr.MyAST");

		int nextToken = 0, nextnextToken = 0;
		// parsing

		try {
			fundef = parser.fundeflet();
			nextToken = parser.LA(0);
			nextnextToken = parser.LA(1);
		} catch (Exception e) {
			// TODO: MUST log this error.
			e.printStackTrace();
			if (parser.getErmsg() == null || parser.getErmsg().size() == 0)
				JOptionPane.showMessageDialog(null, "Error:" + e.getMessage());

		}

		if (fundef == null) {
			for (String s : parser.getErmsg())
				System.out.println(s);
			return null;
		}
		// check that if the string is ended with ";"
		if (nextToken == 47
				&& nextnextToken == 1) {
			// OK Nothing to do. Go ahead

		} else {
			System.err.println("Error:Extra charaters after the formula!");
			return null;
		}

		// The stored text is the caller's string without the appended ";".
		fundef.setFunctionStr(fStr);
		return fundef;
	}

	// Get function from function id.

	@SuppressWarnings("unchecked")
	public static Function findFunctionById(String classId, int funcId) {
		// This searches only the class's own function list, which also holds copies added by
		// transferFunctionSymbol.
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if (cmodel == null) {
			return null;
		}
		List<Function> functions = (List<Function>) cmodel.getFunctions();
		if (functions == null)
			return null;
		for (Function fs : functions) {
			if (fs.getId() == funcId) {
				return fs;
			}
		}
		return null;
	}

	public static int insertFunction(String classId, Function fs) {
		// The result is the new or preset id, or -2 when a function with the same signature
		// exists. Unlike insertFuncSymbol, on -2 it returns before setting fs's owner or storing
		// the model.
		int fsid = -1;
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if (cmodel == null)
			cmodel = new ClassModel();
		List<Function> functions = (List<Function>) cmodel.getFunctions();
		// A missing list is replaced by a new one, which setFunctions below attaches to the model.
		if (functions == null)
			functions = new ArrayList<Function>();
		fsid = FunctionExist(fs, functions);
		if (fsid == -2)// A function with the same signature already exists
			return fsid;
		if (fsid == -1) {// The function does not exist
			if (fs.getId() == -1) {
				// The id of this new function is not set yet.
				fsid = generateFunctionId(classId, functions);
				fs.setId(fsid);
			} else {
				// The id is already set.
				fsid = fs.getId();
			}

			functions.add(fs);
			// A function counts as implemented exactly when it has a definition expression.
			if (fs.getDefExprNode() == null) {
				fs.setImplemented(false);
			} else {
				fs.setImplemented(true);
			}
			// A function inserted directly is never marked as inherited, even if it was copied
			// from one that was.
			fs.setInheritFrom(null); // update inheritance info.
		}
		cmodel.setFunctions(functions);
		fs.setClassOrInterfaceId(classId);
		// The put registers a model that was created above for an unknown classId.
		Demo.projectExt.classModels.put(classId, cmodel);
		return fsid;
	}

	public static boolean equalSignature(Function efs, Function fs) {
		return false;
	}

	/*
	 * get the function symbol with the input function symbol name
	 */
	public static FuncSymbol getFuncSymbolByNameInClsOrIntf(String ifid,
			String fName) {
		// The result is the first name match in the order built by getFuncSymbols: own interface
		// symbols, then inherited ones, then class functions.
		List<FuncSymbol> funcs = getFuncSymbols(ifid);
		if (funcs == null)
			return null;
		for (FuncSymbol f : funcs) {
			if (f.getFuncName().equals(fName)) {
				return f;
			}
		}
		return null;

	}

	/*
	 * Get all function symbols of interface 'ifid', including interface model
	 * function symbols, inherited function symbols and class model function
	 * symbols
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<FuncSymbol> getFuncSymbols(String ifid) {
		// The result is always a new, non-null list, and it is empty when ifid is in neither map.
		ArrayList<FuncSymbol> funcSymbols = new ArrayList<FuncSymbol>();
		if (Demo.projectExt.interfaceModels.containsKey(ifid)) {
			InterfaceModel ifmodel = Demo.projectExt.interfaceModels.get(ifid);
			// Returning here when the map holds a null model skips the class check below.
			if (ifmodel == null)
				return funcSymbols;
			if (ifmodel.getFunctionSymbols() != null)
				funcSymbols.addAll(ifmodel.getFunctionSymbols());
			if (ifmodel.getInheritFunctionSymbols() != null)
				funcSymbols.addAll(ifmodel.getInheritFunctionSymbols());
		}

		// An id present in both maps gets the interface and class entries combined in one list.
		if (Demo.projectExt.classModels.containsKey(ifid)) {
			ClassModel cmodel = Demo.projectExt.classModels.get(ifid);
			if (cmodel == null)
				return funcSymbols;
			if (cmodel.getFunctions() != null) {
				funcSymbols.addAll(cmodel.getFunctions());
			}
		}
		return funcSymbols;
	}

	/*
	 * Test to see if every Interface and class has 'invariant' , 'privateMem'
	 * and 'privateClsMem' , if not, generate them.
	 */
	@SuppressWarnings("unchecked")
	public static void testAndGenerateMandatoryFuncSymbols() {
		// Interfaces named as global properties are skipped; classes are all processed. Missing
		// entries are added in the order privateClsMem, privateMem, invariant.
		for (String interfaceId : Demo.projectExt.interfaceModels.keySet()) {
			if (GlobalPropertyUtils.isGPName(interfaceId))
				continue;
			boolean containPm = false, containInv = false, containClsMem = false;
			for (FuncSymbol fs : Demo.projectExt.interfaceModels.get(
					interfaceId).getFunctionSymbols()) {
				if (fs.getFuncName().equals("privateMem"))
					containPm = true;
				if (fs.getFuncName().equals("invariant"))
					containInv = true;
				if (fs.getFuncName().equals("privateClsMem"))
					containClsMem = true;

			}

			// Inherited symbols count as well, so an interface that inherits one of the three
			// names gets no own copy.
			for (FuncSymbol fs : Demo.projectExt.interfaceModels.get(
					interfaceId).getInheritFunctionSymbols()) {
				if (fs.getFuncName().equals("privateMem"))
					containPm = true;
				if (fs.getFuncName().equals("invariant"))
					containInv = true;
				if (fs.getFuncName().equals("privateClsMem"))
					containClsMem = true;
			}
			// Inserts happen only after both scans end, so no list is changed while it is being
			// iterated.
			if (!containClsMem) {
				TypeForExprNode rettype = new TypeForExprNode();
				TypeForExprNode subType = new TypeForExprNode();
				// The subtype made with makePtr is passed to makeset to build the set return type
				// shared by privateClsMem and privateMem.
				subType.makePtr();
				rettype.makeset(subType);

				// The owner is null here, but insertFuncSymbol sets it to interfaceId and assigns
				// the id.
				FuncSymbol fs = new FuncSymbol(FuncSymbol.CLASS_SYMBOL,// Symbol
						// Type
						rettype, // return type
						0, // arity
						"privateClsMem", // function name
						new ArrayList(), // parameter types
						new ArrayList(), // parameter names
						null);
				insertFuncSymbol(interfaceId, fs);
			}
			if (!containPm) {
				TypeForExprNode rettype = new TypeForExprNode();
				TypeForExprNode subType = new TypeForExprNode();
				subType.makePtr();
				rettype.makeset(subType);

				FuncSymbol fs = new FuncSymbol(FuncSymbol.ATTRIB_SYMBOL,// Symbol
						// Type
						rettype, // return type
						0, // arity
						"privateMem", // function name
						new ArrayList(), // parameter types
						new ArrayList(), // parameter names
						null);
				insertFuncSymbol(interfaceId, fs);
			}
			if (!containInv) {
				TypeForExprNode rettype = new TypeForExprNode();
				rettype.makebool();

				FuncSymbol fs = new FuncSymbol(FuncSymbol.ATTRIB_SYMBOL,// Symbol
						// Type
						rettype, // return type
						0, // arity
						"invariant", // function name
						new ArrayList(), // parameter types
						new ArrayList(), // parameter names
						null);
				insertFuncSymbol(interfaceId, fs);
			}
		}
		// For classes only the own function list is scanned, since class models here have no
		// separate inherited list.
		for (String classId : Demo.projectExt.classModels.keySet()) {
			boolean containPm = false, containInv = false, containClsMem = false;
			for (Function fs : Demo.projectExt.classModels.get(classId)
					.getFunctions()) {
				if (fs.getFuncName().equals("privateMem"))
					containPm = true;
				if (fs.getFuncName().equals("invariant"))
					containInv = true;
				if (fs.getFuncName().equals("privateClsMem"))
					containClsMem = true;

			}
			if (!containClsMem) {
				TypeForExprNode rettype = new TypeForExprNode();
				TypeForExprNode subType = new TypeForExprNode();
				subType.makePtr();
				rettype.makeset(subType);

				Function fun = new Function(FuncSymbol.CLASS_SYMBOL, // Symbol
						// Type
						rettype, // return type
						0, // arity
						"privateClsMem", // function name
						new ArrayList(), // parameter types
						new ArrayList(), // parameter names
						classId, null);
				// With no definition, insertFunction marks each added mandatory function as
				// unimplemented.
				insertFunction(classId, fun);
			}
			if (!containPm) {
				TypeForExprNode rettype = new TypeForExprNode();
				TypeForExprNode subType = new TypeForExprNode();
				subType.makePtr();
				rettype.makeset(subType);

				Function fs = new Function(FuncSymbol.ATTRIB_SYMBOL,// Symbol
						// Type
						rettype, // return type
						0, // arity
						"privateMem", // function name
						new ArrayList(), // parameter types
						new ArrayList(), // parameter names
						classId, null);
				insertFunction(classId, fs);
			}
			if (!containInv) {
				TypeForExprNode rettype = new TypeForExprNode();
				rettype.makebool();
				Function fs = new Function(FuncSymbol.ATTRIB_SYMBOL,// Symbol
						// Type
						rettype, // return type
						0, // arity
						"invariant", // function name
						new ArrayList(), // parameter types
						new ArrayList(), // parameter names
						classId, null);
				insertFunction(classId, fs);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void transferFunctionSymbolToClass(String interfaceId,
			FuncSymbol fs) {
		// Unlike transferFunctionSymbol, this goes one level only: implementing interfaces are
		// skipped and there is no recursion.
		ArrayList<String> impids = (ArrayList<String>) Demo.project
				.findImplementations(interfaceId);
		if (impids == null)
			return;
		for (String impid : impids) {
			if (Demo.projectExt.interfaceModels.containsKey(impid))
				continue;
			else if (Demo.projectExt.classModels.containsKey(impid)) {
				Function nfs = new Function(fs.getSymbolType(),
						fs.getReturnType(), fs.getArity(), fs.getFuncName(),
						fs.getParameterTypes(), fs.getParameterNames(), impid,
						"FuncSymbol" + fs.getId());
				nfs.setImplemented(false);// set implemented info.
				nfs.setInheritFrom("FuncSymbol" + fs.getId());// Update
				// inheritance
				// info.

				ClassModel cmodel = Demo.projectExt.classModels.get(impid);
				if (cmodel == null)
					cmodel = new ClassModel();
				List<Function> functions = (List<Function>) cmodel
						.getFunctions();
				// The id comes from the class's own list, through the gap scan or the function
				// counter.
				int nfsid = generateFunctionId(impid, functions);
				nfs.setId(nfsid);
				functions.add(nfs);
				Demo.projectExt.classModels.put(impid, cmodel);
			}
		}
	}

	/**
	 * Delete a function symbol from the interface model, if it is 'privateMem'
	 * or 'invariant', deletion fails.
	 * 
	 * @param interfaceId
	 * @param funcId
	 */
	@SuppressWarnings("unchecked")
	public static boolean deleteFuncSymbol(String interfaceId, int funcId) {
		// This looks in the own symbols first, then in the inherited ones, and removes the first
		// symbol with funcId. It returns false when none is found or the name is privateMem or
		// invariant; privateClsMem is not protected.
		InterfaceModel ifmodel = Demo.projectExt.interfaceModels
				.get(interfaceId);
		// A model created for an unknown id is not put into the map, so nothing is stored for it.
		if (ifmodel == null)
			ifmodel = new InterfaceModel();
		List<FuncSymbol> funcs = ifmodel.getFunctionSymbols();
		FuncSymbol funcSymbol = null;
		for (FuncSymbol fs : funcs) {
			if (fs.getId() == funcId) {
				funcSymbol = fs;
				break;
			}
		}
		if (funcSymbol == null) {
			funcs = ifmodel.getInheritFunctionSymbols();
			for (FuncSymbol fs : funcs) {
				if (fs.getId() == funcId) {
					funcSymbol = fs;
					break;
				}
			}
		}
		if (funcSymbol == null)
			return false;
		else if (funcSymbol.getFuncName().equals("privateMem"))
			return false;
		else if (funcSymbol.getFuncName().equals("invariant"))
			return false;
		// After the searches, funcs refers to whichever list held the symbol, so removal hits the
		// own list or the inherited list as needed.
		funcs.remove(funcSymbol);
		return true;
	}

	public static boolean deleteFunction(String classId, int funcId) {

		// This removes the first function with funcId from the class's own list. Unlike
		// deleteFuncSymbol it does not protect mandatory names, and it returns false when no
		// function has that id.
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if (cmodel == null)
			cmodel = new ClassModel();
		List<Function> funcs = (List<Function>) cmodel.getFunctions();
		Function function = null;
		for (Function fs : funcs) {
			if (fs.getId() == funcId) {
				function = fs;
				break;
			}
		}
		if (function != null) {
			funcs.remove(function);
			return true;
		}
		return false;
	}

	/**
	 * Modify the function symbol in the interface.
	 * 
	 * @param interfaceId
	 * @param curFsId
	 *            The current function's id
	 * @param fs
	 *            The updated function symbol object.
	 * @return The new function's id.
	 */
	@SuppressWarnings("unchecked")
	public static int modifyFuncSymbol(String interfaceId, int curFsId,
			FuncSymbol fs) {
		// This replaces symbol curFsId with fs under the same id. It returns -1 when no own symbol
		// has curFsId, and otherwise insertFuncSymbol's result.
		InterfaceModel ifmodel = Demo.projectExt.interfaceModels
				.get(interfaceId);
		if (ifmodel == null)
			ifmodel = new InterfaceModel();
		List<FuncSymbol> funcSymbols = (List<FuncSymbol>) ifmodel
				.getFunctionSymbols();
		FuncSymbol tomodify = null;
		for (FuncSymbol efs : funcSymbols) {
			if (efs.getId() == curFsId) {
				tomodify = efs;
				break;
			}
		}
		if (tomodify != null) {
			// The old position is recorded so the original can be restored. On success the new
			// symbol is appended, so [A(3), B(8), C(9)] modified at 8 becomes [A, C, B'] with B'
			// keeping id 8.
			int pos = funcSymbols.indexOf(tomodify);
			deleteFuncSymbol(interfaceId, curFsId);
			fs.setId(curFsId);
			// Setting the id first makes insertFuncSymbol keep curFsId instead of generating a new
			// one.
			int newId = insertFuncSymbol(interfaceId, fs);
			// On -2, fs matched an existing signature, so the removed original goes back at its
			// old index, unless it is still in the list.
			if (newId == -2 && !funcSymbols.contains(tomodify))
				funcSymbols.add(pos, tomodify);
			return newId;
		}
		return -1;
	}

	/**
	 * A helper function of the insertFuncSymbol function.
	 * 
	 * @param fs
	 * @param funcSymbols
	 * @return -2 if a function symbol with the same signature exists, else -1
	 */
	public static int FuncSymbolExist(FuncSymbol fs, List<FuncSymbol> funcSymbols) {
		// A signature here means name, symbol type, return type and parameter types in order;
		// parameter names are ignored. The result is -2 on a match and -1 otherwise, never an id.
		int fsid = -1;
		if (funcSymbols == null)
			funcSymbols = new ArrayList<FuncSymbol>();
		outer: for (FuncSymbol efs : funcSymbols) {
			if (efs.getFuncName().equals(fs.getFuncName())) {
				String fsStype = fs.getSymbolType();
				String efsStype = efs.getSymbolType();
				if (!fsStype.equals(efsStype))
					continue;
				TypeForExprNode retType = fs.getReturnType();
				TypeForExprNode efsRetType = efs.getReturnType();
				if (!retType.equals(efsRetType))
					continue;
				List<TypeForExprNode> paraTypes = fs.getParameterTypes();
				List<TypeForExprNode> efsParaTypes = efs.getParameterTypes();
				if (paraTypes.size() != efsParaTypes.size())
					continue;
				for (int ind = 0; ind < paraTypes.size(); ind++) {
					if (!paraTypes.get(ind).equals(efsParaTypes.get(ind)))
						continue outer;
				}
				fsid = -2;
				break;

			}
		}
		return fsid;
	}

	/**
	 * This is the same signature test for class functions; definitions and parameter names do not
	 * count.
	 */
	private static int FunctionExist(Function fs, List<Function> functions) {
		int fsid = -1;
		if (functions == null)
			functions = new ArrayList<Function>();
		outer: for (Function efs : functions) {
			if (efs.getFuncName().equals(fs.getFuncName())) {
				String fsStype = fs.getSymbolType();
				String efsStype = efs.getSymbolType();
				if (!fsStype.equals(efsStype))
					continue;
				TypeForExprNode retType = fs.getReturnType();
				TypeForExprNode efsRetType = efs.getReturnType();
				if (!retType.equals(efsRetType))
					continue;
				List<TypeForExprNode> paraTypes = fs.getParameterTypes();
				List<TypeForExprNode> efsParaTypes = efs.getParameterTypes();
				if (paraTypes.size() != efsParaTypes.size())
					continue;
				for (int ind = 0; ind < paraTypes.size(); ind++) {
					if (!paraTypes.get(ind).equals(efsParaTypes.get(ind)))
						continue outer;
				}
				fsid = -2;
				break;

			}
		}
		return fsid;
	}

	@SuppressWarnings("unchecked")
	public static int modifyFunction(String classId, int curFsId, Function fs) {
		ClassModel cmodel = Demo.projectExt.classModels.get(classId);
		if (cmodel == null)
			cmodel = new ClassModel();
		List<Function> functions = (List<Function>) cmodel.getFunctions();
		Function tomodify = null;
		for (Function efs : functions) {
			if (efs.getId() == curFsId) {
				tomodify = efs;
				break;
			}
		}
		if (tomodify != null) {
			int pos = functions.indexOf(tomodify);
			deleteFunction(classId, curFsId);
			fs.setId(curFsId);
			int newId = insertFunction(classId, fs);
			// Here the original is always missing, since deleteFunction removed it and
			// insertFunction returns -2 before changing the list, so it is put back at pos.
			if (newId == -2)
				functions.add(pos, tomodify);
			return newId;
		}
		return -1;
	}

	/**
	 * To see if two function symbols have the same function signature and
	 * parameter names.
	 * 
	 * @param efs
	 * @param fs
	 */
	public static boolean sameFuncSymbol(FuncSymbol efs, FuncSymbol fs) {
		// This is stricter than FuncSymbolExist: parameter names must also match position by
		// position. The names list is read at each parameter-type index, so it must be at least as
		// long as the types list.
		if (efs == null || fs == null)
			return false;
		if (efs.getFuncName().equals(fs.getFuncName())) {
			String fsStype = fs.getSymbolType();
			String efsStype = efs.getSymbolType();
			if (!fsStype.equals(efsStype))
				return false;
			TypeForExprNode retType = fs.getReturnType();
			TypeForExprNode efsRetType = efs.getReturnType();
			if (!retType.equals(efsRetType))
				return false;
			List<TypeForExprNode> paraTypes = fs.getParameterTypes();
			List<TypeForExprNode> efsParaTypes = efs.getParameterTypes();
			List<String> paraNames = fs.getParameterNames();
			List<String> efsParaNames = efs.getParameterNames();
			if (paraTypes.size() != efsParaTypes.size())
				return false;
			for (int ind = 0; ind < paraTypes.size(); ind++) {
				if (!paraTypes.get(ind).equals(efsParaTypes.get(ind)))
					return false;
				if (!paraNames.get(ind).equals(efsParaNames.get(ind)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * This adds the definitions to sameFuncSymbol's test. Because only fs's definition is
	 * null-checked, two functions with no definition are never the same, while a defined fs
	 * compares with equals even against a null definition.
	 */
	public static boolean sameFunction(Function efs, Function fs) {
		if (efs == null || fs == null)
			return false;
		if (efs.getFuncName().equals(fs.getFuncName())) {
			String fsStype = fs.getSymbolType();
			String efsStype = efs.getSymbolType();
			if (!fsStype.equals(efsStype))
				return false;
			TypeForExprNode retType = fs.getReturnType();
			TypeForExprNode efsRetType = efs.getReturnType();
			if (!retType.equals(efsRetType))
				return false;
			List<TypeForExprNode> paraTypes = fs.getParameterTypes();
			List<TypeForExprNode> efsParaTypes = efs.getParameterTypes();
			List<String> paraNames = fs.getParameterNames();
			List<String> efsParaNames = efs.getParameterNames();
			if (paraTypes.size() != efsParaTypes.size())
				return false;
			for (int ind = 0; ind < paraTypes.size(); ind++) {
				if (!paraTypes.get(ind).equals(efsParaTypes.get(ind)))
					return false;
				if (!paraNames.get(ind).equals(efsParaNames.get(ind)))
					return false;
			}
			ExprNode expr1 = fs.getDefExprNode();
			ExprNode expr2 = efs.getDefExprNode();
			if (expr1 != null) {
				return expr1.equals(expr2);
			}
			return false;
		}
		return false;
	}

	/**
	 * <p>
	 * This method examines the correctness of the function and refreshes its
	 * status to true(correct) or false(incorrect).
	 * </p>
	 * The process is: <br/>
	 * 1. obtain the function definition <br/>
	 * 2. get the NameTable of the function's class<br/>
	 * 3. type checking the function definition<br/>
	 * 4. contract discharge: every proof dependency of an attribute function
	 * must resolve. <br/>
	 * 5. refresh the function's status.
	 * 
	 * @param f
	 * @return 0-correct, 1- incorrect or haven't defined(with error msg in the
	 *         console), 2-haven't pass contract discharge(with error msg in the
	 *         console).
	 */
	public static int refreshStatus(Function f) {
		// Without a definition the status is set false and 1 is returned before any type checking.
		ExprNode expr = f.getDefExprNode();
		if (expr == null) {
			f.setStatus(false);
			System.out.println("The function " + f.getFuncName()
					+ " has not been defined.");

			return 1;
		}
		String clsId = f.getClassOrInterfaceId();
		// The name table is read from the "nameTable" property of the class's AST node; if that
		// node is not found, a null table is passed to the type checker.
		ASTNode ast = Demo.project.getClassByName(clsId);
		NameTable nt;
		if (ast != null) {
			nt = (NameTable) ast.getProperty("nameTable");
		} else {
			nt = null;
		}

		// Errors are cleared first so that getErrorMsg reports only this check's messages.
		TypeCheck.clearErrorMsg();
		TypeCheck.assignTypeToExpr(expr, clsId, nt, null, null);
		if (TypeUtils.isBadType(expr.getType())) {
			f.setStatus(false);

			System.out.println("The definition " + expr.toString()
					+ " of the function " + f.getFuncName()
					+ " contains type error(s).");
			System.out.println(TypeCheck.getErrorMsg());
			return 1;
		}

		// A non-attribute function is correct once it type-checks; its status is left as it was,
		// not set to true.
		if (!f.getSymbolType().equals("attrib"))
			return 0;

		// An attribute function must already carry a true status; this method only ever sets
		// status to false.
		if (!f.getStatus()) {
			System.out.println("The attribute function " + f.getFuncName()
					+ " has not been verified.");
			return 2;
		}

		List<String> deps;
		deps = f.getProvedBy();

		// Each proof dependency must resolve through DependenceUtils.resolveDepString. The first
		// one that gives null sets status false and returns 2, and an empty list passes with 0.
		for (String depStr : deps) {
			if (DependenceUtils.resolveDepString(depStr) == null) {
				f.setStatus(false);
				System.out.println("The attribute function " + f.getFuncName()
						+ " has not been verified.");
				return 2;
			}
		}

		return 0;
	}
}
