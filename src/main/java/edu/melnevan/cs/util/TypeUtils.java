/*
 * Converts between the type forms used by the checker and builds TypeForExprNode trees. It parses
 * type strings with the ANTLR-generated lexer and parser, translates Eclipse JDT type bindings,
 * resolves class names inside parsed types, binds type-variable names to a generic declaration's
 * parameters, substitutes generic arguments and types literal constants. Every method is static,
 * and several read the project's class, interface and library models through Demo. The checking,
 * binding and substitution methods all recurse through list, array, map and set element types in
 * the same way.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.SimpleLexer;
import edu.melnevan.cs.antlr.SimpleParser;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Type;

public class TypeUtils {

	/**
	 * Collects the names of symbols whose symbol type is "attrib", leaving out one named
	 * "invariant". Interface models are searched before class models, so an id present in both
	 * maps uses the interface's symbols. An unknown id gives an empty list.
	 */
	public static List<String> getAttNamesOfClassType(String clsIntfId) {
		List<String> ret = new ArrayList<String>();
		if (Demo.projectExt.interfaceModels.containsKey(clsIntfId)) {
			InterfaceModel itfModel = Demo.projectExt.interfaceModels.get(clsIntfId);
			List<FuncSymbol> funs = itfModel.getFunctionSymbols();
			for(FuncSymbol f:funs) {
				if (f.getSymbolType().equals("attrib") && !f.getFuncName().equals("invariant"))
					ret.add(f.getFuncName());
			}
			return ret;
		}
		if (Demo.projectExt.classModels.containsKey(clsIntfId)) {
			ClassModel clsModel = Demo.projectExt.classModels.get(clsIntfId);
			List<Function> funs = clsModel.getFunctions();
			for(Function f:funs) {
				if (f.getSymbolType().equals("attrib") && !f.getFuncName().equals("invariant"))
					ret.add(f.getFuncName());
			}
			return ret;
		}
		return ret;
	}
	
	public static TypeForExprNode GetTypeForExprNodeFromString(String typeStr) {
		// The appended ";" gives typeexp a terminator to stop at, and the trailing-input check
		// below expects to find it.
		String typeString = typeStr + ";";
		SimpleLexer lexer = new SimpleLexer(InputUtils
				.String2InputStream(typeString));
		SimpleParser parser = new SimpleParser(lexer);
		// Makes the parser build its tree from MyAST nodes.
		parser.setASTNodeClass("edu.melnevan.cs.antlr.MyAST");
		TypeForExprNode type = null;
		int nextToken = 0;
		int nextnextToken = 0;
		try {
			type = parser.typeexp();
			// Reading LA(0) and LA(1) right after typeexp records which tokens follow the parsed
			// type, for the trailing-input check.
			nextToken = parser.LA(0);
			nextnextToken = parser.LA(1);
		} catch (Exception e2) {
			e2.printStackTrace();
			// The dialog appears only when the parser recorded no messages of its own; recorded
			// messages are reported below instead.
			if ((parser.getErmsg() == null)
					|| (parser.getErmsg().size() == 0))
				JOptionPane.showMessageDialog(null, "Error:"
						+ e2.getMessage());
		}

		// Messages are joined with "<br />" separators, and any message at all makes the method
		// return null, even if a type tree was built.
		List<String> errorMsg = parser.getErmsg();
		String result = new String();
		for (String string : errorMsg)
			result += string + "<br />";
		if (result.length() != 0) {
			System.err.println("Error:" + result);
			return null;
		}
		
        // the parsed type must be followed only by the terminating token and end of input
        if (nextToken != 47 || nextnextToken != 1) {
        	System.err.println("Error:Extra charaters after the formula!");
        	return null;
        }
        if (type == null) {
        	System.err.println("Unknown syntax error in " + typeStr);
        	return null;
        }
        return type;
	}
	
	/**
	 * A null binding, for example from an AST parsed without binding resolution, yields null
	 * instead of a type.
	 */
	public static TypeForExprNode getTypeFromJDTType(Type type) {
		ITypeBinding typeBnd = type.resolveBinding();
		if (typeBnd == null) {
			System.err.println("Can not resolve the type binding of " + type.toString());
			return null;
		}
		return getTypeFromJDTType(typeBnd);
	}
	
	/**
	 * Walks the type and attaches, through makeClass, the binding of any type parameter of
	 * bindOfType whose name equals a class node's name. For example, with a declaration whose
	 * parameter is E, a class node named E becomes class E bound to that parameter, and the result
	 * is true. A class node with arguments has those arguments bound recursively but returns
	 * false.
	 */
	public static boolean getArgumentTypeBinding(TypeForExprNode type, ITypeBinding bindOfType) {
		// A raw Set, List or Map has no element type to bind.
		if (type == null)
			return true;
		if (type.isClass()) {
			if (type.getTypeBindingForClass() != null)
				return true;
			for(ITypeBinding para:bindOfType.getTypeParameters()) {
				if (para.getName().equals(type.getDefName())) {
					type.makeClass(type.getDefName(), para);
					return true;
				}
			}
			if (type.getArguments() != null) {
				for(TypeForExprNode t:type.getArguments()) {
					getArgumentTypeBinding(t, bindOfType);
				}
				return false;
			}
			else
				return false;
		}
		else {
			// Primitive, pointer and pattern-parameter types contain no class names, so they need
			// no binding.
			if (type.isPrimitiveType() || type.isPtr() || type.isPatternParameterType())
				return true;
			if (type.isListType()) {
				return getArgumentTypeBinding(type.getForList(), bindOfType);
			} else if (type.isArray()) {
				return getArgumentTypeBinding(type.getForArray(),
						bindOfType);
			} else if (type.isMapType()) {
				// A map needs both the key and the value bound, and && skips the value once the
				// key fails.
				return getArgumentTypeBinding(type.getForMap1(),
						bindOfType) && getArgumentTypeBinding(type.getForMap2(),
								bindOfType);
			} else if (type.isSetType()) {
				return getArgumentTypeBinding(type.getForSet(),
						bindOfType);
			} else {
				System.err.println("Unknow kind of type "
						+ type.toString());
				return false;
			}
		}
	}
	
	/**
	 * Checks every class name inside the type and rewrites unresolved ones in place. Names already
	 * known as project classes, project interfaces or library types are accepted unchanged. Other
	 * names are looked up with searchType in the scope of cu, the name table and inOrClsId. The
	 * node then becomes a type variable or a class carrying the binding found.
	 */
	public static boolean CheckClassNameInType(TypeForExprNode type,CompilationUnit cu,NameTable innerMostNameTable,String inOrClsId) {
		if (type.isClass()) {
			String clsName = type.getDefName();
			if (Demo.projectExt.classModels.containsKey(clsName) || Demo.projectExt.interfaceModels.containsKey(clsName) 
					|| Demo.project.getLibraryType(clsName) != null)
				return true;
			else {
				TypeForExprNode t = VariableNameUtils.searchType(cu, innerMostNameTable, clsName,inOrClsId);
				if (TypeUtils.isBadType(t))
					return false;
				// The generic arity must match: a generic written without arguments, or a
				// non-generic given arguments, is rejected.
				if (t.isParameteredGeneric() && type.getArguments() == null)
					return false;
				if (!t.isParameteredGeneric() && type.getArguments() != null)
					return false;
				if (t.isParameteredGeneric()) {
					// The formal parameter names come from the found type, and only then are the
					// written arguments checked one by one.
					type.setFormalParameter(t.getFormalParameter());
					for(TypeForExprNode tArg:type.getArguments()) {
						if (!CheckClassNameInType(tArg, cu, innerMostNameTable, inOrClsId))
							return false;
					}
				}
				if (t != null) {
					// A name that resolves to a type variable, such as T inside its generic class,
					// becomes a type-variable node so that later substitution can replace it.
					if (t.getTypeBindingForClass().isTypeVariable())
						type.makeTypeVariable(t.getDefName(), t.getTypeBindingForClass());
					else
						type.makeClass(t.getDefName(), t.getTypeBindingForClass());
				}
				else
					return false;
				return true;
			}
		}
		else {
			if (type.isPrimitiveType() || type.isPtr() || type.isPatternParameterType())
				return true;
			if (type.isListType()) {
				return CheckClassNameInType(type.getForList(), cu,innerMostNameTable,inOrClsId);
			} else if (type.isArray()) {
				return CheckClassNameInType(type.getForArray(),
						cu,innerMostNameTable,inOrClsId);
			} else if (type.isMapType()) {
				return CheckClassNameInType(type.getForMap1(),
						cu,innerMostNameTable,inOrClsId) && CheckClassNameInType(type.getForMap2(),
								cu,innerMostNameTable,inOrClsId);
			} else if (type.isSetType()) {
				return CheckClassNameInType(type.getForSet(),
						cu,innerMostNameTable,inOrClsId);
			} else if (type.isFuncType()) {
				// Each argument type is checked in turn, stopping at the first failure, and then
				// the result type is checked.
				List<TypeForExprNode> argTypes = type.getFuncArgTypes();
				for(TypeForExprNode t:argTypes) {
					if (!CheckClassNameInType(t, cu, innerMostNameTable, inOrClsId))
						return false;
				}
				return CheckClassNameInType(type.getFuncResultType(), cu, innerMostNameTable, inOrClsId);
			} else {
				System.err.println("Unknow kind of type "
						+ type.toString());
				return false;
			}
		}
	}

	/**
	 * Maps the eight Java primitives by name, and any other primitive name gives null. Among boxed
	 * types only Integer and Boolean become int and bool; the others fall through to the class
	 * case.
	 */
	public static TypeForExprNode getTypeFromJDTType(ITypeBinding type) {
		if (type == null)
			return null;
		TypeForExprNode ret = null;
		if (type.isPrimitive()) {
			if (type.getName().equals("boolean")) {
				ret = new TypeForExprNode();
				ret.makebool();
			} else if (type.getName().equals("int")) {
				ret = new TypeForExprNode();
				ret.makeint();
			} else if (type.getName().equals("float")) {
				ret = new TypeForExprNode();
				ret.makeFloat();
			} else if (type.getName().equals("byte")) {
				ret = new TypeForExprNode();
				ret.makeByte();
			} else if (type.getName().equals("short")) {
				ret = new TypeForExprNode();
				ret.makeShort();
			} else if (type.getName().equals("long")) {
				ret = new TypeForExprNode();
				ret.makeLong();
			} else if (type.getName().equals("char")) {
				ret = new TypeForExprNode();
				ret.makeChar();
			} else if (type.getName().equals("double")) {
				ret = new TypeForExprNode();
				ret.makeDouble();
			} else
				ret = null;
			return ret;
		} else if (type.isTypeVariable()) {
			// A type variable is kept as a variable node, not as a class.
			return TypeForExprNode.createTypeVarType(type);
		} else if (type.isClass() && type.getQualifiedName().equals("java.lang.Integer")) {
			ret = new TypeForExprNode();
			ret.makeint();
			return ret;
		} else if (type.isClass() && type.getQualifiedName().equals("java.lang.Boolean")) {
			ret = new TypeForExprNode();
			ret.makebool();
			return ret;
		} else if ((type.isClass() || type.isInterface())
				&& type.isParameterizedType()) { // Deal with List<Integer>
			// For example, List<Integer> becomes class java.util.List bound to its generic
			// declaration, with formal parameters [E] and arguments [int]. An argument that cannot
			// be converted is reported and skipped, so the argument list can end up shorter than
			// the formal list.
			ret = new TypeForExprNode();
			ITypeBinding[] args = type.getTypeArguments();
			ITypeBinding decType = type.getTypeDeclaration();
			ret.makeClass(decType.getQualifiedName(),decType);
			ITypeBinding[] paras = decType.getTypeParameters();
			List<String> fParaNames = new ArrayList<String>();
			for(ITypeBinding fP:paras){
				fParaNames.add(fP.getName());
			}
			ret.setFormalParameter(fParaNames);
			List<TypeForExprNode> realArgs = new ArrayList<TypeForExprNode>();
			for (ITypeBinding realA : args) {
				TypeForExprNode tp = getTypeFromJDTType(realA);
				if (tp == null)
					System.err.println("Can not get the type for "
							+ realA.toString() + " when dealing with "
							+ type.toString());
				else
					realArgs.add(tp);
			}
			ret.setArgsForParameteredType(realArgs);
			return ret;
		} else if (type.isClass() || type.isInterface() || type.isEnum()) {
			// Raw and non-generic classes, interfaces and enums keep their own binding. A generic
			// declaration gets formal parameter names but no arguments.
			String name = type.getQualifiedName();
			ret = new TypeForExprNode();
			ret.makeClass(name,type);
			if (type.isGenericType()) {
				ITypeBinding[] paras = type.getTypeParameters();
				List<String> fParaNames = new ArrayList<String>();
				for(ITypeBinding fP:paras){
					fParaNames.add(fP.getName());
				}
				ret.setFormalParameter(fParaNames);
			}
			return ret;
		} else if (type.isWildcardType()) {
			// JDT returns a null bound for an unbounded "?", so that case gives a wildcard
			// wrapping null.
			TypeForExprNode tWB = getTypeFromJDTType(type.getBound());
			ret = new TypeForExprNode();
			ret.makeWildCarType(tWB);
			return ret;
		} else if (type.isArray()) {
			TypeForExprNode forArray = getTypeFromJDTType(type
					.getComponentType());
			ret = new TypeForExprNode();
			ret.makearray(forArray);
			return ret;
		} else {
			// Any other kind of binding becomes a class named "Object" with no binding attached.
			System.err.println("Can not get ExprNode Type for "
					+ type.toString() + ", treated as Object!");
			ret = new TypeForExprNode();
			ret.makeClass("Object");
			return ret;
		}
	}
	
	/**
	 * Substitutes by name. A class or type-variable node whose name is a key of args, or a pattern
	 * parameter whose parameter name is a key, is replaced by a copy of the mapped type. Array,
	 * set, list and map nodes are rebuilt around substituted element types. For example, a list of
	 * T with {T→int} becomes a new list of int.
	 */
	public static TypeForExprNode instiantiateGenericTypes(TypeForExprNode template, Map<String,TypeForExprNode> args) {
		// Only the container branches fill ret; the other branches return directly.
		TypeForExprNode ret = new TypeForExprNode();
		if (template.isClassOrTypeVar()) {
			String paraName = template.getDefName();
			if (args.keySet().contains(paraName)) {
				return args.get(paraName).copy();
			}
			else
				return template.copy();
		}
		else if (template.isPatternParameterType()) {
			String paraName = template.getParaName();
			if (args.keySet().contains(paraName)) {
				return args.get(paraName).copy();
			}
			else
				return template.copy();
		}
		else if (template.isArray()) {
			ret.makearray(instiantiateGenericTypes(template.getForArray(),args));
		}
		else if (template.isSetType()) {
			ret.makeset(instiantiateGenericTypes(template.getForSet(),args));
		}
		else if (template.isListType()) {
			ret.makelist(instiantiateGenericTypes(template.getForList(),args));
		}
		else if (template.isMapType()) {
			ret.makemap(instiantiateGenericTypes(template.getForMap1(),args), 
					instiantiateGenericTypes(template.getForMap2(),args));
		}
		else
			return template.copy();
		return ret;
	}
	
	public static boolean checkCastable(TypeForExprNode tOpnd1, TypeForExprNode tOpnd2) {
		// A missing type on either side counts as not castable; otherwise the first operand's
		// isCastCompatible decides.
		if (tOpnd1 == null || tOpnd2 == null)
			return false;
		return tOpnd1.isCastCompatible(tOpnd2);
	}
	
	/**
	 * @return true if the type is missing or an error type
	 */
	public static boolean isBadType(TypeForExprNode t1) {
		if (t1 == null || t1.isErrorType())
			return true;
		else
			return false;
	}
	
	/**
	 * Keywords map directly: vset and vlist give a set and a list with a null element type, and
	 * null gives the pointer type. Any other text must parse as an int. "42" gives int, while
	 * "4.5" or "99999999999", which overflows int, throws NumberFormatException and gives null.
	 */
	public static TypeForExprNode getTypeOfConst(String text) {
		if (text.equals("true") || text.equals("false")) {
			return TypeForExprNode.createBoolType();
		} else if (text.equals("vset")) {
			return TypeForExprNode.createSetType(null);
		} else if (text.equals("null")) {
			return TypeForExprNode.createPtr();
		} else if (text.equals("vlist")) {
			return TypeForExprNode.createListType(null);
		} else {
			try {
				@SuppressWarnings("unused")
				int val = Integer.parseInt(text);
			} catch (Exception ce) {
				if (ce instanceof NumberFormatException)
					return null;
			}
			// Reached for any text that parseInt accepts, for example "-7".
			return TypeForExprNode.createIntType();
		}
	}
}
