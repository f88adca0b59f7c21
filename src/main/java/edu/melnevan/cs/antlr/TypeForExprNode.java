/*
 * Models the type of an expression as a tree of nodes tagged by the string field name: primitives
 * such as "int" and "double", "Pointer", "Array", "Set", "List", "Map", "Struct", "Class",
 * "TypeVariable", "FuncType", "LambdaFunc" and "ptr", plus the special tags "AnyType", "ErrorType"
 * and "PatternParameterType". The make* methods retag a node in place and fill the child field for
 * that tag, and the create* factories wrap them on a fresh node. Comparison, cast compatibility,
 * common-ancestor joining, pattern matching and the string renderings all dispatch on name and
 * recurse through the child fields. Class-like nodes look up a JDT ITypeBinding through
 * Demo.project and resolve qualified names from Demo.projectExt, so those static objects must be
 * set before such lookups can succeed.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.InputUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ITypeBinding;

public class TypeForExprNode {

	/**
	 * Every predicate tests this tag with equals, so it must never be null; spellings differ
	 * between methods, e.g. makeint writes "int" while getHeader and cloneT test "Int".
	 */
	String name = "";// "int", "Bool", "Class", "ptr" in order to guarding mismatch
	/**
	 * When non-empty this replaces the structural rendering in getHeader, getfullname and
	 * getTypeExpString and is compared in equals, so it must stay non-null; makeWildCarType sets
	 * it to "WildCard".
	 */
	private String defName = "";// the definition name for complicated
								// types(primitive types are exempted)
	boolean isStatic = false;// for type with class name, this is turned on if
								// variable with this type is static

	private String fullyQualifiedNameForClass = null;
	/**
	 * Non-null marks a generic class for isParameteredGeneric; isElementTypeOf pairs these names
	 * by index with the entries of arguments.
	 */
	List<String> formParaForGeneric = null;// the formal parameter for generic
											// class
	boolean isTypeParameter = false;
	/**
	 * Set only together with superTypeOfTypeParameter and isTypeParameter by makeTypeParameter.
	 */
	String typeParaName = null;
	TypeForExprNode superTypeOfTypeParameter = null;

	/**
	 * Key under which MatchPattern records the matched type when this node is a pattern parameter.
	 */
	String PatternParameterName;
	/**
	 * Member table set by makestruct; copy and cloneT hand over the same table instead of copying
	 * it.
	 */
	SymTab forStruct = null;

	TypeForExprNode forPointer = null;
	TypeForExprNode forArray = null;
	/**
	 * Argument and result types for "FuncType" and "LambdaFunc"; copy copies them element by
	 * element, while makeFuncType, makeLambdaType and createFuncType keep the caller's list.
	 */
	List<TypeForExprNode> forFuncArgTypes = null;
	TypeForExprNode forFuncRetType = null;
	TypeForExprNode forSet = null;// element type for name=="Set", null if
									// the element type is unknown
	TypeForExprNode forList = null;
	/**
	 * Key and value types of a "Map"; copy, cloneT and getCommonAncestor call methods on both
	 * without a null test, so a Map passed to them needs both set.
	 */
	TypeForExprNode forMap1 = null, forMap2 = null;
	/**
	 * When non-null, getTypeExpString prints these in angle brackets, and equals compares them
	 * pairwise for generic classes.
	 */
	private List<TypeForExprNode> arguments = null;// void list means the
													// arguments is <>;
	public ITypeBinding itbForClass = null;
	/**
	 * Set after the first lazy lookup in getTypeBindingForClass so that a lookup that found
	 * nothing is not repeated.
	 */
	private boolean checkAlready;
	/**
	 * Bound type stored by makeWildCarType; it is carried over by copy but read nowhere else here.
	 */
	private TypeForExprNode forWildCard = null;
	private boolean isGlobalDefintion = false;

	/**
	 * Returns null for anything but a Class node; otherwise searches, in order, the project's
	 * class models, interface models and library types for a key equal to defName or ending in "."
	 * + defName, and caches the first hit. Example: defName "Point" matches key "geo.Point" but
	 * not "geo.MyPoint", because the dot is part of the suffix. With no hit it returns defName
	 * itself and caches nothing, so a later call searches again.
	 */
	public String getFullyQualifiedNameForClass() {
		if (!name.equals("Class")) {
			// ERROR
			return null;
		}
		if (fullyQualifiedNameForClass != null) {
			return fullyQualifiedNameForClass;
		}
		// Map key order decides which name wins when several end with "." + defName.
		for (String fullName : Demo.projectExt.classModels.keySet()) {
			if (fullName.equals(defName) || fullName.endsWith("." + defName)) {
				fullyQualifiedNameForClass = fullName;
				return fullyQualifiedNameForClass;
			}
		}

		// Interface keys are consulted only after no class key matched, so a class wins over an
		// interface with the same simple name.
		for (String fullName : Demo.projectExt.interfaceModels.keySet()) {
			if (fullName.equals(defName) || fullName.endsWith("." + defName)) {
				fullyQualifiedNameForClass = fullName;
				return fullyQualifiedNameForClass;
			}
		}
		for (String fullName : Demo.project.getLibraryTypes().keySet()) {
			if (fullName.equals(defName) || fullName.endsWith("." + defName)) {
				fullyQualifiedNameForClass = fullName;
				return fullyQualifiedNameForClass;
			}
		}
		return defName;
	}

	public boolean isTypeParameter() {
		return isTypeParameter;
	}

	public TypeForExprNode getSuperTypeOfTypeParameter() {
		return superTypeOfTypeParameter;
	}

	/**
	 * Leaves name untouched, so the tag and the type-parameter flag are independent of each other.
	 */
	public void makeTypeParameter(String name, TypeForExprNode sType) {
		this.typeParaName = name;
		this.superTypeOfTypeParameter = sType;
		this.isTypeParameter = true;
	}

	public TypeForExprNode getForArray() {
		return forArray;
	}

	/**
	 * Counts char as numeric, although getNumericGrade ranks char at -1, below every other numeric
	 * tag.
	 */
	public boolean isNumericType() {
		return isByte() || isShort() || isInt() || isLong() || isFloat()
				|| isDouble() || isChar();
	}

	public boolean isAnyType()// this type is special
	{
		return name.equals("AnyType");
	}

	public static TypeForExprNode createAnyType() {
		TypeForExprNode t = new TypeForExprNode();
		t.name = "AnyType";
		return t;
	}

	private boolean isFloat() {
		return name.equals("float");
	}

	private boolean isChar() {
		return name.equals("char");
	}

	private boolean isLong() {
		return name.equals("long");
	}

	private boolean isShort() {
		return name.equals("short");
	}

	private boolean isByte() {
		return name.equals("byte");
	}

	public boolean isDouble() {
		return name.equals("double");
	}

	public boolean isLambdaFuncType() {
		return name.equals("LambdaFunc");
	}

	/**
	 * Keeps the caller's argument list rather than copying it.
	 */
	public void makeLambdaType(List<TypeForExprNode> argTypes,
			TypeForExprNode retType) {
		this.name = "LambdaFunc";
		forFuncArgTypes = argTypes;
		forFuncRetType = retType;
	}

	/**
	 * Hashes the getfullname string, so nodes with the same tag, defName and nested element names
	 * hash alike; class type arguments and function signatures do not affect the hash.
	 */
	@Override
	public int hashCode() {
		int ret = getfullname().hashCode();
		return ret;
	}

	public SymTab getForStruct() {
		return forStruct;
	}

	public TypeForExprNode getForPointer() {
		return forPointer;
	}

	public TypeForExprNode getForSet() {
		return forSet;
	}

	public TypeForExprNode getForList() {
		return forList;
	}

	public TypeForExprNode getForMap1() {
		return forMap1;
	}

	public TypeForExprNode getForMap2() {
		return forMap2;
	}

	public SymTab getStruct() {
		return forStruct;
	}

	/**
	 * Returns the stored element node itself, not a copy, so changes to the result show up in this
	 * array.
	 */
	public TypeForExprNode dearray() {
		if (this.name.equals("Array")) {
			return forArray;
		}
		return null;
	}

	public static TypeForExprNode createErrorType() {
		TypeForExprNode ret = new TypeForExprNode();
		ret.name = "ErrorType";
		return ret;
	}
	public boolean isErrorType() {
		return name.equals("ErrorType");
	}

	/**
	 * Unlike dearray, hands back a fresh copy of the target, so the caller may change it without
	 * touching this node.
	 */
	public TypeForExprNode depointer() {
		if (name.equals("Pointer")) {// true pointer
			return forPointer.copy();
		} else {
			return null;
		}
	}

	/**
	 * Retags in place; child fields belonging to an earlier tag keep their old values.
	 */
	public void makepointer(TypeForExprNode p) {
		name = "Pointer";
		forPointer = p;
	}

	public void makearray(TypeForExprNode p) {
		name = "Array";
		forArray = p;
	}

	public void makeset(TypeForExprNode p) {
		name = "Set";
		forSet = p;
	}

	public void makelist(TypeForExprNode p) {
		this.name = "List";
		this.forList = p;
	}

	public void makemap(TypeForExprNode p1, TypeForExprNode p2) {
		this.name = "Map";
		this.forMap1 = p1;
		this.forMap2 = p2;
	}

	public void makestruct(SymTab s) {
		this.name = "Struct";
		this.forStruct = s;
	}

	/**
	 * The binding is looked up at once only when a project exists; otherwise it stays null and
	 * getTypeBindingForClass tries again later.
	 */
	public void makeClass(String className) {
		name = "Class";
		defName = className;
		if (Demo.project != null) {
			itbForClass = Demo.project.getTypeBindingByName(className);
		}
	}

	// ////use this method to avoid NPE
	public ITypeBinding getTypeBindingForClass() {
		// The lookup runs at most once per node after the project exists; while the project is
		// null checkAlready stays false, so a later call may still succeed.
		if (itbForClass == null) {
			if (!checkAlready) {
				if (Demo.project != null) {
					itbForClass = Demo.project.getTypeBindingByName(defName);
					checkAlready = true;
				} else {
					System.err.println("Why the project is null?");
				}
			}
		}
		return itbForClass;
	}

	public void setTypeBindingForClass(ITypeBinding itb) {
		itbForClass = itb;
	}

	public void makeint() {
		name = "int";
	}

	public void makedouble() {
		name = "double";
	}

	public boolean isInt() {
		return name.equals("int");
	}

	public boolean isBool() {
		return name.equals("boolean");
	}

	public boolean isClass() {
		return name.equals("Class");
	}

	public void makePtr() {
		this.name = "ptr";
	}

	public boolean isPtr() {
		return name.equals("ptr");
	}
	public void makebool() {
		name = "boolean";
	}

	/**
	 * Checks run in a fixed order and the first that applies decides. Any two numeric tags are
	 * compatible, e.g. char with double. For pointers, unequal types pass only when this is the
	 * generic "ptr", so ptr accepts a Pointer but a Pointer does not accept ptr. Containers need
	 * the same tag; Map needs equal key and value types; Arrays need equal element types. Anything
	 * not covered, such as two different Structs, gives false.
	 */
	public boolean isCastCompatible(TypeForExprNode t1) {
		if (equals(t1)) {
			return true;
		} else if (isNumericType() && t1.isNumericType()) {
			return true;
		} else if (isBool() && t1.isBool()) {
			return true;
		} else if (isPtrOrPointer() && t1.isPtrOrPointer()) {// c style void *...
			if (isPtrOrPointer() && t1.isPtrOrPointer()) {// c style void *...
				if (equals(t1)) {
					return true;
				}
				if (isPtr()) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		} else if (isAbstractType() || t1.isAbstractType()) {
			if (!name.equals(t1.name)) {
				return false;
			}
			// A null element type on this side means the element type is unknown and accepts any
			// Set; a null only on t1's side does not.
			if (isSetType()) {// isCastCompatible for set is special
				if (getForSet() == null) {
					return true;
				}
				if (t1.getForSet() == null) {
					return false;
				}
				return getForSet().isCastCompatible(t1.getForSet());
			} else if (isListType()) {
				if (getForList() == null) {
					return true;
				}
				if (t1.getForList() == null) {
					return false;
				}
				return getForList().isCastCompatible(t1.getForList());
			} else if (isMapType()) {
				if (getForMap1().equals(t1.getForMap1())
						&& getForMap2().equals(t1.getForMap2())) {
					return true;
				}
				return false;
			}
			System.err
					.println("This line should not be executed, because abstract type can only be Set, List, Or Map!");
			return false;
		} else if (isArray() || t1.isArray()) {
			if (isArray() && t1.isArray()) {
				return getForArray().equals(t1.getForArray());
			}
			return false;
		} else if (isClass() || t1.isClass()) {
			if (isClass() && t1.isClass()) {
				// Names are compared ignoring case, so "point" and "Point" count as the same class
				// before any binding is consulted.
				if (defName.equalsIgnoreCase(t1.defName)) {
					return true;
				}
				ITypeBinding itb1 = getTypeBindingForClass();
				ITypeBinding itb2 = t1.getTypeBindingForClass();
				// In JDT, itb2.isCastCompatible(itb1) asks whether a value of t1's type can be
				// cast to this node's type; without both bindings the answer is false.
				if (itb1 != null && itb2 != null) {
					boolean r = itb2.isEqualTo(itb1);
					if (!r) {
						r = itb2.isCastCompatible(itb1);
					}
					return r;
				}
				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Joins two types into the narrowest type both fit into; null means they have none, and
	 * ErrorType is returned when TypeUtils rejects either input. AnyType yields a copy of the
	 * other side. Numbers widen to the higher grade: int (2) with float (4) gives float, and char
	 * (-1) with short (1) gives short. A numeric paired with a non-numeric, or a boolean with a
	 * non-boolean, gives null.
	 */
	public static TypeForExprNode getCommonAncestor(TypeForExprNode t1,
			TypeForExprNode t2) {
		if (t1.equals(t2)) {
			return t1.copy();
		}
		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			return createErrorType();
		}
		if (t1.isAnyType()) {
			return t2.copy();
		} else if (t2.isAnyType()) {
			return t1.copy();
		}
		// The empty branch lets two non-numeric types fall through to the later checks.
		if (!t1.isNumericType() && !t2.isNumericType()) {
		} else {
			if (t1.isNumericType() && t2.isNumericType()) {
				int numGrade1 = t1.getNumericGrade();
				int numGrade2 = t2.getNumericGrade();
				if (numGrade1 > numGrade2) {
					return t1.copy();
				} else {
					return t2.copy();
				}
			} else {
				return null;
			}
		}

		if (!t1.isBool() && !t2.isBool()) {
		} else {
			if (t1.isBool() && t2.isBool()) {
				return t1.copy();
			} else {
				return null;
			}
		}
		// Containers join only with containers of the same tag; an unknown element on one side
		// takes the other side's element, and a Map joins its key and value types separately.
		if (t1.isAbstractType() || t2.isAbstractType()) {
			if (!t1.isAbstractType() || !t2.isAbstractType()) {
				return null;// so strict
			}
			if (!t1.name.equals(t2.name)) {
				return null;// so strict
			}
			if (t1.isSetType()) {// getCommonAncestor for set is special
				TypeForExprNode eleType = null;
				if (t1.getForSet() == null && t2.getForSet() == null) {
					return t1.copy();
				}
				if (t1.getForSet() == null) {
					eleType = t2.getForSet().copy();
				} else {
					if (t2.getForSet() == null) {
						eleType = t1.getForSet().copy();
					} else {
						eleType = getCommonAncestor(t1.getForSet(),
								t2.getForSet());
					}
				}
				if (eleType == null) {
					return null;
				}
				TypeForExprNode retType = new TypeForExprNode();
				retType.makeset(eleType);
				return retType;
			} else if (t1.isListType()) {
				TypeForExprNode eleType = null;
				// Two Lists that both have an unknown element are equal and were already returned
				// by the opening equals check, so at least one element exists here.
				if (t1.getForList() == null) {
					eleType = t2.getForList().copy();
				} else {
					if (t2.getForList() == null) {
						eleType = t1.getForList().copy();
					} else {
						eleType = getCommonAncestor(t1.getForList(),
								t2.getForList());
					}
				}
				if (eleType == null) {
					return null;
				}
				TypeForExprNode retType = new TypeForExprNode();
				retType.makelist(eleType);
				return retType;
			} else if (t1.isMapType()) {
				TypeForExprNode eleType1 = getCommonAncestor(t1.getForMap1(),
						t2.getForMap1());
				TypeForExprNode eleType2 = getCommonAncestor(t1.getForMap2(),
						t2.getForMap2());
				if (eleType1 == null || eleType2 == null) {
					return null;
				}
				TypeForExprNode retType = new TypeForExprNode();
				retType.makemap(eleType1, eleType2);
				return retType;
			} else if (t1.isLambdaFuncType()) {
				if (!t1.equals(t2)) {
					return null;
				}
				return t1.copy();
			}
		}
		if (t1.isArray() || t2.isArray()) {
			if (t1.isArray() && t2.isArray()) {
				TypeForExprNode eleType = getCommonAncestor(t1.getForArray(),
						t2.getForArray());
				if (eleType == null) {
					return null;
				}
				TypeForExprNode retType = new TypeForExprNode();
				retType.makearray(eleType);
				return retType;
			} else {
				return null;
			}
		}
		// ptr joins with ptr, Pointer or Class and yields a copy of the more specific side, e.g.
		// ptr with Class Foo gives Foo.
		if (t1.isPtr() || t2.isPtr()) {
			if (t1.isPtr() && (t2.isPtr() || t2.isPointer() || t2.isClass())) {
				return t2.copy();
			} else if (t2.isPtr()
					&& (t1.isPtr() || t1.isPointer() || t1.isClass())) {
				return t1.copy();
			} else {
				return null;
			}

		}
		// Neither side is ptr here, so both are Pointers; unequal targets widen to the generic
		// ptr.
		if (t1.isPtrOrPointer() || t2.isPtrOrPointer()) {
			if (t1.isPtrOrPointer() && t2.isPtrOrPointer()) {
				if (t1.equals(t2)) {
					return t1.copy();
				}
				TypeForExprNode ret = new TypeForExprNode();
				ret.makePtr();
				return ret;
			} else {
				return null;
			}
		}
		// Two classes join at their nearest common superclass, taking that binding and its
		// qualified name; two type variables join only when their simple names match, and the
		// result is tagged Class. Interfaces, or a class mixed with a type variable, fall through
		// to null.
		if (t1.isClassOrTypeVar() || t2.isClassOrTypeVar()) {
			if (t1.isClassOrTypeVar() && t2.isClassOrTypeVar()) {
				ITypeBinding itb1 = t1.getTypeBindingForClass();
				ITypeBinding itb2 = t2.getTypeBindingForClass();
				if (itb1 == null || itb2 == null) {
					return null;
				}
				if (itb1.isClass() && itb2.isClass()) {
					ITypeBinding anceCls = getLCSuperClass(itb1, itb2);
					if (anceCls == null) {
						return null;
					} else {
						TypeForExprNode ret = new TypeForExprNode();
						ret.makeClass(anceCls.getQualifiedName(), anceCls);
						return ret;
					}
				} else if (itb1.isTypeVariable() && itb2.isTypeVariable()) {// T
																			// in
																			// Set<T>(generic method)
					if (itb1.getName().equals(itb2.getName())) {// just a simple
																// name
																// equality
																// check
						TypeForExprNode ret = new TypeForExprNode();
						ret.makeClass(itb1.getQualifiedName(), itb1);
						return ret;
					}
				}
			} else {
				return null;
			}
		}
		// Reached by every pair no earlier check handles, e.g. two different Structs.
		return null;
	}

	public boolean isClassOrTypeVar() {
		return isClass() || name.equals("TypeVariable");
	}

	public static TypeForExprNode createTypeVarType(ITypeBinding itb) {
		TypeForExprNode ret = new TypeForExprNode();
		ret.name = "TypeVariable";
		ret.defName = itb.getQualifiedName();
		ret.itbForClass = itb;
		return ret;
	}

	// the nearest common superclass, found by walking both superclass chains
	// from the root downwards
	private static ITypeBinding getLCSuperClass(ITypeBinding itb1,
			ITypeBinding itb2) {
		if (itb1.isClass() && itb2.isClass()) {
			List<ITypeBinding> sups1 = new ArrayList<>();
			for (ITypeBinding cur = itb1; cur != null; cur = cur
					.getSuperclass()) {
				sups1.add(cur);
			}
			List<ITypeBinding> sups2 = new ArrayList<>();
			for (ITypeBinding cur = itb2; cur != null; cur = cur
					.getSuperclass()) {
				sups2.add(cur);
			}

			ITypeBinding comSup = null;
			// Both lists run from the leaf to the root, so the loop starts at the last index.
			// Example: chains [B, A, Object] and [C, A, Object] agree on Object and A, then stop
			// at B versus C, giving A; if the roots differ it returns null.
			for (int i = sups1.size(), j = sups2.size(); i > 0
					&& j > 0
					&& sups1.get(i - 1).getQualifiedName()
							.equals(sups2.get(j - 1).getQualifiedName()); i--, j--) {

				comSup = sups1.get(i - 1);
			}
			return comSup;
		}
		return null;
	}

	public boolean isPtrOrPointer() {
		return isPointer() || isPtr();
	}


	private boolean isAbstractType() {
		return isSetType() || isListType() || isMapType();
	}

	/**
	 * Ranks the widening order byte < short < int < long < float < double; any other tag, char
	 * included, gets -1 and so loses every comparison in getCommonAncestor.
	 */
	private int getNumericGrade() {
		if (isByte()) {
			return 0;
		} else if (isShort()) {
			return 1;
		} else if (isInt()) {
			return 2;
		} else if (isLong()) {
			return 3;
		} else if (isFloat()) {
			return 4;
		} else if (isDouble()) {
			return 5;
		}
		return -1;
	}

	private static TypeForExprNode getCommonAncestorClass(TypeForExprNode cls1,
			TypeForExprNode cls2) {
		cls1.getTypeBindingForClass();
		cls2.getTypeBindingForClass();

		return null;
	}

	public void setname(String n) {
		name = n;
	}

	public String getname() {
		return name;
	}

	/**
	 * Builds the declaration head in C style: a non-empty defName wins, a Pointer appends "*", an
	 * Array drops its brackets (getTail supplies them), and containers print as setof, list or
	 * map. Example: an array of arrays of int gives header "int" and tail "[][]".
	 */
	public String getHeader() {
		String ret = name;
		// makeint and makebool write "int" and "boolean", so these branches fire only for tags set
		// by setname.
		if (name.equals("Int")) {
			ret = "int";
		} else if (name.equals("Bool")) {
			ret = "bool";
		} else if (name.equals("ptr")) {
			ret = "ptr";
		}
		if (!defName.equals("")) {
			ret = defName;
		} else if (name.equals("Pointer") && forPointer != null) {
			ret = forPointer.getHeader() + "*";
		}
		else if (name.equals("Array") && forArray != null) {
			ret = forArray.getHeader(); // type[][]->type
		} else if (name.equals("Set") && forSet != null) {
			ret = "setof(" + forSet.getHeader() + ")";
		} else if (name.equals("List") && forList != null) {
			ret = "list(" + forList.getHeader() + ")";
		} else if (name.equals("Map") && forMap1 != null && forMap2 != null) {
			ret = "map(" + forMap1.getHeader() + "," + forMap2.getHeader()
					+ ")";
		} else if (isFuncType()) {
			return getTypeExpString();
		}
		return ret;
	}

	/**
	 * Adds one "[]" per nested Array level and stops at the first non-array element.
	 */
	public String getTail() {
		String ret = "";
		if (name.equals("Array")) {
			ret = "[]" + forArray.getTail();
		}
		return ret;
	}

	/**
	 * Matches pattern against t and records each pattern parameter's matched type in results under
	 * its name. The caller supplies the map, which may already hold bindings, and bindings made
	 * before a failure remain in it.
	 */
	public static boolean MatchPattern(TypeForExprNode pattern,
			TypeForExprNode t, Map<String, TypeForExprNode> results) {

		return MatchPattern_Rec(pattern, t, results);

	}

	private static boolean MatchPattern_Rec(TypeForExprNode pattern,
			TypeForExprNode t, Map<String, TypeForExprNode> results) {
		// The first occurrence of a parameter binds a copy of t; later occurrences must equal that
		// binding or be a class or type variable with the same defName. Example: map(<K>,<K>)
		// against map(int,int) binds K to int and then accepts the second int; against
		// map(int,double) it fails.
		if (pattern.isPatternParameterType()) {
			if (pattern == null || t == null) {
				return true;
			}
			// A t that is itself a pattern-parameter node compares equal here, since equals checks
			// only tag and defName, and nothing is bound.
			if (pattern.equals(t)) {// most common cases
				return true;
			}
			String pName = pattern.getParaName();
			if (!results.containsKey(pName)) {
				results.put(pName, t.copy());
				return true;
			}
			TypeForExprNode prevMatch = results.get(pName);
			if (t.equals(prevMatch)) {
				return true;
			}
			if (t.isClassOrTypeVar() && prevMatch.isClassOrTypeVar()
					&& t.defName.equals(prevMatch.defName)) {
				return true;
			}
			return false;
		}
		// Tags must agree, except that a Class may match a TypeVariable and the reverse.
		if (!pattern.name.equals(t.name)
				&& (!pattern.isClassOrTypeVar() || !t.isClassOrTypeVar())) {
			return false;
		} else {
			if (pattern.defName != null && !pattern.defName.equals(t.defName)) {
				return false;
			}
			if (pattern.name.equals("Pointer")) {
				return MatchPattern_Rec(pattern.forPointer, t.forPointer,
						results);
			} else if (pattern.name.equals("Array") && pattern.forArray != null) {
				return MatchPattern_Rec(pattern.forArray, t.forArray, results);
			} else if (pattern.name.equals("List") && pattern.forList != null) {
				return MatchPattern_Rec(pattern.forList, t.forList, results);
			} else if (pattern.name.equals("List") && pattern.forList == null) {
				return true;
			} else if (pattern.name.equals("Set") && pattern.forSet != null) {
				return MatchPattern_Rec(pattern.forSet, t.forSet, results);
			} else if (pattern.name.equals("Set") && pattern.forSet == null) {
				return true;
			} else if (pattern.name.equals("Map") && pattern.forMap1 != null && pattern.forMap2 != null) {
				return MatchPattern_Rec(pattern.forMap1, t.forMap1, results)
						&& MatchPattern_Rec(pattern.forMap2, t.forMap2, results);
			} else if (pattern.name.equals("Map")) {
				return true;
			} else if (pattern.name.equals("ptr")) {
				return true;
			} else if (pattern.isClassOrTypeVar() && t.isClassOrTypeVar()) {// TODO::compare
																			// the
																			// parameters
				return pattern.defName.equals(t.defName);
			}
			else if (pattern.name.equals("FuncType")) {
				List<TypeForExprNode> tArg1 = pattern.forFuncArgTypes;
				List<TypeForExprNode> tArg2 = t.forFuncArgTypes;
				if (tArg1.size() != tArg2.size()) {
					return false;
				}
				for (int i = 0; i < tArg1.size(); i++) {
					if (!MatchPattern_Rec(tArg1.get(i), tArg2.get(i), results)) {
						return false;
					}
				}
				if (!MatchPattern_Rec(pattern.forFuncRetType, t.forFuncRetType,
						results)) {
					return false;
				}
				return true;
			} else if (pattern.isPrimitiveType() && t.isPrimitiveType()
					&& pattern.name.equals(t.name)) {
				return true;
			}
		}

		return false;
	}

	public boolean isPatternParameterType() {
		return name.equals("PatternParameterType");
	}

	public String getParaName() {
		return PatternParameterName;
	}

	public void setParaName(String n) {
		PatternParameterName = n;
	}

	public static TypeForExprNode createPatternParameter(String name) {
		TypeForExprNode ret = new TypeForExprNode();
		ret.setname("PatternParameterType");
		ret.setParaName(name);
		return ret;
	}

	/**
	 * Builds a new node with the same fields. Nested element, key, value and function types are
	 * copied recursively, while the Struct table, the binding, the type-parameter supertype and
	 * the wildcard bound are shared with this node.
	 */
	public TypeForExprNode copy() {
		TypeForExprNode ret = new TypeForExprNode();

		ret.isStatic = isStatic;
		ret.fullyQualifiedNameForClass = fullyQualifiedNameForClass;
		ret.isTypeParameter = isTypeParameter;
		ret.typeParaName = typeParaName;
		ret.superTypeOfTypeParameter = superTypeOfTypeParameter;
		ret.PatternParameterName = PatternParameterName;
		ret.itbForClass = itbForClass;
		ret.checkAlready = checkAlready;
		ret.forWildCard = forWildCard;
		ret.isGlobalDefintion = this.isGlobalDefintion;

		if (arguments != null) {
			List<TypeForExprNode> params = new ArrayList<>();
			for (TypeForExprNode tArg : arguments) {
				params.add(tArg.copy());
			}
			ret.arguments = arguments;
		}

		if (formParaForGeneric != null) {
			ret.formParaForGeneric = new ArrayList<>();
			for (String s : formParaForGeneric) {
				ret.formParaForGeneric.add(s);
			}
		}

		// The tag is set first so that tags without a branch below, such as FuncType and
		// LambdaFunc, still carry it; the branches then rebuild the children through the make*
		// methods.
		ret.name = name;
		if (name.equals("int")) {
			ret.makeint();
		} else if (name.equals("boolean")) {
			ret.makebool();
		} else if (name.equals("Pointer")) {// a pointer object
			if (forPointer != null) {
				ret.makepointer(forPointer.copy());
			} else {
				ret.makepointer(null);
			}

		} else if (name.equals("Array")) {
			// Assumes an Array always has an element type, as the element is copied without a null
			// test.
			ret.makearray(forArray.copy());
		} else if (name.equals("Set")) {
			if (forSet != null) {
				ret.makeset(forSet.copy());
			} else {
				// An unknown element stays unknown; the tag is set directly so no element is
				// created.
				ret.name = "Set";
				ret.forSet = null;
			}

		} else if (name.equals("List")) {
			if (forList != null) {
				ret.makelist(forList.copy());
			} else {
				ret.name = "List";
				ret.forList = null;
			}

		} else if (name.equals("Map")) {
			ret.makemap(forMap1.copy(), forMap2.copy());
			// TODO:Consider the Case: List<List>,List<Set>
		} else if (name.equals("Struct")) {
			ret.makestruct(forStruct);
		} else if (name.equals("temp")) {
			ret.name = "temp";
		} else if (name.equals("ptr")) {
			ret.makePtr();
		}
		else if (name.equals("Class")) {
			// makeClass may perform a fresh lookup, but the two-argument form then puts this
			// node's binding back.
			ret.makeClass(defName, itbForClass);
		} else if (name.equals("FuncType") || name.equals("LambdaFunc")) {
			List<TypeForExprNode> argTypes = new ArrayList<>();
			for (TypeForExprNode t : forFuncArgTypes) {
				argTypes.add(t.copy());
			}
			ret.forFuncArgTypes = argTypes;
			ret.forFuncRetType = forFuncRetType.copy();
		}
		// Assigned after the branches so that it always matches this node, whichever make* method
		// ran.
		ret.defName = defName;

		ret.isStatic = isStatic;
		return ret;
	}

	/**
	 * A null argument counts as equal. For composites the element types, or the key and value
	 * types of a Map, decide.
	 */
	@Override
	public boolean equals(Object t) {
		// Beyond the rules in the comment above, tag and defName must match first. A Set with an
		// unknown element equals any Set, and because an element's equals treats null as equal,
		// Set(int) also equals a Set with an unknown element. Generic classes also compare their
		// type arguments, FuncTypes compare argument lists and result, and other tags such as
		// LambdaFunc compare only tag and defName.
		if (t == null || t instanceof TypeForExprNode) {

		} else {
			return false;
		}
		TypeForExprNode anotherType = (TypeForExprNode) t;
		// The cast yields null only when t is null, so this returns true exactly for a null
		// argument.
		if (t == null || anotherType == null) {
			return true;
		}
		if (!name.equals(anotherType.name)) {
			return false;
		}
		if (!defName.equals(anotherType.defName)) {
			return false;
		}
		if (name.equals("Pointer")) {
			return forPointer.equals(anotherType.forPointer);
		}
		if (name.equals("Array") && forArray != null) {
			return forArray.equals(anotherType.forArray);
		}
		if (name.equals("Set") && forSet != null) {
			return forSet.equals(anotherType.forSet);
		}
		if (name.equals("Set") && forSet == null) {
			return true;
		}
		if (name.equals("List") && forList != null) {
			return forList.equals(anotherType.forList);
		}
		if (name.equals("Map") && forMap1 != null && forMap2 != null) {
			return forMap1.equals(anotherType.forMap1)
					&& forMap2.equals(anotherType.forMap2);
		}
		if (name.equals("Class") && name != null) {
			if (!defName.equals(anotherType.defName)) {
				return false;
			} else {
				// for currently, we just do the most simple case
				if (formParaForGeneric != null) {// test the arguments
					// The same list object, or both null, counts as equal without any element
					// comparison.
					if (arguments == anotherType.arguments) {
						return true;
					}
					if (arguments == null || anotherType.arguments == null) {
						return false;
					}
					// Both argument lists must have the same length and are compared in order.
					if (arguments.size() != anotherType.arguments.size()) {
						return false;
					}
					for (int i = 0; i < arguments.size(); i++) {
						if (!arguments.get(i).equals(anotherType.arguments
								.get(i))) {
							return false;
						}
					}
				}
			}
		}
		if (name.equals("FuncType")) {
			if (forFuncArgTypes.size() != anotherType.forFuncArgTypes.size()) {
				return false;
			}
			for (int i = 0; i < forFuncArgTypes.size(); i++) {
				if (!forFuncArgTypes.get(i).equals(
						anotherType.forFuncArgTypes.get(i))) {
					return false;
				}
			}
			return forFuncRetType.equals(anotherType.forFuncRetType);
		}
		return true;
	}

	/**
	 * Overwrites this object in place. Unlike copy(), it tests for "Int"/"Bool" rather than
	 * "int"/"boolean".
	 */
	public void cloneT(TypeForExprNode t) {
		// For Class and other tags without a branch, only name and defName are taken from t; this
		// node's binding, type arguments and earlier children are kept.
		name = t.name;
		defName = t.defName;
		if (t.name.equals("Int")) {
			makeint();
		} else if (t.name.equals("Bool")) {
			makebool();
		} else if (t.name.equals("Pointer")) {
			makepointer(t.forPointer.copy());
		} else if (t.name.equals("Array")) {
			makearray(t.forArray.copy());
		} else if (t.name.equals("Set")) {
			makeset(t.forSet == null ? null : t.forSet.copy());
		} else if (t.name.equals("List")) {
			makelist(t.forList == null ? null : t.forList.copy());
		} else if (t.name.equals("Map")) {
			makemap(t.forMap1.copy(), t.forMap2.copy());
		} else if (t.name.equals("Struct")) {
			makestruct(t.forStruct);
		} else if (t.name.equals("FuncType")) {
			makeFuncType(t.forFuncArgTypes, t.forFuncRetType);
		}
	}

	public void makeFuncType(List<TypeForExprNode> argType,
			TypeForExprNode retType) {
		this.forFuncArgTypes = argType;
		this.forFuncRetType = retType;
	}

	public String getDefName() {
		return defName;
	}

	/**
	 * Flattens the type into an underscore-joined name that hashCode relies on. Example: a List of
	 * int gives "List_int", and a Map from int to double gives "Map from int_double"; a non-empty
	 * defName replaces the whole string.
	 */
	public String getfullname() {
		String ret = name;
		if (!defName.equals("")) {
			ret = defName;
		} else if (name.equals("Pointer") && forPointer != null) {
			ret += "_" + forPointer.getfullname();
		} else if (name.equals("Array") && forArray != null) {
			ret += "_" + forArray.getfullname();
		} else if (name.equals("Set") && forSet != null) {
			ret += "_" + forSet.getfullname();
		} else if (name.equals("List") && forList != null) {
			ret += "_" + forList.getfullname();
		} else if (name.equals("Map") && forMap1 != null && forMap2 != null) {
			ret += " from " + forMap1.getfullname() + "_"
					+ forMap2.getfullname();
		}
		return ret;
	}

	@Override
	public String toString() {
		return getTypeExpString();
	}

	/**
	 * The argument list is stored as given, so later changes to it by the caller change this type.
	 */
	public static TypeForExprNode createFuncType(List<TypeForExprNode> argTypes,
			TypeForExprNode tResult) {
		
		TypeForExprNode ret=new TypeForExprNode();
		ret.name="FuncType";
		ret.forFuncArgTypes=argTypes;
		ret.forFuncRetType=tResult;
		return ret;
	}

	/**
	 * Renders the readable form also used by toString. Examples: a Pointer to int gives "int *",
	 * and a FuncType taking int and boolean and returning double gives "funcType(int, boolean :
	 * double)".
	 */
	public String getTypeExpString() {
		String ret = name;
		if (!defName.equals("")) {
			ret = defName;
		} else if (name.equals("Pointer") && forPointer != null) {
			ret = forPointer.getTypeExpString() + " *";
		} else if (name.equals("Array") && forArray != null) {
			ret = forArray.getTypeExpString() + "[]";
		} else if (name.equals("Set") && forSet != null) {
			ret = "setof(" + forSet.getTypeExpString() + ")";
		} else if (name.equals("List") && forList != null) {
			ret = "list(" + forList.getTypeExpString() + ")";
		} else if (name.equals("Map") && forMap1 != null && forMap2 != null) {
			ret = "map(" + forMap1.getTypeExpString() + ","
					+ forMap2.getTypeExpString() + ")";
		} else if (this.isPatternParameterType()) {
			ret = "<" + this.PatternParameterName + ">";
		} else if (name.equals("FuncType")) {
			ret="funcType(";
			boolean bFirst=true;
			for(TypeForExprNode t:this.forFuncArgTypes){
				if(!bFirst){ret+=", ";}
				bFirst=false;
				ret+=t.getTypeExpString();
			}
			ret+=" : "+this.forFuncRetType.getTypeExpString()+")";
		}
		// Actual type arguments take precedence: when present they are printed and the formal
		// parameter names are not. Example: Class java.util.Map with arguments String and int
		// gives "java.util.Map<java.lang.String,int>".
		if (getArguments() != null) {
			ret += "<";
			boolean bFirst = true;
			for (TypeForExprNode t : getArguments()) {
				if (!bFirst) {
					ret += ",";
				}
				bFirst = false;
				ret += t.getTypeExpString();
			}
			ret += ">";
			return ret;
		}
		if (this.isParameteredGeneric()) {
			ret += "<";
			boolean bFirst = true;
			for (String argName : this.getFormalParameter()) {
				if (!bFirst) {
					ret += ",";
				}
				bFirst = false;
				ret += argName;
			}
			ret += ">";
			return ret;
		} else {
			return ret;
		}
	}

	public static TypeForExprNode parseTypeExpStr(String typestr) {
		// A ";" is appended before lexing, and the parser builds MyAST nodes.
		SimpleLexer lexer=new SimpleLexer(InputUtils.String2InputStream(typestr+";"));
		SimpleParser parser=new SimpleParser(lexer);
		parser.setASTNodeClass("edu.melnevan.cs.antlr.MyAST");
		TypeForExprNode tp = null;
		try {
			tp = parser.typexp();
		} catch (Exception e) {
			// On failure the stack trace is printed and a dialog appears only when the parser
			// recorded no messages of its own; the method then returns null.
			e.printStackTrace();
			if(parser.getErmsg()==null || parser.getErmsg().size()==0){
				JOptionPane.showMessageDialog(null, "Error:"+e.getMessage());
			}
		}
		return tp;
	}

	public boolean isPrimitiveType() {
		if (name.equals("int") || name.equals("boolean") || name.equals("char")
				|| name.equals("float") || name.equals("short")
				|| name.equals("byte") || name.equals("long")
				|| name.equals("double")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For Set, List and Array it compares with the element type; for Class java.util.Set or
	 * java.util.List it finds the formal parameter named "E" and compares with the argument at the
	 * same index, so both lists must be set. Because equals treats null as equal, any type counts
	 * as the element of a container whose element is unknown.
	 */
	public boolean isElementTypeOf(TypeForExprNode t) {
		if (t.isSetType()) {
			return equals(t.getForSet());
		} else if (t.isListType()) {
			return equals(t.getForList());
		} else if (t.isArray()) {
			return equals(t.getForArray());
		} else if (t.isClass()) {
			// only java.util.Set and java.util.List are supported
			if (t.getDefName().equals("java.util.Set")) {
				List<String> fps = t.getFormalParameter();
				List<TypeForExprNode> realArgs = t.getArguments();
				for (int i = 0; i < fps.size(); i++) {
					if (fps.get(i).equals("E")) {
						return equals(realArgs.get(i));
					}
				}
				return false;
			} else if (t.getDefName().equals("java.util.List")) {
				List<String> fps = t.getFormalParameter();
				List<TypeForExprNode> realArgs = t.getArguments();
				for (int i = 0; i < fps.size(); i++) {
					if (fps.get(i).equals("E")) {
						return equals(realArgs.get(i));
					}
				}
				return false;
			}
		}
		return false;
	}


	public boolean isSetType() {
		if (name.equals("Set")) {
			return true;
		}
		return false;
	}

	public boolean isFuncType() {

		return name.equals("FuncType");
	}

	public void setForSet(TypeForExprNode t) {
		forSet = t;
	}

	public boolean isListType() {
		return name.equals("List");
	}

	public void setForList(TypeForExprNode t) {
		forList = t;
	}

	public boolean isMapType() {
		return name.equals("Map");
	}

	public void setForMap(TypeForExprNode tele1, TypeForExprNode tele2) {
		forMap1 = tele1;
		forMap2 = tele2;
	}

	/**
	 * Performs the same test as isClass; interfaces are tagged "Class" too.
	 */
	public boolean isClassOrInterface() {
		return name.equals("Class");
	}

	public boolean isPointer() {
		return name.equals("Pointer");
	}

	public void setStatic(boolean b) {
		this.isStatic = b;
	}

	public boolean isArray() {
		return name.equals("Array");
	}


	public void setArgsForParameteredType(List<TypeForExprNode> arguments) {
		this.arguments = arguments;
	}

	public List<TypeForExprNode> getArguments() {
		return arguments;
	}

	// 有形参就是泛型类
	public boolean isParameteredGeneric() {// has parameter
		if (formParaForGeneric != null) {
			return true;
		} else {
			return false;
		}

	}

	public List<String> getFormalParameter() {
		return formParaForGeneric;
	}

	////做一份拷贝吧///
	public void setFormalParameter(List<String> formalParameter) {
		List<String> fp = new ArrayList<>();
		for (String p : formalParameter) {
			fp.add(p);
		}
		this.formParaForGeneric = fp;
	}

	public void makeByte() {
		name = "byte";
	}

	public void makeShort() {
		name = "short";
	}

	public void makeLong() {
		name = "long";
	}

	public void makeChar() {
		name = "char";
	}

	public void makeDouble() {
		name = "double";
	}

	public void makeFloat() {
		name = "float";
	}

	public static TypeForExprNode createBoolType() {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makebool();
		return ret;
	}

	/**
	 * Map is not counted as a container here, unlike in isAbstractType.
	 */
	public boolean isContainerType() {
		return isSetType()||isListType()||isArray();
	}

	public static TypeForExprNode createPtr() {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makePtr();
		return ret;
	}

	public static TypeForExprNode createSetType(TypeForExprNode eleType) {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makeset(eleType);
		return ret;
	}

	/**
	 * Returns the stored node itself, not a copy, and null for any other tag, Map included.
	 */
	public TypeForExprNode getElementType() {
		if (isSetType()) {
			return forSet;
		} else if (isListType()) {
			return forList;
		} else if (isArray()) {
			return forArray;
		}
		return null;// error
	}

	public static TypeForExprNode createListType(TypeForExprNode eleType) {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makelist(eleType);
		return ret;
	}

	public static TypeForExprNode createIntType() {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makeint();
		return ret;
	}

	public static TypeForExprNode createArrayType(TypeForExprNode eleType) {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makearray(eleType);
		return ret;
	}

	/**
	 * Decides by the binding, so a String class whose binding cannot be found is not reported as a
	 * string.
	 */
	public boolean isStringType() {
		if (isClass() && getTypeBindingForClass() != null
				&& getTypeBindingForClass().getQualifiedName() != null
				&& getTypeBindingForClass().getQualifiedName()
						.equals("java.lang.String")) {
			return true;
		}
		return false;
	}

	public static TypeForExprNode createStringType() {

		TypeForExprNode ret = new TypeForExprNode();
		ret.makeClass("java.lang.String");
		return ret;
	}

	public void makeClass(String defName, ITypeBinding t) {
		makeClass(defName);
		this.itbForClass = t;
	}

	/**
	 * Unlike makeClass, no lookup is done; the binding is whatever the caller passes.
	 */
	public void makeTypeVariable(String defName, ITypeBinding t) {
		this.defName = defName;
		name = "TypeVariable";
		this.itbForClass = t;
	}

	public void setDefName(String defN) {
		this.defName = defN;
	}

	/**
	 * Leaves name unchanged; only defName becomes "WildCard", which then takes over the renderings
	 * and equals.
	 */
	public void makeWildCarType(TypeForExprNode tWB) {
		defName = "WildCard";
		forWildCard = tWB;
	}

	public static TypeForExprNode createCharType() {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makeChar();
		return ret;
	}

	public boolean isCharType() {
		return name.equals("char");
	}

	public List<TypeForExprNode> getFuncArgTypes() {
		return forFuncArgTypes;
	}

	public TypeForExprNode getFuncResultType() {
		return forFuncRetType;
	}

	public boolean isGlobalProperty() {
		return isGlobalDefintion;
	}

	public void setGlobalPropertyFlag() {
		isGlobalDefintion = true;
	}

	/**
	 * makeClass may look up a binding, but the null passed here replaces it, and since
	 * checkAlready stays false getTypeBindingForClass looks it up again on first use.
	 */
	public static TypeForExprNode createClassType(String defName) {
		TypeForExprNode ret = new TypeForExprNode();
		ret.makeClass(defName, null);
		return ret;
	}

	public boolean isStaticType() {
		return isStatic;
	}

	/**
	 * True when the container's element type is unknown.
	 */
	public boolean isVoidContainerType() {//Set<?>,List<?>
		return (isSetType()&&getForSet()==null) ||(isListType()&&getForList()==null);
	}

	public static TypeForExprNode createPointer(TypeForExprNode eleT) {
		TypeForExprNode ret=new TypeForExprNode();
		ret.makepointer(eleT);
		return ret;
	}
}
