/*
 * Writes one class model from the project's shared class map into a dom4j XML subtree, and
 * rebuilds a class model from such a subtree. save looks the class up by name and writes its
 * verified flag. It then hands the function, constraint and method lists to saveFunctions,
 * saveProperties and saveMethods, each of which adds one container element. load reads the same
 * attributes and containers by name, builds a fresh ClassModel through the private loaders, and
 * puts it into the class map, replacing any earlier entry for that name. Function bodies and
 * constraint text are escaped with ClassState.multiLineToOneLine on save and restored with
 * ClassState.oneLineToMultiLine on load.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.view.Method;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Holds no state of its own; every member is static and reads or writes Demo.projectExt and
 * Demo.project.
 */
class LibClassState {

	static void save(Element classes, String className) {
		System.out.println(">>>Saving classes " + className + " state...<<<"); //$NON-NLS-1$ //$NON-NLS-2$
		Demo.projectExt.classModels.keySet();
		ClassModel classModel = Demo.projectExt.classModels.get(className);
		// An unknown class name writes nothing, not even an empty class element.
		if (classModel == null)
			return;
		Element classElement = classes.addElement("class"); //$NON-NLS-1$
		// save class name
		classElement.addAttribute("name", className); //$NON-NLS-1$
		// Stored as "true" or "false"; load restores the flag only when this attribute is present.
		classElement.addAttribute("verified", String.valueOf(Demo.project.isVerified(className))); //$NON-NLS-1$
		// save functions
		List<Function> functions = Demo.projectExt.classModels.get(className).getFunctions();
		saveFunctions(classElement, functions);
		// save properties
		List<Constraint> properties = Demo.projectExt.classModels.get(className).getConstraints();
		saveProperties(classElement, properties);
		// save methods
		List<Method> methods = Demo.projectExt.classModels.get(className).getMethods();
		saveMethods(classElement, methods);
		System.out.println(">>>Classes " + className + " state saved!<<<"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes one function element per list entry, in list order, with scalar fields as attributes
	 * and the parameter types and names as indexed attributes on two child elements; this layout
	 * must match what loadFunctions reads back.
	 */
	static void saveFunctions(Element classElement, List<Function> functions) {
		Element functionsElement = classElement.addElement("functions"); //$NON-NLS-1$
		for (Function function : functions) {
			Element functionElement = functionsElement.addElement("function"); //$NON-NLS-1$
			functionElement.addAttribute("id", "" + function.getId()); //$NON-NLS-1$ //$NON-NLS-2$
			functionElement.addAttribute("status", String.valueOf(function.getStatus())); //$NON-NLS-1$
			functionElement.addAttribute("symbolType", function.getSymbolType() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Every function needs a return type here, since its expression string is taken;
			// loadFunctions parses the string back with TypeUtils.GetTypeForExprNodeFromString.
			functionElement.addAttribute("returnType", function.getReturnType().getTypeExpString()); //$NON-NLS-1$
			functionElement.addAttribute("funcName", function.getFuncName() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			functionElement.addAttribute("arity", String.valueOf(function.getArity()) + ""); //$NON-NLS-1$ //$NON-NLS-2$
			functionElement.addAttribute("inheritFrom", function.getInheritFrom()); //$NON-NLS-1$
			// function types
			Element ptypes = functionElement.addElement("parameterTypes"); //$NON-NLS-1$
			List<TypeForExprNode> paraTypes = function.getParameterTypes();
			// Attributes are numbered from zero, so a function with two parameters gets ptype0 and
			// ptype1; loadFunctions reads indices 0 to arity-1, so the list length is expected to
			// equal the arity.
			for (int ind = 0; ind < paraTypes.size(); ind++) {
				ptypes.addAttribute("ptype" + ind, "" + paraTypes.get(ind).getTypeExpString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// parameterNames
			Element pNames = functionElement.addElement("parameterNames"); //$NON-NLS-1$
			List<String> paraNames = function.getParameterNames();
			for (int ind = 0; ind < paraNames.size(); ind++) {
				pNames.addAttribute("pname" + ind, "" + paraNames.get(ind)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// escape backslashes and line breaks so the body fits in one attribute
			String fstr = function.getFunctionStr();
			// A function with no body text skips the escaping; loadFunctions likewise unescapes
			// functionStr only when it is non-null.
			if (fstr != null) {
				fstr = ClassState.multiLineToOneLine(fstr);
			}
			functionElement.addAttribute("implemented", function.isImplemented() + ""); //$NON-NLS-1$ //$NON-NLS-2$

			functionElement.addAttribute("functionStr", fstr); //$NON-NLS-1$

			// The element text is the function's toString form; loadFunctions rebuilds the
			// function from the attributes alone and does not read this text.
			functionElement.setText(function.toString());
		}
	}

	/**
	 * Writes each constraint's id, proof flag and owner name as attributes, with its escaped text
	 * as element text, under a container named constraints, the name load looks for.
	 */
	static void saveProperties(Element classElement, List<Constraint> properties) {
		Element propertiesElement = classElement.addElement("constraints"); //$NON-NLS-1$
		for (Constraint property : properties) {
			Element propertyElement = propertiesElement.addElement("constraint"); //$NON-NLS-1$
			propertyElement.addAttribute("id", "" + property.getId()); //$NON-NLS-1$ //$NON-NLS-2$
			propertyElement.addAttribute("proved", "" + property.isProved()); //$NON-NLS-1$ //$NON-NLS-2$
			propertyElement.addAttribute("theClassName", //$NON-NLS-1$
					"" + property.getTheClassNameOrInterfaceName()); // save theClassName
			String propStr = property.getPropertyStr();
			// Escaping keeps the line breaks through the round trip; loadProperties applies the
			// inverse before building the Constraint.
			propStr = ClassState.multiLineToOneLine(propStr);
			propertyElement.setText(propStr);
		}
	}

	/**
	 * Method text is stored as plain element text without the one-line escaping used for functions
	 * and constraints, and loadMethods reads it back unchanged.
	 */
	static void saveMethods(Element classElement, List<Method> methods) {
		Element methodsElement = classElement.addElement("methods"); //$NON-NLS-1$
		for (Method method : methods) {
			Element methodElement = methodsElement.addElement("method"); //$NON-NLS-1$
			methodElement.addAttribute("id", method.getId() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			methodElement.setText(method.getMethodStr());
		}
	}

	/**
	 * The three sections are found by element name, so their order in the file does not matter,
	 * but a missing section yields null and the matching loader then fails on it.
	 */
	public static void load(Element classElement) {
		String classId = classElement.attributeValue("name"); //$NON-NLS-1$
		// load verified status
		String verStr = classElement.attributeValue("verified"); //$NON-NLS-1$
		if (verStr != null) {
			// parseBoolean gives true only for "true" in any letter case; any other value clears
			// the flag.
			Boolean verified = Boolean.parseBoolean(verStr);
			Demo.project.setVerified(classId, verified);
		}
		// load Functions
		Element functionsElement = classElement.element("functions"); //$NON-NLS-1$
		List<Function> functions = loadFunctions(functionsElement, classId);
		// load constraints
		Element propertiesElement = classElement.element("constraints"); //$NON-NLS-1$
		List<Constraint> properties = loadProperties(propertiesElement);
		// load methods
		Element methodsElement = classElement.element("methods"); //$NON-NLS-1$
		List<Method> methods = loadMethods(methodsElement);
		// fill in the map
		ClassModel classModel = new ClassModel();
		classModel.setFunctions(functions);
		classModel.setConstraints(properties);
		classModel.setMethods(methods);

		Demo.projectExt.classModels.put(classId, classModel);
	}

	// To load functions.
	private static List<Function> loadFunctions(Element functionsElement, String classId) {
		List<Function> functions = new ArrayList<Function>();
		// Children with other names are skipped by the name check below, and an empty container
		// yields an empty list.
		List<Element> children = functionsElement.elements();
		for (Element child : children) {
			if ("function".equals(child.getName())) { //$NON-NLS-1$
				// parseInt throws NumberFormatException if the id is missing or not numeric, which
				// aborts the whole class load.
				int funcId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				String status = child.attributeValue("status"); //$NON-NLS-1$
				String symbolType = child.attributeValue("symbolType"); //$NON-NLS-1$
				TypeForExprNode returnType = TypeUtils
						.GetTypeForExprNodeFromString(child.attributeValue("returnType")); //$NON-NLS-1$
				String funcName = child.attributeValue("funcName"); //$NON-NLS-1$
				int arity = Integer.parseInt(child.attributeValue("arity")); //$NON-NLS-1$
				String inheritFrom = child.attributeValue("inheritFrom"); //$NON-NLS-1$

				List<TypeForExprNode> ptypes = new ArrayList<TypeForExprNode>();
				List<String> pnames = new ArrayList<String>();
				// get(0) throws if the child is absent; saveFunctions always writes both child
				// elements, even when they have no attributes.
				Element parameterTypes = (Element) child.elements("parameterTypes").get(0); //$NON-NLS-1$
				Element parameterNames = (Element) child.elements("parameterNames").get(0); //$NON-NLS-1$

				if (arity != 0) {
					// The saved arity, not the number of attributes present, sets how many
					// parameters are read: with arity 2 the loop reads ptype0/pname0 and
					// ptype1/pname1, and an index with no saved attribute gives null from
					// attributeValue.
					for (int ind = 0; ind < arity; ind++) {
						TypeForExprNode ptype = TypeUtils.GetTypeForExprNodeFromString(parameterTypes //$NON-NLS-1$
								.attributeValue("ptype" + ind));
						ptypes.add(ptype);
						String pname = parameterNames.attributeValue("pname" + ind); //$NON-NLS-1$
						pnames.add(pname);
					}
				}
				boolean implemented = Boolean.parseBoolean(child.attributeValue("implemented")); //$NON-NLS-1$

				String funcStr = child.attributeValue("functionStr"); //$NON-NLS-1$
				if (funcStr != null) {
					// Reverses the escaping in saveFunctions, which is that of ClassState.multiLineToOneLine.
					funcStr = ClassState.oneLineToMultiLine(funcStr);
				}

				Function function = new Function(symbolType, returnType, arity, funcName, funcStr, null, classId,
						ptypes, pnames, inheritFrom);// body's null
				function.setImplemented(implemented);
				function.setId(funcId);
				function.setFunctionStr(funcStr);
				// Boolean.valueOf yields true only for "true" in any letter case, which matches
				// the String.valueOf form written by saveFunctions.
				function.setStatus(Boolean.valueOf(status));
				functions.add(function);
			}
		}
		return functions;
	}

	// To load properties.
	private static List<Constraint> loadProperties(Element propertiesElement) {
		List<Constraint> properties = new ArrayList<Constraint>();
		List<Element> children = propertiesElement.elements();
		for (Element child : children) {
			if ("constraint".equals(child.getName())) { //$NON-NLS-1$
				int propId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				boolean proved = Boolean.parseBoolean(child.attributeValue("proved")); //$NON-NLS-1$
				String theClassName = child.attributeValue("theClassName"); //$NON-NLS-1$
				// The element text is the one-line form written by saveProperties and is turned
				// back into multi-line text before the constraint is built.
				String propStr = child.getText();
				propStr = ClassState.oneLineToMultiLine(propStr);
				properties.add(new Constraint(propId, propStr, null, proved, theClassName));
			}
		}
		return properties;
	}

	private static List<Method> loadMethods(Element methodsElement) {
		List<Method> methods = new ArrayList<Method>();
		List<Element> children = methodsElement.elements();
		for (Element child : children) {
			if ("method".equals(child.getName())) { //$NON-NLS-1$
				// Method ids must parse as integers, like function and constraint ids; the method
				// text is used exactly as read.
				int methodId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				String methodStr = child.getText();
				methods.add(new Method(methodId, methodStr));
			}
		}
		return methods;
	}
}
