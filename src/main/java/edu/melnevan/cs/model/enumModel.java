/*
 * Specializes ClassModel for an enum declaration. setEnumInfo reads the enum's simple name, its
 * name as written in the declaration and each constant's identifier from the JDT EnumDeclaration.
 */
package edu.melnevan.cs.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;

public class enumModel extends ClassModel{
	String enumName;
	String enumID;
	List<String> constants = new ArrayList<String>();
	Hashtable<String, ClassModel> clsOfConstants = new Hashtable<String,ClassModel>();
	
	public enumModel(){
		super();
	}
	
	public void setEnumInfo(EnumDeclaration enumDec){
		this.enumName = enumDec.getName().getIdentifier();
		this.enumID = enumDec.getName().getFullyQualifiedName();
		List<EnumConstantDeclaration> consts= enumDec.enumConstants();
		// Constants are appended in declaration order; calling setEnumInfo again adds them a
		// second time.
		for(EnumConstantDeclaration cst: consts){
			this.constants.add(cst.getName().getIdentifier());
		}
	}
	
}
