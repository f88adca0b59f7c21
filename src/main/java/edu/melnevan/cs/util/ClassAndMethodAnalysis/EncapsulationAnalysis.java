/*
 * Runs the encapsulation analysis for a project and prints its statistics, keeping static tables
 * keyed by qualified type name. findEncapsulatedClassForProject builds the project call graph,
 * analyses and evaluates it, then sums per-class counters from ClassCG.tpd2ccg into a report
 * written through CommonUtils. A directory walk (findEncapsulatedClassInDir down to
 * findEncapsulatedMethodInCU) records, for each top-level class declaration of each matching file,
 * a flag in isFullyEncapsulated and its binding in IdStringToBinding. clearEncapsulatedClasses
 * then spreads false flags to supertypes. The static maps are not emptied in this file, so entries
 * persist across runs.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis;

import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.CallGraph;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.ClassCG;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.CommonUtils;
import edu.melnevan.cs.util.DirFilter;
import edu.melnevan.cs.util.ProjectImplementRelationGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class EncapsulationAnalysis
{
	
	/**
	 * Maps a qualified type name to its encapsulation flag; isFullyEncapsulatedType reads a name
	 * missing from the map as not encapsulated.
	 */
	static HashMap<String, Boolean> isFullyEncapsulated = new HashMap<String, Boolean>();
	/**
	 * Maps a qualified type name to its binding. findEncapsulatedMethodInCU fills it alongside
	 * isFullyEncapsulated, so each name recorded there has a binding for
	 * clearNotEncapsulatedClass_Recur to look up.
	 */
	static HashMap<String, ITypeBinding> IdStringToBinding = new HashMap<String, ITypeBinding>();	
	static List<String> immutableClasses = new ArrayList<String>();
	
	static 
	{
		immutableClasses.add("java.lang.String");
	}
	
	/**
	 * Returns null when no binding was recorded for the name.
	 */
	static ITypeBinding getBinding(String idstr)
	{
		if (!IdStringToBinding.containsKey(idstr))
		{
			return null;
		}
		else
		{
			return (ITypeBinding)IdStringToBinding.get(idstr);
		}
	}
	
	static void setBinding(String idstr, ITypeBinding bnd)
	{
		IdStringToBinding.put(idstr, bnd);
	}
	
	static boolean isFullyEncapsulatedType(TypeDeclaration cls)
	{
		// cls must come from an AST parsed with bindings, since its qualified name is read through
		// resolveBinding.
		String typeIdString = cls.resolveBinding().getQualifiedName();				
		if (!isFullyEncapsulated.containsKey(typeIdString) || isFullyEncapsulated.get(typeIdString) == false)
			return false;
		else
			return true;		
	}
	
	static void SetFullyEncapsulatedTypeInfo(TypeDeclaration cls, Boolean isFE)
	{
		String typeIdString = cls.resolveBinding().getQualifiedName();		
		isFullyEncapsulated.put(typeIdString, isFE);
	}
	
	/**
	 * For each type marked false, marks its recorded supertypes false too. The loop only
	 * overwrites values of keys already in the map, which does not change the key set being
	 * iterated.
	 */
	static void clearEncapsulatedClasses()
	{		
		for (String idStr : isFullyEncapsulated.keySet())
			if (isFullyEncapsulated.get(idStr) == false)
				clearNotEncapsulatedClass_Recur(idStr);		
	}
	
	/**
	 * Walks up from clsIdStr to each direct interface and the direct superclass. Any of these
	 * currently marked true is set to false and then visited in turn. Entries already false or
	 * absent are not revisited, so each type is flipped at most once and the recursion ends.
	 * Example: C extends B extends A, with only C marked false, turns B and then A false.
	 */
	static void clearNotEncapsulatedClass_Recur(String clsIdStr)
	{
		ITypeBinding clsBinding = (ITypeBinding)IdStringToBinding.get(clsIdStr);
		
		ITypeBinding[] interfaces = clsBinding.getInterfaces();
		if (interfaces != null)
		{
			for (ITypeBinding intf : interfaces)
			{				
				String interfaceIdString = intf.getQualifiedName();
				if (isFullyEncapsulated.containsKey(interfaceIdString) && isFullyEncapsulated.get(interfaceIdString) == true)
				{
					isFullyEncapsulated.put(interfaceIdString, false);
					clearNotEncapsulatedClass_Recur(interfaceIdString);
				}
			}
		}
		
		if (clsBinding.getSuperclass() != null)
		{
			String supClsIdString = clsBinding.getSuperclass().getQualifiedName();
			if (isFullyEncapsulated.containsKey(supClsIdString) && isFullyEncapsulated.get(supClsIdString) == true)
			{
				isFullyEncapsulated.put(supClsIdString, false);
				clearNotEncapsulatedClass_Recur(supClsIdString);
			}
		}
	}
		
	/**
	 * Joins one makeSet(&name) term per field declared on tb itself with " + ". For example,
	 * fields x and y give "makeSet(&x) + makeSet(&y)". A type with no declared fields gives
	 * "vset".
	 */
	static String generatePrivateMemFunStrForFullyEncapsulatedFunction(ITypeBinding tb)
	{
		boolean first = true;
		String str = "";
		
		IVariableBinding[] fields = tb.getDeclaredFields();
		if (fields == null || fields.length == 0)
			return "vset";
		
		for (IVariableBinding field : fields)
		{
			if (first == false)
				str += " + ";
			else
				first = false;
			
			str += "makeSet(&" + field.getName() + ")"; 
		}
		
		return str;
	}
	
	/**
	 * analyse encapsulation relationship for project
	 * @param pro Project to be analysed
	 */
	public static void findEncapsulatedClassForProject(Project pro)
	{
		// The writer opened here is closed at the end, and every report line in between is written
		// through it.
		CommonUtils.openWriter();
		CommonUtils.println("====== Encapsulation analysis is now started. ======");
		long start = System.currentTimeMillis();
		
		// The graph is stored on the project before analyze runs.
		CallGraph callgraph = CallGraph.getCallGraph4Project(Demo.project);
		Demo.project.setCallGraph(callgraph);
		callgraph.analyze();
		// end is taken before evaluateAll, so the reported time covers building and analysing the
		// graph but not evaluating it.
		long end = System.currentTimeMillis();
		CommonUtils.println("\n====== Analysis is now finishied, preparing to evaluate... ======\n");
		callgraph.evaluateAll();
		CommonUtils.println("\nAnalysis finished in " + (end-start) + "ms.");
		CommonUtils.println(callgraph.getNumOfPackages() + " packages and " + callgraph.getNumOfClasses() + " classes found in the project.");
		callgraph.reportSccs();
		CommonUtils.println("Encapsulated/Not: " + ClassCG.getEncapClassCount() + "/" + ClassCG.getNotEncapClassCount());
		CommonUtils.println("Glo/Arg/Ret classes: " + ClassCG.getGloClassCount() + "/" + ClassCG.getArgClassCount() + "/" + ClassCG.getRetClassCount());
		// Each total below sums one ClassCG counter over every entry of ClassCG.tpd2ccg.
		int totalClassMemberCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalClassMemberCount += ccg.getClassMemberCount();
		CommonUtils.println("Class members: " + totalClassMemberCount);
		int totalNonprimitiveClassMemberCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalNonprimitiveClassMemberCount += ccg.getNonprimitiveClassMemberCount();
		int totalImmutableClassMemberCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalImmutableClassMemberCount += ccg.getImmutableClassMemberCount();
		CommonUtils.println("Immutable/Non-primitive members: " + totalImmutableClassMemberCount + "/" + totalNonprimitiveClassMemberCount);
		int totalGloMemberCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalGloMemberCount += ccg.getGloEscaped();
		int totalArgMemberCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalArgMemberCount += ccg.getArgEscaped();
		int totalRetMemberCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalRetMemberCount += ccg.getRetEscaped();
		CommonUtils.println("Glo/Arg/Ret members: " + totalGloMemberCount + "/" + totalArgMemberCount + "/" + totalRetMemberCount);
		int totalPrivateMethodCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalPrivateMethodCount += ccg.getPrivateMethodCount();
		int totalPrivateMethodEscapeCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalPrivateMethodEscapeCount += ccg.getPrivateMethodEscapeCount();
		// Per-visibility lines print the escaping count, then the non-escaping count: 10 private
		// methods with 3 escaping print "3/7". The "All methods" line instead prints escaping over
		// total.
		CommonUtils.println("Private methods: " + totalPrivateMethodEscapeCount + "/" + (totalPrivateMethodCount-totalPrivateMethodEscapeCount));
		int totalDefaultMethodCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalDefaultMethodCount += ccg.getDefaultMethodCount();
		int totalDefaultMethodEscapeCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalDefaultMethodEscapeCount += ccg.getDefaultMethodEscapeCount();
		CommonUtils.println("Package methods: " + totalDefaultMethodEscapeCount + "/" + (totalDefaultMethodCount-totalDefaultMethodEscapeCount));
		int totalProtectedMethodCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalProtectedMethodCount += ccg.getProtectedMethodCount();
		int totalProtectedMethodEscapeCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalProtectedMethodEscapeCount += ccg.getProtectedMethodEscapeCount();
		CommonUtils.println("Protected methods: " + totalProtectedMethodEscapeCount + "/" + (totalProtectedMethodCount-totalProtectedMethodEscapeCount));
		int totalPublicMethodCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalPublicMethodCount += ccg.getPublicMethodCount();
		int totalPublicMethodEscapeCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalPublicMethodEscapeCount += ccg.getPublicMethodEscapeCount();
		CommonUtils.println("Public methods: " + totalPublicMethodEscapeCount + "/" + (totalPublicMethodCount-totalPublicMethodEscapeCount));
		int totalEscapingMethodCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalEscapingMethodCount += ccg.getEscapingMethodCount();
		int totalMethodCount = 0;
		for(ClassCG ccg : ClassCG.tpd2ccg.values())
			totalMethodCount += ccg.getTotalMethodCount();
		CommonUtils.println("All methods: " + totalEscapingMethodCount + "/" + totalMethodCount);
		CommonUtils.print("\n====== Encapsulation analysis is now finished. ======");
		CommonUtils.closeWriter();
	}

	/**
	 * Handles the .java files in path itself before descending into each subdirectory; path must
	 * be a directory, because the result of listFiles is iterated directly.
	 */
	static void findEncapsulatedClassInDir(File path, Project pro)
	{				
		File[] files = path.listFiles();
		if (path.getAbsolutePath().equalsIgnoreCase(path.getAbsolutePath()))
        	findEncapsulatedMethodInFiles(path, pro);   
		
		for(File file : files)
		{
        	if (file.isDirectory())
				findEncapsulatedClassInDir(file, pro);						
		}
	}
	
	static void findEncapsulatedMethodInFiles(File path, Project pro)
	{		   
	    String[] files;
	
	    // Only names matching the DirFilter pattern are kept; each is joined to path with
	    // Demo.fileDelima, matching directories are walked and other entries are analysed as
	    // files.
	    files = path.list(new DirFilter("\\w+.java"));
	    	    	
	    for(String filePath : files)
	    {
	    	File file = new File(path + Demo.fileDelima + filePath);

	        if ( file . isDirectory ())
	        	findEncapsulatedMethodInFiles( file , pro);
	        else
	        	findEncapsulatedMethodInFile(file, pro);	        
		}	        
	}
	
	static void findEncapsulatedMethodInFile(File file, Project pro)
	{
		// The compilation unit is fetched from Demo by absolute path rather than parsed here.
		CompilationUnit cu = Demo.getCUByFilePath(file.getAbsolutePath());
		findEncapsulatedMethodInCU(cu, file, pro);				
	}
	
	static void findEncapsulatedMethodInCU(CompilationUnit cu, File file, Project pro)
	{	
		// Only TypeDeclaration entries of the top-level type list are handled, so enums,
		// annotation types and nested types get no entry. Each class handled is analysed, and its
		// flag and binding are recorded.
		List<?> typeList =  cu.types();		
		for(Object o : typeList)
		{					
			if(o instanceof TypeDeclaration)
			{
				TypeDeclaration type = (TypeDeclaration)o;				
				
				if (isFullyEncapsulated(type))
					SetFullyEncapsulatedTypeInfo(type, true);
				else	
					SetFullyEncapsulatedTypeInfo(type, false);
												
				String typeIdString = type.resolveBinding().getQualifiedName();				
				setBinding(typeIdString, type.resolveBinding());
			}
		}
	}

	// Builds the class call graph for cls; the answer itself is always false.
	public static boolean isFullyEncapsulated(TypeDeclaration cls)
	{
		doEncapAnalysis(cls);
		return false;		
	}
	
	public static boolean isFullyEncapsulatedClass(String clsId)
	{
		return true;
	}
	
	public static boolean isFullyEncapsulated(String clsId)
	{		
		// Library types count as encapsulated without analysis. An unknown name or a node that is
		// not a TypeDeclaration counts as not encapsulated, and any other class goes through the
		// TypeDeclaration overload.
		if (Demo.project.getLibraryTypes().keySet().contains(clsId))
			return true;
		ASTNode cls = Demo.project.getClassByName(clsId);
		if (cls == null)
			return false;
		else if (cls instanceof TypeDeclaration)
			return isFullyEncapsulated((TypeDeclaration)cls);
		else
			return false;
	}
	
	/**
	 * begin encap analysis for cls
	 * 
	 * @param cls
	 */
	public static void doEncapAnalysis (TypeDeclaration cls) {
		// Interfaces get no class call graph.
		if (cls.isInterface())
			return;

		ClassCG.createClassCG(cls, true);
	}
	
	
	static void findMtdMti4Pro(Project pro) {
		// Starts from the project root and walks every directory beneath it.
		File path = pro.getProjectFile();
		findMtdMti4Dir(path);
	}
	
    static void findMtdMti4Dir(File path) {
		File[] files = path.listFiles();
		if (path.getAbsolutePath().equalsIgnoreCase(path.getAbsolutePath()))
        	findMtdMti4Files(path);
		for(File file : files)
		{
        	if (file.isDirectory())
				findMtdMti4Dir(file);
		}
	}
    
	static void findMtdMti4Files(File path) {		   
	    String[] files;
	    HashMap<String,CompilationUnit> map = new HashMap<String, CompilationUnit>();
	    // Each directory gets its own fresh map for createImplementRelation; afterwards, matching
	    // entries that are directories are walked as well.
	    ProjectImplementRelationGenerator.createImplementRelation(path, map);	    	    
	    files = path.list(new DirFilter("\\w+.java"));	    	    	
	    for(String filePath : files)
	    {
	    	File file = new File(path + Demo.fileDelima + filePath);
	        if ( file . isDirectory ())
	        	findMtdMti4Files( file );	 	        
		}	        
	}   

}
