/*
 * Writes one interface model from the project's shared interface map into a dom4j XML subtree, and
 * rebuilds one from it. save emits the verified flag and four containers in turn: inherited
 * function symbols, own function symbols, inherited constraint templates and own constraint
 * templates. load finds each container by name and reads the inherited symbols with this class's
 * loadInheritFunctions. It reads the other three containers through the matching loaders of
 * InterfaceState, tags the results with the interface name, and stores a new InterfaceModel in the
 * map, replacing any earlier entry. Of the text saved here, only the own-constraint text passes
 * through ClassState's one-line escaping.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * Holds no state of its own; every member is static and works on Demo.projectExt, Demo.project and
 * Demo.ConstraintTemplateCount.
 */
class LibInterfaceState {

	static void save(Element interfacesElement, String interfaceName) {
		System.out.println(">>>Saving Interface " + interfaceName + " state <<<"); //$NON-NLS-1$ //$NON-NLS-2$
		InterfaceModel interfaceModel = Demo.projectExt.interfaceModels.get(interfaceName);
		// An interface not present in the map writes nothing, not even an empty interface element.
		if (interfaceModel == null)
			return;
		Element interfaceElement = interfacesElement.addElement("interface"); //$NON-NLS-1$

		interfaceElement.addAttribute("name", interfaceName); //$NON-NLS-1$
		interfaceElement.addAttribute("verified", String.valueOf(Demo.project.isVerified(interfaceName))); //$NON-NLS-1$
		// save InheritFuncSymbols
		List<FuncSymbol> inheritFunctions = interfaceModel.getInheritFunctionSymbols();
		saveInheritFunctions(interfaceElement, inheritFunctions);
		// save FuncSymbols
		List<FuncSymbol> functions = interfaceModel.getFunctionSymbols();
		saveFunctions(interfaceElement, functions);
		// save InheritConstraints
		List<ConstraintTemplate> inheritProperties = interfaceModel.getInheritConstraints();
		saveInheritProperties(interfaceElement, inheritProperties);
		// save Constraints
		List<ConstraintTemplate> properties = interfaceModel.getConstraints();
		saveProperties(interfaceElement, properties);

		System.out.println(">>>Interfaces " + interfaceName + " state saved!<<<"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes each inherited symbol under inheritFuncSymbols with the same attribute layout as
	 * saveFunctions; both lists use funcSymbol children, so only the container name tells them
	 * apart on load.
	 */
	static void saveInheritFunctions(Element interfaceElement, List<FuncSymbol> inheritFunctions) {
		Element inheritFunctionsElement = interfaceElement.addElement("inheritFuncSymbols"); //$NON-NLS-1$
		for (FuncSymbol function : inheritFunctions) {
			Element functionElement = inheritFunctionsElement.addElement("funcSymbol"); //$NON-NLS-1$
			functionElement.addAttribute("id", function.getId() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			functionElement.addAttribute("status", String.valueOf(function.getStatus())); //$NON-NLS-1$
			functionElement.addAttribute("symbolType", function.getSymbolType()); //$NON-NLS-1$
			// Every symbol needs a return type, since its expression string is taken here and
			// parsed back on load.
			functionElement.addAttribute("returnType", function.getReturnType().getTypeExpString()); //$NON-NLS-1$
			functionElement.addAttribute("funcName", function.getFuncName()); //$NON-NLS-1$
			functionElement.addAttribute("arity", String.valueOf(function.getArity())); //$NON-NLS-1$
			functionElement.addAttribute("inheritFrom", function.getInheritFrom()); //$NON-NLS-1$

			// function types
			Element ptypes = functionElement.addElement("parameterTypes"); //$NON-NLS-1$
			List<TypeForExprNode> paraTypes = function.getParameterTypes();
			// Indices start at zero, and the loaders read exactly arity entries, so one ptype and
			// one pname are expected per parameter.
			for (int ind = 0; ind < paraTypes.size(); ind++) {
				ptypes.addAttribute("ptype" + ind, "" + paraTypes.get(ind).getTypeExpString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// parameterNames
			Element pNames = functionElement.addElement("parameterNames"); //$NON-NLS-1$
			List<String> paraNames = function.getParameterNames();
			for (int ind = 0; ind < paraNames.size(); ind++) {
				pNames.addAttribute("pname" + ind, "" + paraNames.get(ind)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The signature text is not read back; loadInheritFunctions and loadFunctions build
			// symbols from the attributes only.
			functionElement.setText(function.getSignature());
		}
	}

	/**
	 * Same layout as saveInheritFunctions, placed under a funcSymbols container instead.
	 */
	static void saveFunctions(Element interfaceElement, List<FuncSymbol> funcs) {
		Element functionsElement = interfaceElement.addElement("funcSymbols"); //$NON-NLS-1$
		for (FuncSymbol function : funcs) {
			Element functionElement = functionsElement.addElement("funcSymbol"); //$NON-NLS-1$
			functionElement.addAttribute("id", function.getId() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			functionElement.addAttribute("status", String.valueOf(function.getStatus())); //$NON-NLS-1$
			functionElement.addAttribute("symbolType", function.getSymbolType()); //$NON-NLS-1$
			functionElement.addAttribute("returnType", function.getReturnType().getTypeExpString()); //$NON-NLS-1$
			functionElement.addAttribute("funcName", function.getFuncName()); //$NON-NLS-1$
			functionElement.addAttribute("arity", String.valueOf(function.getArity())); //$NON-NLS-1$
			functionElement.addAttribute("inheritFrom", function.getInheritFrom()); //$NON-NLS-1$

			// function types
			Element ptypes = functionElement.addElement("parameterTypes"); //$NON-NLS-1$
			List<TypeForExprNode> paraTypes = function.getParameterTypes();
			for (int ind = 0; ind < paraTypes.size(); ind++) {
				ptypes.addAttribute("ptype" + ind, "" + paraTypes.get(ind).getTypeExpString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// parameterNames
			Element pNames = functionElement.addElement("parameterNames"); //$NON-NLS-1$
			List<String> paraNames = function.getParameterNames();
			for (int ind = 0; ind < paraNames.size(); ind++) {
				pNames.addAttribute("pname" + ind, "" + paraNames.get(ind)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			functionElement.setText(function.getSignature());
		}
	}

	/**
	 * Inherited templates are written as raw element text without the one-line escaping used in
	 * saveProperties; loadInheritProperties likewise reads the text as is.
	 */
	static void saveInheritProperties(Element interfaceElement, List<ConstraintTemplate> inheritProps) {
		Element inheritPropsElement = interfaceElement.addElement("inheritConstraints"); //$NON-NLS-1$
		for (ConstraintTemplate prop : inheritProps) {
			Element functionElement = inheritPropsElement.addElement("constraint"); //$NON-NLS-1$
			functionElement.addAttribute("id", prop.getId() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			functionElement.setText(prop.getPropertyStr());
		}
	}

	static void saveProperties(Element interfaceElement, List<ConstraintTemplate> props) {
		// The container name starts with an upper-case C, and load asks for the same spelling; XML
		// element names are case-sensitive, so the two must change together.
		Element propsElement = interfaceElement.addElement("Constraints"); //$NON-NLS-1$
		for (ConstraintTemplate prop : props) {
			Element functionElement = propsElement.addElement("constraint"); //$NON-NLS-1$
			functionElement.addAttribute("id", prop.getId() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			String propStr = prop.getPropertyStr();
			// Escaped here and unescaped in loadProperties, so multi-line template text keeps its
			// line breaks.
			propStr = ClassState.multiLineToOneLine(propStr);
			functionElement.setText(propStr);
		}
	}

	public static void load(Element interfaceElement) {
		String interfaceId = interfaceElement.attributeValue("name"); //$NON-NLS-1$
		// load verified status
		String verStr = interfaceElement.attributeValue("verified"); //$NON-NLS-1$
		// A missing verified attribute leaves the project's flag for this interface untouched.
		if (verStr != null) {
			Boolean verified = Boolean.parseBoolean(verStr);
			Demo.project.setVerified(interfaceId, verified);
		}

		// load InheritFuncSymbols
		Element inheritFunctionsElement = interfaceElement.element("inheritFuncSymbols"); //$NON-NLS-1$
		// This call uses this class's own loader; the three sections below go through
		// InterfaceState instead.
		List<FuncSymbol> inheritFunctions = loadInheritFunctions(inheritFunctionsElement);
		// load FuncSymbols
		Element functionsElement = interfaceElement.element("funcSymbols"); //$NON-NLS-1$
		// After loading, each of the interface's own symbols is given this interface's name as its
		// owner; the inherited symbols loaded above are not tagged this way.
		List<FuncSymbol> functions = InterfaceState.loadFunctions(functionsElement);
		for (FuncSymbol fs : functions)
			fs.setClassOrInterfaceId(interfaceId);
		// load InheritConstraints
		Element inheritPropertiesElement = interfaceElement.element("inheritConstraints"); //$NON-NLS-1$
		List<ConstraintTemplate> inheritProperties = InterfaceState.loadInheritProperties(inheritPropertiesElement,
				interfaceId);
		// Demo.ConstraintTemplateCount is a shared counter that grows by the number of inherited
		// templates on every call; own templates are not added, and repeated loads keep adding.
		Demo.ConstraintTemplateCount += inheritProperties.size();
		// load Constraints
		Element propertiesElement = interfaceElement.element("Constraints"); //$NON-NLS-1$
		List<ConstraintTemplate> properties = InterfaceState.loadProperties(propertiesElement, interfaceId);

		// fill in the map
		InterfaceModel interfaceModel = new InterfaceModel();
		interfaceModel.setInheritFunctionSymbols(inheritFunctions);
		interfaceModel.setFunctionSymbols(functions);
		interfaceModel.setInheritConstraints(inheritProperties);
		interfaceModel.setConstraints(properties);
		Demo.projectExt.interfaceModels.put(interfaceId, interfaceModel);
	}

	// To loadInheritFuncSymbols.
	public static List<FuncSymbol> loadInheritFunctions(Element inheritFunctionsElement) {
		List<FuncSymbol> inheritFunctions = new ArrayList<FuncSymbol>();
		List<Element> children = inheritFunctionsElement.elements();
		for (Element child : children) {
			if ("funcSymbol".equals(child.getName())) { //$NON-NLS-1$
				// A missing or non-numeric id or arity throws NumberFormatException and stops the
				// load.
				int funcId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				String status = child.attributeValue("status"); //$NON-NLS-1$
				String symbolType = child.attributeValue("symbolType"); //$NON-NLS-1$
				TypeForExprNode returnType = TypeUtils
						.GetTypeForExprNodeFromString(child.attributeValue("returnType")); //$NON-NLS-1$
				String funcName = child.attributeValue("funcName"); //$NON-NLS-1$
				String inheritFrom = child.attributeValue("inheritFrom");
				int arity = Integer.parseInt(child.attributeValue("arity")); //$NON-NLS-1$

				List<TypeForExprNode> ptypes = new ArrayList<TypeForExprNode>();
				List<String> pnames = new ArrayList<String>();
				// Both child elements must exist, because get(0) throws otherwise; the save
				// methods always write them.
				Element parameterTypes = (Element) child.elements("parameterTypes").get(0); //$NON-NLS-1$
				Element parameterNames = (Element) child.elements("parameterNames").get(0); //$NON-NLS-1$
				if (arity != 0) {
					// arity drives the loop: with arity 3 it reads ptype0 to ptype2 and pname0 to
					// pname2, and an absent index gives null from attributeValue.
					for (int ind = 0; ind < arity; ind++) {
						TypeForExprNode ptype = TypeUtils.GetTypeForExprNodeFromString(parameterTypes //$NON-NLS-1$
								.attributeValue("ptype" + ind));
						ptypes.add(ptype);
						String pname = parameterNames.attributeValue("pname" + ind); //$NON-NLS-1$
						pnames.add(pname);
					}
				}
				// No owner id is set on the symbol here, unlike the class-side Function, which
				// receives its class id in the constructor.
				FuncSymbol fs = new FuncSymbol(symbolType, returnType, arity, funcName, ptypes, pnames, inheritFrom);
				fs.setId(funcId);
				// Boolean.valueOf maps anything but "true" in any letter case, including a missing
				// attribute, to false.
				fs.setStatus(Boolean.valueOf(status));
				inheritFunctions.add(fs);
			}
		}
		return inheritFunctions;
	}

	// To loadFuncSymbols.
	public static List<FuncSymbol> loadFunctions(Element functionsElement) {
		List<FuncSymbol> functions = new ArrayList<FuncSymbol>();
		List<Element> children = functionsElement.elements();
		for (Element child : children) {
			if ("funcSymbol".equals(child.getName())) { //$NON-NLS-1$
				int funcId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				String status = child.attributeValue("status"); //$NON-NLS-1$
				String symbolType = child.attributeValue("symbolType"); //$NON-NLS-1$
				TypeForExprNode returnType = TypeUtils
						.GetTypeForExprNodeFromString(child.attributeValue("returnType")); //$NON-NLS-1$
				String funcName = child.attributeValue("funcName"); //$NON-NLS-1$
				int arity = Integer.parseInt(child.attributeValue("arity")); //$NON-NLS-1$
				String inheritFrom = child.attributeValue("inheritFrom");

				List<TypeForExprNode> ptypes = new ArrayList<TypeForExprNode>();
				List<String> pnames = new ArrayList<String>();
				Element parameterTypes = (Element) child.elements("parameterTypes").get(0); //$NON-NLS-1$
				Element parameterNames = (Element) child.elements("parameterNames").get(0); //$NON-NLS-1$
				if (arity != 0) {
					// Same zero-based indexing as above; arity 0 reads nothing and leaves both
					// lists empty.
					for (int ind = 0; ind < arity; ind++) {
						TypeForExprNode ptype = TypeUtils.GetTypeForExprNodeFromString(parameterTypes //$NON-NLS-1$
								.attributeValue("ptype" + ind));
						ptypes.add(ptype);
						String pname = parameterNames.attributeValue("pname" + ind); //$NON-NLS-1$
						pnames.add(pname);
					}
				}
				FuncSymbol fs = new FuncSymbol(symbolType, returnType, arity, funcName, ptypes, pnames, inheritFrom);
				fs.setId(funcId);
				fs.setStatus(Boolean.valueOf(status));
				functions.add(fs);
			}
		}
		return functions;
	}

	// To loadInheritConstraintTemplates.
	public static List<ConstraintTemplate> loadInheritProperties(Element inheritPropertiesElement, String interfaceID) {
		List<ConstraintTemplate> inheritProperties = new ArrayList<ConstraintTemplate>();
		List<Element> children = inheritPropertiesElement.elements();
		for (Element child : children) {
			if ("constraint".equals(child.getName())) { //$NON-NLS-1$
				// A non-numeric or missing id throws NumberFormatException for the whole list.
				int propId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				String propStr = child.getText();
				inheritProperties.add(new ConstraintTemplate(propId, propStr, interfaceID));
			}
		}
		return inheritProperties;
	}

	// To load ConstraintTemplates.
	public static List<ConstraintTemplate> loadProperties(Element propertiesElement, String interfaceID) {
		List<ConstraintTemplate> properties = new ArrayList<ConstraintTemplate>();
		List<Element> children = propertiesElement.elements();
		for (Element child : children) {
			if ("constraint".equals(child.getName())) { //$NON-NLS-1$
				int propId = Integer.parseInt(child.attributeValue("id")); //$NON-NLS-1$
				String propStr = child.getText();
				// Turns the one-line form written by saveProperties back into its original line
				// breaks.
				propStr = ClassState.oneLineToMultiLine(propStr);
				properties.add(new ConstraintTemplate(propId, propStr, interfaceID));
			}
		}
		return properties;
	}
}
