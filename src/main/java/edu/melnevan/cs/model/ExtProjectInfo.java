/*
 * Shared registry of per-project lookups. It holds editor bookkeeping keyed by file name: parsed
 * units, tab indices, text areas and edited text. It also maps program-point numbers, method ids
 * and class names to JDT nodes, and names to the interface, class, method and program-point
 * models. All maps are public except nameToDec, which is reached only through
 * setTypeIdToTypeDeclaration and getTypeDeclarationFromName. clearExtProjectInfo empties each map
 * in place, so code holding a map reference sees it empty rather than replaced.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.util.NameTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JTextArea;

import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ExtProjectInfo {
	public HashMap<String, CompilationUnit> file2CU=new HashMap<String, CompilationUnit>();
	/**
	 * Forward half of the file/tab mapping; tab2file holds the reverse, and callers must update
	 * both so the two directions agree.
	 */
	public HashMap<String,Integer> file2tab=new HashMap<String, Integer>();
	public HashMap<Integer,String> tab2file=new HashMap<Integer, String>();
	public HashMap<String,JTextArea> file2Jta=new HashMap<String,JTextArea>();

	//file 修改
	public HashMap<String, String> file2String= new HashMap<String, String>();
	/**
	 * Keyed by program-point number, the same integer key space as pptToArrayCreation and
	 * pptModels.
	 */
	public HashMap<Integer, MethodInvocInfo> pptToMinvoc=
			new HashMap<Integer, MethodInvocInfo>();
	public HashMap<Integer, ArrayCreation> pptToArrayCreation=
			new HashMap<Integer, ArrayCreation>();
	/**
	 * Keyed by method id string; AssertionVariable reads it, and a miss there makes it fall back
	 * to library method bindings with made-up parameter names.
	 */
	public HashMap<String, MethodDeclaration> methodName2Dec=
			new HashMap<String, MethodDeclaration>();
	public HashMap<String, FieldDeclaration[]> classToFields =
			new HashMap<String, FieldDeclaration[]>();
	/**
	 * 项目本身类classDecLaration
	 * 项目本身接口 interfaceDeclaration
	 */
	private Hashtable<String, TypeDeclaration> nameToDec = new Hashtable<String, TypeDeclaration>();
	//全局约束值
		//接口Model
		public Map<String, InterfaceModel> interfaceModels =  new HashMap<String, InterfaceModel>();
		//类Model
		public Map<String, ClassModel> classModels = new HashMap<String, ClassModel>();
		//方法Model
		public Map<String, MethodModel> methodModels = new HashMap<String, MethodModel>();
		//程序点Model
		public Map<Integer, ProgramPointModel> pptModels = new HashMap<Integer,  ProgramPointModel>();
		
		public Map<Integer, Integer> formulaToPPT = new HashMap<Integer, Integer>();
		
		public HashMap<String, CompilationUnit> projectUnits = new HashMap<String, CompilationUnit>();
		public HashMap<String, NameTable> packageTypes = new HashMap<String, NameTable>();

	/**
	 * 清除所有记录的项目信息
	 */
	public void clearExtProjectInfo(){
		this.file2CU.clear();
		this.file2tab.clear();
		this.tab2file.clear();
		this.file2Jta.clear();
		this.file2String.clear();
		this.pptToMinvoc.clear();
		this.pptToArrayCreation.clear();
		this.methodName2Dec.clear();
		this.classToFields.clear();
		this.nameToDec.clear();
		this.interfaceModels.clear();
		this.classModels.clear();
		this.methodModels.clear();
		this.pptModels.clear();
		this.formulaToPPT.clear();
		projectUnits.clear();
		packageTypes.clear();
	}

	public void setTypeIdToTypeDeclaration(String qualifiedName,
			TypeDeclaration type) {
		this.nameToDec.put(qualifiedName,type);
	}
	
	/**
	 * 已知名字 typeName key方式 获取项目本身类、接口的typeDeclaration 
	 */
	public TypeDeclaration getTypeDeclarationFromName(String className) {
		if(this.nameToDec==null) return null;
		return this.nameToDec.get(className);
	}

	public String getStringOfFile(String fName) {
		return file2String.get(fName);
	}
	public void setStringOfFile(String fName, String str) {
		file2String.put(fName, str);
	}
	
	
}
