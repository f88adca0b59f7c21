/*
 * Writes each program point's formulas into XML and rebuilds them into the shared Demo.projectExt
 * maps. save walks every entry of pptModels and passes each point's formula list to saveFormulas.
 * load reads one programPoint element, builds its formulas through loadFormulas, then links each
 * formula to the point and registers the point. Formula text goes through ClassState's one-line
 * and multi-line conversions, so the two directions must stay paired.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

class ProgramPointState{

	public static void save(Element pptsElement) {
		System.out.println(">>>Saving program points state...<<<");
		Set<Integer> keys = Demo.projectExt.pptModels.keySet();
		Iterator<Integer> iter = keys.iterator();
		while(iter.hasNext()){
			Integer pptId = iter.next();
			ProgramPointModel pptModel = Demo.projectExt.pptModels.get(pptId);
			
			Element pptElement = pptsElement.addElement("programPoint");
			pptElement.addAttribute("id", pptId.toString());
			
			List<Formula> formulas = pptModel.getFormulas();
			saveFormulas(pptElement,formulas);
		}
		System.out.println(">>>Program points state saved!<<<");
	}
	
	static void saveFormulas(Element pptElement,List<Formula> formulas) {
		Element formulasElement = pptElement.addElement("formulas");
		for(Formula formula : formulas){
			Element formulaElement = formulasElement.addElement("formula");
			/**
			 * add for save multiple line formula
			 * 
			 */
			String formStr = formula.getFormula();
			// Only this flattened attribute is read back. loadFormulas ignores the raw text set on
			// the element below and restores line breaks with ClassState.oneLineToMultiLine.
			String oneLineFormStr = ClassState.multiLineToOneLine(formStr);
			
			formulaElement.addAttribute("formula",oneLineFormStr);
			
			formulaElement.addAttribute("provedbyType", String.valueOf(formula.getProvedbyType()));
			// loadFormulas reads exactly this many provedbyN attributes, so this count decides how
			// many proof names come back.
			formulaElement.addAttribute("provedbyCount", String.valueOf(formula.getProvedbyCount()));
			formulaElement.addAttribute("type", String.valueOf(formula.getType()));
			formulaElement.addAttribute("groupby", String.valueOf(formula.getGroupby()));
			formulaElement.addAttribute("id", String.valueOf(formula.getId()));
			formulaElement.addAttribute("status", String.valueOf(formula.getStatus()));
			
			Element provedbys=formulaElement.addElement("provedby");
			List<String> provedbyNames=formula.getProvedby();
			if(provedbyNames !=null){
				for(int ind=0;ind<provedbyNames.size();ind++){
					// Names become indexed attributes on one provedby element, so the list [A, B]
					// gives provedby0=A and provedby1=B; a null list leaves the element empty.
					provedbys.addAttribute("provedby"+ind, provedbyNames.get(ind));
				}
			}
			formulaElement.setText(formula.getFormula());
		}
	}
	
	public static void load(Element pptElement){
		// A missing or non-numeric id attribute makes parseInt throw NumberFormatException, so
		// this point is not loaded.
		Integer pptId = Integer.parseInt(pptElement.attributeValue("id"));
		Element formulasElement = pptElement.element("formulas");
		List<Formula> formulas = loadFormulas(formulasElement, pptId);
	
		/**
		 * add for associate the program point in formula load
		 * 
		 */
		for(Formula form : formulas) {
			form.setPid(pptId);
			// The loop also raises Demo.AssertCount to the largest formula id seen across all
			// points loaded so far: starting at 5 with ids 3 and 7 it ends at 7, and a lower id
			// never lowers it.
			Demo.projectExt.formulaToPPT.put(form.getId(), pptId);
			/**
			 * add for find the max assert formula id
			 */
			if (form.getId()>Demo.AssertCount)
				Demo.AssertCount=form.getId();
		}
		
		ProgramPointModel pptModel = new ProgramPointModel(pptId);
		pptModel.setFormulas(formulas);
		Demo.projectExt.pptModels.put(pptId,pptModel);
	}
	
	static List<Formula> loadFormulas(Element formulasElement, int pptId) {
		List<Formula> formulas = new ArrayList<Formula>();
		// elements() returns every child whatever its name, and each is parsed as a formula; the
		// caller must pass a non-null formulas element.
		List<Element> formulaElements = formulasElement.elements();
		for(Element formulaElement : formulaElements){
			Integer formulaId = Integer.parseInt(formulaElement.attributeValue("id"));
			String formulaStr = formulaElement.attributeValue("formula");
			
			/**
			 * add for load file if formula have multiple line
			 * 
			 */
			formulaStr = ClassState.oneLineToMultiLine(formulaStr);
			
			// provedbyType stays 0 unless status reads as true and a provedbyType attribute
			// exists. Boolean.valueOf ignores case and gives false for null.
			int provedbyType = 0;
			int type = Integer.parseInt(formulaElement.attributeValue("type"));
			int groupby = Integer.parseInt(formulaElement.attributeValue("groupby"));
			int provedbyCount = Integer.parseInt(formulaElement.attributeValue("provedbyCount"));
			String status = formulaElement.attributeValue("status");
			if(Boolean.valueOf(status)){
				String st = formulaElement.attributeValue("provedbyType");
				if(st != null){
					provedbyType = Integer.parseInt(st);
				}
			}
			
			List<String> provedbyNames=new ArrayList<String>();
			Element provedbys = formulaElement.element("provedby");
			// A listed index with no matching attribute adds null, since attributeValue returns
			// null for a missing attribute.
			for(int ind=0;ind<provedbyCount;ind++){
				provedbyNames.add( provedbys.attributeValue("provedby"+ind));
			}
			
			Formula form = new Formula(formulaId, formulaStr, provedbyType, type, groupby, Boolean.valueOf(status));
			form.setProvedby(provedbyNames);
			formulas.add(form);
		}
		
		return formulas;
	}

	public static void main(String[] args) {
		Boolean b =Boolean.parseBoolean("true");
		System.out.println(b.toString());
	}

}
