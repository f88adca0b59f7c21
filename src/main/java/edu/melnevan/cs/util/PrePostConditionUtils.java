/*
 * Keeps the pre- and postconditions of each method in Demo.projectExt.methodModels.
 * insertPrecondition and insertPostcondition parse a condition string and build an extra symbol
 * table for this, the parameters and, for postconditions, ret. They type-check the expression and
 * pass it to addPrecondition or addPostcondition. Those return an existing entry with an equal
 * expression, or give the new one a fresh id from the counters on Demo and insert it. Deletion
 * looks a condition up by id and clears proofs through FormulaUtils; checkVerificationStatus
 * matches a postcondition against the formulas of a program point.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.antlr.TypeNamePair;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;

public class PrePostConditionUtils {

	/**
	 * Both generators increment their counter on Demo before returning it, so each call yields the
	 * next value; synchronized on the class, so two threads cannot read the same value.
	 */
	public static synchronized int generatePreconditionId() {
		return ++Demo.PreconditionCount;
	}

	public static synchronized int generatePostconditionId() {
		return ++Demo.PostconditionCount;
	}

	/**
	 * Returns either the given precondition, now holding a fresh id and the method id, or the
	 * first stored precondition whose expression is equal, left unchanged. A method without a
	 * model gets a new empty MethodModel, which is registered before the search.
	 */
	public static Precondition addPrecondition(String methodId,
			Precondition precondition, int pos)
	{
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
		if (mmodel == null) {
			mmodel = new MethodModel();
		}
		Demo.projectExt.methodModels.put(methodId, mmodel);

		List<Precondition> preconditions = mmodel.getPreconditions();
		boolean conflicted = false;
		Precondition prec = null;

		for (Iterator iterator = preconditions.iterator(); iterator.hasNext();) {
			prec = (Precondition) iterator.next();
			// On a conflict no id is generated, so the counter advances only for preconditions
			// that are really added.
			if (ConflictPrecondition(prec, precondition)) {
				conflicted = true;
				break;
			}
		}

		if (!conflicted) {
			int precId = generatePreconditionId();
			precondition.setId(precId);
			// Positions from 0 to size are valid insert points, with size meaning append; any
			// other value also appends, so with 3 stored entries both 3 and -1 end up last.
			if (pos >= 0 && pos <= preconditions.size()) {
				preconditions.add(pos, precondition);
			} else {
				preconditions.add(precondition);
			}
			precondition.setMethodId(methodId);
			return precondition;
		}
		return prec;
	}

	/**
	 * An existing precondition with no parsed expression never conflicts, so conditions built from
	 * empty code are always added as new entries.
	 */
	public static boolean ConflictPrecondition(Precondition prec,
			Precondition precondition) {
		ExprNode expr1 = prec.getExpr();
		ExprNode expr2 = precondition.getExpr();
		if (expr1 != null) {
			return expr1.equals(expr2);
		}
		return false;
	}

	/**
	 * @param methodId
	 * @param postcondition
	 * @return
	 */
	public static Postcondition addPostcondition(String methodId,
			Postcondition postcondition, int Pos)
	{
		// Works like addPrecondition, with ids from the postcondition counter. When an equivalent
		// postcondition is already stored, that entry is returned with its own id, and its text is
		// replaced if the new text differs.
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
		if (mmodel == null) {
			mmodel = new MethodModel();
		}
		Demo.projectExt.methodModels.put(methodId, mmodel);

		List<Postcondition> postconditions = mmodel.getPostconditions();

		boolean equivalent = false;
		Postcondition postc = null;

		for (Iterator iterator = postconditions.iterator(); iterator.hasNext();) {
			postc = (Postcondition) iterator.next();
			if (equivalentPostcondition(postc, postcondition)) {
				equivalent = true;
				break;
			}
		}

		if (!equivalent) {
			int precId = generatePostconditionId();
			postcondition.setId(precId);
			postcondition.setMethodId(methodId);
			if (Pos >= 0 && Pos <= postconditions.size()) {
				postconditions.add(Pos, postcondition);
			} else {
				postconditions.add(postcondition);
			}
			return postcondition;
		}
		// Two different strings can parse to equal expressions; the stored entry then takes the
		// newer text and keeps its id and position.
		if (postc.getPostconditionStr().equals(postcondition.getPostconditionStr())) {
			System.out.println("The post condition exits already!");
		} else {
			postc.setPostconditionStr(postcondition.getPostconditionStr());
			System.out
					.println("The string of the post condition is set to new one!");
		}
		return postc;
	}

	/**
	 * 判断两个后条件是否等价
	 * @param postc
	 * @param postcondition
	 * @return false--不等价 true--等价
	 */
	public static boolean equivalentPostcondition(Postcondition postc,
			Postcondition postcondition) {
		ExprNode expr1 = postc.getExprNode();
		ExprNode expr2 = postcondition.getExprNode();
		if (expr1 != null) {
			return expr1.equals(expr2);
		}
		return false;
	}

	/**
	 * @category added for deleting a precondition according to a method name
	 *           and a precondition id
	 * @param methodId
	 *            the given method name
	 * @param preconId
	 *            the given precondition id
	 * @return true--delete successfully false--delete failed
	 */
	public static boolean deletePrecondition(String methodId, int preconId) {
		// A method with no model gets a fresh empty MethodModel that is not stored, so the search
		// finds nothing and false is returned.
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
		if (mmodel == null) {
			mmodel = new MethodModel();
		}
		Precondition preconToDelete = null;
		List<Precondition> preconditions = mmodel.getPreconditions();
		for (Precondition precon : preconditions) {
			if (precon.getId() == preconId) {
				preconToDelete = precon;
				break;
			}
		}
		// Proofs tied to the id are cleared only after a precondition has really been removed;
		// only the first entry with that id is removed.
		if (preconToDelete != null) {
			preconditions.remove(preconToDelete);
			// delete operation is done
			FormulaUtils.clearProveWithPrecon(preconId);
			return true;
		}
		return false;
	}

	/**
	 * @category added for deleting the given postcondition of the given method
	 * @param methodId
	 *            the method with the postcondition one wants to delete
	 * @param postconId
	 *            the id of the postcondition to be deleted
	 * @return true--delete succeed; false--delete failed
	 */
	public static boolean deletePostcondition(String methodId, int postconId) {
		// Same lookup as deletePrecondition: no model or no matching id returns false and leaves
		// proofs alone.
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
		if (mmodel == null) {
			mmodel = new MethodModel();
		}
		Postcondition postconToDelete = null;
		List<Postcondition> postconditions = mmodel.getPostconditions();
		for (Postcondition postcon : postconditions) {
			if (postcon.getId() == postconId) {
				postconToDelete = postcon;
				break;
			}
		}
		if (postconToDelete != null) {
			postconditions.remove(postconToDelete);
			// delete operation is done
			FormulaUtils.clearProveWithPostcon(postconId);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param code
	 *            the post-condition code string
	 * @param methodId
	 *            the method which owns the post-condition
	 * @param inherited
	 * @return the id of the new post-condition
	 */
	public static int insertPostcondition(String code, String methodId,
			boolean inherited, int Pos) {
		// Returns -1 on a parse, type or AT error, else the id of the stored postcondition, which
		// may be an older equivalent one. Null or empty code skips every check and stores a
		// postcondition with a null expression.
		ExprNode exprNode = null;
		if (code != null && !code.equals("")) {
			exprNode = ExprNodeUtils.GetExprNodeFromString(code);
			if (exprNode == null) {
				System.out.println("The post-condition " + code
						+ " contains syntax errors.");
				return -1;
			}
			// The owner is the part of the id before the '.' that precedes the argument list, so
			// "p.C.m(int)" gives "p.C".
			String ifOrCid = ProgramPointModifyUtils
					.findIfOrCidByMethodId(methodId);
			// The extra table mixes FuncSymbol and TypeNamePair entries, so it is typed as a list
			// of Object; it starts with the functions of the owning type.
			List<Object> additionalNameTable = new ArrayList<Object>();
			ArrayList<FuncSymbol> funcSymbols = FunctionUtils
					.getFuncSymbols(ifOrCid);
			additionalNameTable.addAll(funcSymbols);

			MethodDeclaration md = Demo.projectExt.methodName2Dec
					.get(methodId);
			// The binding is read only when md is null, that is, when the method has no
			// declaration in the project's parsed source.
			IMethodBinding imb = Demo.project.getLibMethod(methodId);

			// introduce this object's type and its functions

			TypeForExprNode t = new TypeForExprNode();
			// Unlike insertPrecondition, this is always bound to the owner type taken from the id,
			// constructors included.
			t.makeClass(ifOrCid);
			TypeNamePair tnp = new TypeNamePair("this", t);
			additionalNameTable.add(tnp);
			// Each function of the owner is copied under a "this." prefix, so a function f is also
			// reachable as this.f.
			ArrayList<FuncSymbol> paramFuncSymbols = FunctionUtils
					.getFuncSymbols(ifOrCid);
			if (paramFuncSymbols != null) {
				for (FuncSymbol fs : paramFuncSymbols) {
					FuncSymbol nfs = new FuncSymbol(fs);
					nfs.setFuncName("this." + fs.getFuncName());
					additionalNameTable.add(nfs);
				}
			}
			// Source methods bind each parameter by its declared name and JDT type.
			if (md != null) {
				List<SingleVariableDeclaration> params = md.parameters();
				for (SingleVariableDeclaration svd : params) {
					TypeForExprNode t1 = new TypeForExprNode();
					svd.getType().resolveBinding();
					t1 = TypeUtils.getTypeFromJDTType(svd.getType());
					TypeNamePair tnp1 = new TypeNamePair(svd.getName()
							.getFullyQualifiedName(), t1);
					additionalNameTable.add(tnp1);
				}
			} else {
				// Library methods expose only parameter types, so parameters are named param0,
				// param1 and so on by position.
				ITypeBinding[] paramitbs = imb.getParameterTypes();
				for (int i = 0; i < paramitbs.length; i++) {
					String paramName = "param" + i;
					ITypeBinding itb = paramitbs[i];
					TypeForExprNode t1 = new TypeForExprNode();
					// typeName is the qualified name under which member functions are looked
					// up.
					String typeName = itb.getQualifiedName();
					t1 = TypeUtils.getTypeFromJDTType(itb);
					TypeNamePair tnp1 = new TypeNamePair(paramName, t1);
					additionalNameTable.add(tnp1);
					// Only class-typed parameters get their member functions, each under a prefix
					// such as "param0."; interface-typed parameters get none.
					if (itb.isClass()) {
						ArrayList<FuncSymbol> paramFuncSymbols1 = FunctionUtils
								.getFuncSymbols(typeName);
						if (paramFuncSymbols1 != null) {
							for (FuncSymbol fs : paramFuncSymbols1) {
								FuncSymbol nfs = new FuncSymbol(fs);
								nfs.setFuncName(paramName + "."
										+ fs.getFuncName());
								additionalNameTable.add(nfs);
							}
						}

					}
				}
			}

			// ret is the return type, or for a constructor the declaring class, so a postcondition
			// can refer to the result through ret.
			if (md != null) {
				ITypeBinding itb;
				if (md.isConstructor()) {
					itb = md.resolveBinding().getDeclaringClass();
				} else {
					itb = md.resolveBinding().getReturnType();
				}
				if (itb != null) {
					TypeForExprNode type = TypeUtils.getTypeFromJDTType(itb);

					TypeNamePair tp = new TypeNamePair("ret", type);
					additionalNameTable.add(tp);
				}
			} else {
				ITypeBinding itb;
				if (imb.isConstructor()) {
					itb = imb.getDeclaringClass();
				} else {
					itb = imb.getReturnType();
				}
				if (itb != null) {
					TypeForExprNode type = TypeUtils.getTypeFromJDTType(itb);
					// On the library path a null type adds no ret; the source path adds ret
					// whenever the binding is not null.
					if (type != null) {
						TypeNamePair tp = new TypeNamePair("ret", type);
						additionalNameTable.add(tp);
					}
				}
			}
			// 类型检查
			NameTable ntable = null;
			if (md != null) {
				// Only source declarations carry a "nameTable" property; library methods pass null
				// and rely on the extra table alone.
				ntable = (NameTable) md.getProperty("nameTable");
			}
			// The check stores a type on exprNode; a bad type at the top means some part of the
			// condition failed and the message comes from TypeCheck.
			TypeCheck.checkType(exprNode, ifOrCid, ntable, additionalNameTable);
			if (TypeUtils.isBadType(exprNode.getType())) {
				JOptionPane.showMessageDialog(null,
						("Type Error:" + TypeCheck.getErrorMsg()));
				return -1;
			}
			// A postcondition is rejected unless every AT sub-expression it has is a pre-state
			// one, as ExprNodeUtils.containsOnlyPreStateAT decides.
			if (ExprNodeUtils.containsOnlyPreStateAT(exprNode) == false) {
				JOptionPane
						.showMessageDialog(
								null,
								("The post-conditions "
										+ code
										+ " should contains only pre-state AT sub-expressions"));
				return -1;
			}
		}
		// Also reached for empty code, with exprNode still null.
		Postcondition postcondition = new Postcondition(code, inherited,
				exprNode);
		Postcondition realPost = addPostcondition(methodId, postcondition, Pos);
		int postconditionId = realPost.getId();
		return postconditionId;
	}

	/**
	 * 
	 * @param code
	 *            the precondition code string
	 * @param methodId
	 *            the method which owns the precondition
	 * @param inherited
	 *            whether the precondition is inherited from its ancestors
	 * @param pos
	 *            the position when inserting
	 * @return the added precondition, an existing conflicting one, or null on error
	 */
	public static Precondition insertPrecondition(String code, String methodId,
			boolean inherited, int pos) {
		// 对formula的合法性进行check
		ExprNode exprNode = null;
		// Returns null on a parse, type or AT error, else the stored precondition or an older one
		// with an equal expression. Null or empty code skips every check.
		if (code != null && !code.equals("")) {
			exprNode = ExprNodeUtils.GetExprNodeFromString(code);
			if (exprNode == null) {
				System.out.println("The pre-condition " + code
						+ " contains syntax errors.");
				return null;
			}
			String ifOrCid = ProgramPointModifyUtils
					.findIfOrCidByMethodId(methodId);
			List<Object> additionalNameTable = new ArrayList<Object>();
			ArrayList<FuncSymbol> funcSymbols = FunctionUtils
					.getFuncSymbols(ifOrCid);
			additionalNameTable.addAll(funcSymbols);
			// 获取这个方法的MethodDeclaration对象以获得该方法的参数类型信息
			MethodDeclaration md = Demo.projectExt.methodName2Dec
					.get(methodId);
			// 获取这个方法的IMethodBinding对象以获得该方法的参数类型信息and库中的返回类型
			IMethodBinding imb = Demo.project.getLibMethod(methodId);
			// 源代码中（非库代码）且为非构造函数的情况
			if ((md != null) && (!md.isConstructor())) {
				// 引入 this 对象的类型加到符号表里

				// 使用api获取该方法的宿主类的类型
				ITypeBinding decTypeBinding = md.resolveBinding()
						.getDeclaringClass();
				String decClassName = decTypeBinding.getQualifiedName();

				TypeForExprNode t = new TypeForExprNode();
				t.makeClass(decClassName);
				TypeNamePair tnp = new TypeNamePair("this", t);
				additionalNameTable.add(tnp);
				ArrayList<FuncSymbol> paramFuncSymbols = FunctionUtils
						.getFuncSymbols(decClassName);
				if (paramFuncSymbols != null) {
					for (FuncSymbol fs : paramFuncSymbols) {
						FuncSymbol nfs = new FuncSymbol(fs);
						nfs.setFuncName("this." + fs.getFuncName());
						additionalNameTable.add(nfs);
					}
				}
			}
			// For library methods this falls back to the owner taken from the id, again skipped
			// for constructors.
			if ((md == null) && (!imb.isConstructor())) {
				// 引入 this 对象的类型加到符号表里
				TypeForExprNode t = new TypeForExprNode();
				t.makeClass(ifOrCid);
				TypeNamePair tnp = new TypeNamePair("this", t);
				additionalNameTable.add(tnp);
				ArrayList<FuncSymbol> paramFuncSymbols = FunctionUtils
						.getFuncSymbols(ifOrCid);
				if (paramFuncSymbols != null) {
					for (FuncSymbol fs : paramFuncSymbols) {
						FuncSymbol nfs = new FuncSymbol(fs);
						nfs.setFuncName("this." + fs.getFuncName());
						additionalNameTable.add(nfs);
					}
				}
			}
			if (md != null) {
				List<SingleVariableDeclaration> params = md.parameters();
				for (SingleVariableDeclaration svd : params) {
					TypeForExprNode t = new TypeForExprNode();
					Type type = svd.getType();
					ITypeBinding itb = null;
					String typeName = null;
					// Only simple type names become class types, e.g. String becomes
					// "java.lang.String"; arrays and other shapes keep an untouched
					// TypeForExprNode.
					if (type instanceof SimpleType) {
						SimpleType st = (SimpleType) type;
						itb = st.resolveBinding();
						// 若该参数类型为线范围内的类（如Object,String等简单类名），尝试添加其函数符号信息
						typeName = itb.getQualifiedName();
						t.makeClass(typeName);
					} else if (type.isPrimitiveType()) {
						PrimitiveType ptype = (PrimitiveType) type;
						if (ptype.getPrimitiveTypeCode().equals(
								PrimitiveType.INT)) {
							t.makeint();
						} else if (ptype.getPrimitiveTypeCode().equals(
								PrimitiveType.BOOLEAN)) {
							t.makebool();
						}
					}
					TypeNamePair tnp = new TypeNamePair(svd.getName()
							.getFullyQualifiedName(), t);
					additionalNameTable.add(tnp);
					// Member functions are prefixed with the parameter's name, so a function f of
					// the type of parameter s becomes s.f.
					if ((type instanceof SimpleType)) {
						ArrayList<FuncSymbol> paramFuncSymbols = FunctionUtils
								.getFuncSymbols(typeName);
						if (paramFuncSymbols != null) {
							for (FuncSymbol fs : paramFuncSymbols) {
								FuncSymbol nfs = new FuncSymbol(fs);
								nfs.setFuncName(svd.getName()
										.getFullyQualifiedName()
										+ "." + fs.getFuncName());
								additionalNameTable.add(nfs);
							}
						}
					}
				}
			} else {
				ITypeBinding[] paramitbs = imb.getParameterTypes();
				for (int i = 0; i < paramitbs.length; i++) {
					String paramName = "param" + i;
					ITypeBinding itb = paramitbs[i];
					TypeForExprNode t = new TypeForExprNode();
					String typeName = null;
					// Library parameters become class types for classes and interfaces, but only
					// classes get member functions below.
					if (itb.isClass() || itb.isInterface()) {
						typeName = itb.getQualifiedName();
						t.makeClass(typeName);
					} else if (itb.isPrimitive()) {
						if (itb.getQualifiedName().equals("int")) {
							t.makeint();
						} else if (itb.getQualifiedName().equals("boolean")) {
							t.makebool();
						}
					}
					TypeNamePair tnp = new TypeNamePair(paramName, t);
					additionalNameTable.add(tnp);
					if (itb.isClass()) {
						ArrayList<FuncSymbol> paramFuncSymbols = FunctionUtils
								.getFuncSymbols(typeName);
						if (paramFuncSymbols != null) {
							for (FuncSymbol fs : paramFuncSymbols) {
								FuncSymbol nfs = new FuncSymbol(fs);
								nfs.setFuncName(paramName + "."
										+ fs.getFuncName());
								additionalNameTable.add(nfs);
							}
						}
					}
				}
			}
			// 类型检查
			NameTable ntable = null;
			if (md != null) {
				ntable = (NameTable) md.getProperty("nameTable");
			}
			TypeCheck.checkType(exprNode, ifOrCid, ntable, additionalNameTable);

			if (TypeUtils.isBadType(exprNode.getType())) {
				JOptionPane.showMessageDialog(null, TypeCheck.getErrorMsg());
				return null;
			}
			// Unlike postconditions, a precondition may not contain any AT sub-expression at all.
			if (ExprNodeUtils.containsATSubExpr(exprNode) == true) {
				JOptionPane.showMessageDialog(null,
						"The precondition " + code
								+ "should not contain AT sub-expressions");
				return null;
			}
		}
		// An older precondition with an equal expression is returned in place of this one, keeping
		// its own id.
		Precondition precondition = new Precondition(code, exprNode, inherited);
		precondition.setMethodId(methodId);
		return addPrecondition(methodId, precondition, pos);
	}

	/**
	 * Visits the conditions of every method model; the conditions are left
	 * unchanged.
	 * 
	 * @param funcId
	 *            the id of the function symbol
	 * @return an empty string
	 */
	public static String deletePrePostConditionUsingFuncSymbol(int funcId) {
		String result = "";
		Set<String> keySet = Demo.projectExt.methodModels.keySet();
		for (String methodId : keySet) {
			MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
			List<Precondition> preconditions = mmodel.getPreconditions();
			List<Postcondition> postconditions = mmodel.getPostconditions();
		}
		return result;
	}

	/**
	 * Visits the conditions of every method model; the conditions are left
	 * unchanged.
	 * 
	 * @param funcId
	 *            the id of the function
	 * @return an empty string
	 */
	public static String deletePrePostConditionUsingFunction(int funcId) {
		String result = "";
		Set<String> keySet = Demo.projectExt.methodModels.keySet();
		for (String methodId : keySet) {
			MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
			List<Precondition> preconditions = mmodel.getPreconditions();
			List<Postcondition> postconditions = mmodel.getPostconditions();
		}

		return result;
	}

	/**
	 * Checks whether the given postcondition, directly or expanded with the
	 * available functions, is among the formulas of the method's program point.
	 * @param p
	 * @param mtdId
	 * @return true--verified as a postcondition false--could not be verified as
	 *         a postcondition
	 */
	public static boolean checkVerificationStatus(Postcondition p, String mtdId) {
		Demo.project.getMethodExit(mtdId);
		// No program point model for the method, or no parsed expression in the postcondition,
		// means it cannot be verified.
		ProgramPointModel pptm = Demo.projectExt.pptModels.get(mtdId);
		if (pptm == null) {
			return false;
		}
		ExprNode pstExpr = p.getExprNode();
		if (pstExpr == null) {
			return false;
		}
		// First pass: a formula whose expression equals the postcondition as written verifies it;
		// formulas without an expression are skipped.
		List<Formula> forms = pptm.getFormulas();
		ExprNode e;
		for (Formula f : forms) {
			e = f.getExpr();
			if (e == null) {
				continue;
			} else {
				if (e.equals(pstExpr)) {
					return true;
				}
			}
		}
		// expand the postcondition into expressions w.r.t. the function symbol
		// table
		Set<Function> depFuncs = new HashSet<Function>();
		// Second pass: the postcondition is rewritten by SubstitutionUtils using the functions
		// available at this method, and the result is compared with the same formulas.
		List<FuncSymbol> funcTable = FormulaUtils.getAvailableFunctions(mtdId);
		ExprNode expandedExpr = SubstitutionUtils.substituteWithFuncs(pstExpr, mtdId, funcTable,
				depFuncs);
		for (Formula f : forms) {
			e = f.getExpr();
			if (e == null) {
				continue;
			} else {
				if (e.equals(expandedExpr)) {
					return true;
				}
			}
		}
		return false;
	}
}
