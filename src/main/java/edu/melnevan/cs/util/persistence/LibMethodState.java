/*
 * Writes and reads the per-method specifications of one library type as XML, and rebuilds them
 * into the shared Demo.projectExt.methodModels map. save walks the methods declared on the type's
 * binding and writes one method element for each method that already has a stored model. Each
 * element holds the method's verified flag, preconditions, postconditions and assertion variables.
 * load turns one such element back into a MethodModel, registers it under its name and raises the
 * global id counters. Unlike MethodState, condition text is written unchanged, and no status or
 * provedby data is kept.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.GlobalPropertyUtils;
import edu.melnevan.cs.util.MethodUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

class LibMethodState {
	/**
	 * Global-property type names return before any binding lookup. For other types, a method with
	 * no stored model adds nothing, so the caller's methods element can stay empty.
	 */
	public static void save(Element methodsElement, String typeName) {
		System.out.println(">>>Saving methods state for type : " + typeName
				+ " ...<<<");
		if (GlobalPropertyUtils.isGPName(typeName)) {
			System.out
					.println(">>>No methods for global property type : "
							+ typeName + "<<<");
			return;
		}
		// getDeclaredMethods only returns methods declared on this type itself, so inherited
		// methods are not visited here.
		ITypeBinding itb = Demo.project.getLibraryType(typeName);
		IMethodBinding[] imbs = itb.getDeclaredMethods();
		for (IMethodBinding imb : imbs) {
			// This id string is the key into methodModels and the project's verified table, and it
			// is written as the name attribute that load uses as the key again.
			String methodName = MethodUtils.getMethodIdStr(imb);
			MethodModel methodModel = Demo.projectExt.methodModels
					.get(methodName);
			if (methodModel != null) {
				Element methodElement = methodsElement.addElement("method");
				methodElement.addAttribute("name", methodName);
				// verified is always written as "true" or "false"; load leaves the project flag
				// untouched when the attribute is absent.
				methodElement.addAttribute("verified", String.valueOf(Demo.project.isVerified(methodName)));
				List<Precondition> preconditions = methodModel
						.getPreconditions();
				savePreconditions(methodElement, preconditions);
				List<Postcondition> postconditions = methodModel
						.getPostconditions();
				savePostconditions(methodElement, postconditions);
				List<AssertionVariable> assertionVariables = methodModel
						.getAssertionVariables();
				saveAssertionVariables(methodElement, assertionVariables);
			}
		}
		System.out.println(">>>Methods for type: " + typeName
				+ " state save!<<<");
	}

	/**
	 * Each precondition becomes one element whose text is the condition string as-is, with id and
	 * inherited attributes. An empty list still yields an empty preconditions element, which
	 * loadPreconditions needs because it reads that child without a null check.
	 */
	static void savePreconditions(Element methodElement,
			List<Precondition> preconditions) {
		Element preconditionsElement = methodElement
				.addElement("preconditions");
		for (Precondition precondition : preconditions) {
			Element preconditionElement = preconditionsElement
					.addElement("precondition");
			preconditionElement.setText(precondition.getPreconditionStr());
			preconditionElement.addAttribute("id",
					String.valueOf(precondition.getId()));
			preconditionElement.addAttribute("inherited",
					String.valueOf(precondition.isInherited()));
		}
	}

	/**
	 * Same shape as the preconditions: text plus id and inherited, with no status or prover data.
	 */
	static void savePostconditions(Element methodElement,
			List<Postcondition> postconditions) {
		Element postconditionsElement = methodElement
				.addElement("postconditions");
		for (Postcondition postcondition : postconditions) {
			Element postconditionElement = postconditionsElement
					.addElement("postcondition");
			postconditionElement.setText(postcondition.getPostconditionStr());
			postconditionElement.addAttribute("id",
					String.valueOf(postcondition.getId()));
			postconditionElement.addAttribute("inherited",
					String.valueOf(postcondition.isInherited()));
		}
	}

	/**
	 * Assertion variables carry everything in attributes (id, name, expm, expc) and have no text
	 * content.
	 */
	static void saveAssertionVariables(Element methodElement,
			List<AssertionVariable> assertionVariables) {
		Element assertionVariablesElement = methodElement
				.addElement("assertionVariables");
		for (AssertionVariable assertionVariable : assertionVariables) {
			Element assertionVariableElement = assertionVariablesElement
					.addElement("assertionVariable");
			assertionVariableElement.addAttribute("id",
					String.valueOf(assertionVariable.getId()));
			assertionVariableElement.addAttribute("name",
					assertionVariable.getName());
			assertionVariableElement.addAttribute("expm",
					assertionVariable.getExpm());
			assertionVariableElement.addAttribute("expc",
					assertionVariable.getExpc());
		}
	}

	/**
	 * Reads one method element back. The verified flag is applied only when its attribute exists.
	 * The new MethodModel then replaces any model already stored under the same name.
	 */
	public static void load(Element methodElement) {
		String methodId = methodElement.attributeValue("name");
		String verStr = methodElement.attributeValue("verified");
		if (verStr != null)
			Demo.project.setVerified(methodId, Boolean.parseBoolean(verStr));
		Element preconditionsElement = methodElement.element("preconditions");
		List<Precondition> preconditions = loadPreconditions(methodId,
				preconditionsElement);
		// The id counters are raised to the largest loaded ids, as MethodState does, so new ids
		// do not reuse stored ones.
		for (Precondition precon : preconditions) {
			if (precon.getId() > Demo.PreconditionCount)
				Demo.PreconditionCount = precon.getId();
		}
		Element postconditionsElement = methodElement
				.element("postconditions");
		List<Postcondition> postconditions = loadPostconditions(methodId,
				postconditionsElement);
		// Same maximum rule for postconditions: ids 2 and 9 read while PostconditionCount is 4
		// leave it at 9, and a higher counter is never lowered.
		for (Postcondition postcon : postconditions) {
			if (postcon.getId() > Demo.PostconditionCount)
				Demo.PostconditionCount = postcon.getId();
		}
		Element assertionVariablesElement = methodElement
				.element("assertionVariables");
		List<AssertionVariable> assertionVariables = loadAssertionVariables(
				assertionVariablesElement, methodId);
		for (AssertionVariable av : assertionVariables) {
			if (av.getId() > Demo.AssertionVariableCount)
				Demo.AssertionVariableCount = av.getId();
		}
		MethodModel methodModel = new MethodModel();
		methodModel.setPreconditions(preconditions);
		methodModel.setPostconditions(postconditions);
		methodModel.setAssertionVariables(assertionVariables);
		Demo.projectExt.methodModels.put(methodId, methodModel);
	}

	private static List<Precondition> loadPreconditions(String methodId,
			Element preconditionsElement) {
		List<Precondition> preconditions = new ArrayList<Precondition>();
		// Only children named precondition are used. A missing or non-numeric id makes
		// Integer.parseInt throw, and a missing inherited attribute parses as false.
		List<Element> children = preconditionsElement.elements();
		for (Element child : children) {
			if ("precondition".equals(child.getName())) {
				List<String> specSetNames = new ArrayList<String>();
				Precondition precond = new Precondition(child.getText(),
						Boolean.parseBoolean(child.attributeValue("inherited")));
				precond.setId(Integer.parseInt(child.attributeValue("id")));
				precond.setMethodId(methodId);
				preconditions.add(precond);
			}
		}
		return preconditions;
	}

	private static List<Postcondition> loadPostconditions(String methodId,
			Element postconditionsElement) {
		List<Postcondition> postconditions = new ArrayList<Postcondition>();
		// Each child is built and given an id before its name is checked, so every child must
		// carry a numeric id, while only postcondition children are added to the result.
		List<Element> children = postconditionsElement.elements();
		for (Element child : children) {
			Postcondition postcond = new Postcondition(child.getText(),
					Boolean.parseBoolean(child.attributeValue("inherited")),
					null);
			postcond.setId(Integer.parseInt(child.attributeValue("id")));
			postcond.setMethodId(methodId);
			if ("postcondition".equals(child.getName())) {
				postconditions.add(postcond);
			}
		}
		return postconditions;
	}

	private static List<AssertionVariable> loadAssertionVariables(
			Element assertionVariablesElement, String methodId) {
		List<AssertionVariable> assertionVariables = new ArrayList<AssertionVariable>();
		// Attribute values go straight into the constructor, so a missing name, expm or expc
		// arrives as null.
		List<Element> children = assertionVariablesElement.elements();
		for (Element child : children) {
			if ("assertionVariable".equals(child.getName())) {
				List<String> specSetNames = new ArrayList<String>();
				AssertionVariable av = new AssertionVariable(child
						.attributeValue("name"), child.attributeValue("expm"),
						child.attributeValue("expc"), methodId);
				av.setId(Integer.parseInt(child.attributeValue("id")));
				assertionVariables.add(av);
			}
		}
		return assertionVariables;
	}
}
