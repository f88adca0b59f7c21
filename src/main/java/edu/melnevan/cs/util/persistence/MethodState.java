/*
 * Saves and restores the specification of each method in Demo.projectExt.methodModels as XML
 * method elements. save writes one element per stored model whose owning interface or class is
 * still in the project, with its verified flag, preconditions, postconditions and assertion
 * variables. Condition text is flattened to one line through ClassState.multiLineToOneLine and
 * restored on load through ClassState.oneLineToMultiLine. Postconditions and assertion variables
 * also keep a status and a list of prover names, stored as numbered attributes. load turns one
 * element back into a MethodModel, sets the project's verified flag and raises the global id
 * counters to the largest ids it reads.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ProgramPointModifyUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

class MethodState {
	/**
	 * Keys are written in the map's own iteration order, and a null key is skipped.
	 */
	public static void save(Element methodsElement) {
		System.out.println(">>>Saving methods state...<<<");
		Set<String> keys = Demo.projectExt.methodModels.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String methodName = iter.next();
			if (methodName == null)
				continue;
			System.out.println("Saving Method Info: " + methodName);
			// if methods in classes or interface classes were deleted, the
			// states will not saved
			String ifOrCid = ProgramPointModifyUtils
					.findIfOrCidByMethodId(methodName);
			// The owner id is derived from the method id string. A method whose owner is no longer
			// a project type is not written, so its model is not in the saved file.
			if (!Demo.project.projectContainType(ifOrCid))
				continue;
			MethodModel methodModel = Demo.projectExt.methodModels
					.get(methodName);
			Element methodElement = methodsElement.addElement("method");
			methodElement.addAttribute("name", methodName);
			// save verified state
			if (Demo.project.isVerified(methodName))
				methodElement.addAttribute("verified", "true");
			else
				methodElement.addAttribute("verified", "false");

			// The model is fetched without a null check, so every non-null key that reaches this
			// point must map to a model.
			List<Precondition> preconditions = methodModel.getPreconditions();
			savePreconditions(methodElement, preconditions);
			List<Postcondition> postconditions = methodModel
					.getPostconditions();
			savePostconditions(methodElement, postconditions);
			List<AssertionVariable> assertionVariables = methodModel
					.getAssertionVariables();
			saveAssertionVariables(methodElement, assertionVariables);
		}
		System.out.println(">>>Methods state save!<<<");
	}

	/**
	 * Empty lists still produce an empty preconditions element, which loadPreconditions needs
	 * because it reads that child without a null check.
	 */
	static void savePreconditions(Element methodElement,
			List<Precondition> preconditions) {
		Element preconditionsElement = methodElement
				.addElement("preconditions");
		for (Precondition precondition : preconditions) {
			Element preconditionElement = preconditionsElement
					.addElement("precondition");
			String preconStr = precondition.getPreconditionStr();
			// store as one line
			String oneLineStr = ClassState.multiLineToOneLine(preconStr);
			preconditionElement.setText(oneLineStr);
			preconditionElement.addAttribute("id",
					String.valueOf(precondition.getId()));
			preconditionElement.addAttribute("inherited",
					String.valueOf(precondition.isInherited()));
		}
	}

	static void savePostconditions(Element methodElement,
			List<Postcondition> postconditions) {
		Element postconditionsElement = methodElement
				.addElement("postconditions");
		for (Postcondition postcondition : postconditions) {
			Element postconditionElement = postconditionsElement
					.addElement("postcondition");
			String postconStr = postcondition.getPostconditionStr();
			// store as one line
			String oneLineStr = ClassState.multiLineToOneLine(postconStr);
			postconditionElement.setText(oneLineStr);
			postconditionElement.addAttribute("id",
					String.valueOf(postcondition.getId()));
			postconditionElement.addAttribute("inherited",
					String.valueOf(postcondition.isInherited()));
			// 保存verified状态
			postconditionElement.addAttribute("status", "" + postcondition.getStatus());
			// The provedby element is added even when the list is null, but provedbyCnt is set
			// only for a non-null list. Each name becomes a numbered attribute: names [p, q] give
			// provedbyCnt="2", provedby0="p" and provedby1="q".
			Element provedbys = postconditionElement.addElement("provedby");
			List<String> provedbyNames = postcondition.getProvedby();
			if (provedbyNames != null) {
				postconditionElement.addAttribute("provedbyCnt", ""
						+ provedbyNames.size());
				for (int ind = 0; ind < provedbyNames.size(); ind++) {
					provedbys.addAttribute("provedby" + ind, provedbyNames
							.get(ind));
				}
			}

		}
	}

	/**
	 * Same layout as the postconditions, except that everything is held in attributes: id, name,
	 * expm, expc, status and the numbered prover names.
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
			assertionVariableElement.addAttribute("expm", assertionVariable
					.getExpm());
			assertionVariableElement.addAttribute("expc", assertionVariable
					.getExpc());
			// 保存verified状态
			assertionVariableElement.addAttribute("status", "" + assertionVariable.getStatus());
			Element provedbys = assertionVariableElement.addElement("provedby");
			List<String> provedbyNames = assertionVariable.getProvedby();
			if (provedbyNames != null) {
				assertionVariableElement.addAttribute("provedbyCnt", ""
						+ provedbyNames.size());
				for (int ind = 0; ind < provedbyNames.size(); ind++) {
					provedbys.addAttribute("provedby" + ind, provedbyNames
							.get(ind));
				}
			}

		}
	}

	/**
	 * Only the exact string true marks the method verified. A missing or different value sets it
	 * to false, so every loaded method overwrites its verified flag.
	 */
	public static void load(Element methodElement) {
		String methodId = methodElement.attributeValue("name");
		// load method verified status
		String vStatus = methodElement.attributeValue("verified");
		if ("true".equals(vStatus))
			Demo.project.setVerified(methodId,true);
		else
			Demo.project.setVerified(methodId,false);
		Element preconditionsElement = methodElement.element("preconditions");
		List<Precondition> preconditions = loadPreconditions(methodId,
				preconditionsElement);
		// For example, ids 4 and 11 read while PreconditionCount is 6 leave it at 11; a higher
		// counter is never lowered.
		for (Precondition precon : preconditions) {
			if (precon.getId() > Demo.PreconditionCount)
				Demo.PreconditionCount = precon.getId();
		}
		Element postconditionsElement = methodElement
				.element("postconditions");
		List<Postcondition> postconditions = loadPostconditions(methodId,
				postconditionsElement);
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
		// The new model replaces any model already stored under the same method id.
		MethodModel methodModel = new MethodModel();
		methodModel.setPreconditions(preconditions);
		methodModel.setPostconditions(postconditions);
		methodModel.setAssertionVariables(assertionVariables);
		Demo.projectExt.methodModels.put(methodId, methodModel);
	}

	private static List<Precondition> loadPreconditions(String methodId,
			Element preconditionsElement) {
		List<Precondition> preconditions = new ArrayList<Precondition>();
		// Each precondition child needs a numeric id, since Integer.parseInt throws on a missing
		// or malformed one; a missing inherited attribute reads as false.
		List<Element> children = preconditionsElement.elements();
		for (Element child : children) {
			if ("precondition".equals(child.getName())) {
				List<String> specSetNames = new ArrayList<String>();
				// transfers one line string to multi-line
				String preconStr = ClassState.oneLineToMultiLine(child
						.getText());
				Precondition precond = new Precondition(preconStr, Boolean
						.parseBoolean(child.attributeValue("inherited")));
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
		List<Element> children = postconditionsElement.elements();
		for (Element child : children) {
			// transfers one line string to multi-line
			String postStr = ClassState.oneLineToMultiLine(child.getText());
			// Every child, whatever its name, is fully parsed and needs a numeric id, but only
			// postcondition children reach the result.
			Postcondition postcond = new Postcondition(postStr, Boolean
					.parseBoolean(child.attributeValue("inherited")), null);
			postcond.setId(Integer.parseInt(child.attributeValue("id")));
			// status is applied only when present; without it, setStatus is not called.
			String statusStr = child.attributeValue("status");
			if (statusStr != null)
				postcond.setStatus(Boolean.parseBoolean(statusStr));
			List<String> provedbyNames = new ArrayList<String>();
			// Without provedbyCnt, setProvedby is never called. With a count of n, provedby0
			// through provedby(n-1) are read from the provedby child, and an absent attribute adds
			// null. If that child is absent, an empty list is set.
			String pvdCntStr = child.attributeValue("provedbyCnt");
			if (pvdCntStr != null) {
				int provedByCnt = Integer.parseInt(pvdCntStr);
				Element provedbys = child.element("provedby");
				if (provedbys != null) {
					for (int ind = 0; ind < provedByCnt; ind++) {
						provedbyNames.add(provedbys.attributeValue("provedby"
								+ ind));
					}

				}
				postcond.setProvedby(provedbyNames);
			}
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
		List<Element> children = assertionVariablesElement.elements();
		for (Element child : children) {
			if ("assertionVariable".equals(child.getName())) {
				List<String> specSetNames = new ArrayList<String>();
				AssertionVariable av = new AssertionVariable(child
						.attributeValue("name"), child.attributeValue("expm"),
						child.attributeValue("expc"), methodId);
				av.setId(Integer.parseInt(child.attributeValue("id")));
				String stat = child.attributeValue("status");
				// Only an exact "true" calls setStatus; any other or missing value leaves it
				// uncalled, whereas postconditions parse any present value.
				if (stat != null && stat.equals("true"))
					av.setStatus(true);
				List<String> provedbyNames = new ArrayList<String>();
				// Prover names are restored as for postconditions: the count comes from
				// provedbyCnt and the names from numbered attributes of the provedby child.
				String pvdCntStr = child.attributeValue("provedbyCnt");
				if (pvdCntStr != null) {
					int provedByCnt = Integer.parseInt(pvdCntStr);
					Element provedbys = child.element("provedby");
					if (provedbys != null) {
						for (int ind = 0; ind < provedByCnt; ind++) {
							provedbyNames.add(provedbys
									.attributeValue("provedby" + ind));
						}

					}
					av.setProvedby(provedbyNames);
				}
				assertionVariables.add(av);
			}
		}
		return assertionVariables;
	}
}
