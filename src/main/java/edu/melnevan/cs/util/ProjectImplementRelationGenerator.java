/*
 * Runs ImplementationAndInvocationRelationVisitor over the compilation unit of every Java file the
 * filter matches, walking directories in the same order as the compilation-unit generator. The
 * root is handled only when it equals Demo.projectPath; each subdirectory is handled by its
 * parent's loop before recursing.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.util.HashMap;

import org.eclipse.jdt.core.dom.CompilationUnit;

public class ProjectImplementRelationGenerator {
	
	public static void createImplementRelation(File path, HashMap<String, CompilationUnit> project){
		File[] children = path.listFiles();
		if(path.getAbsolutePath().equalsIgnoreCase(Demo.projectPath))
		{
			createImplementationRelationForFiles(path, project);
		}
		for(File file : children){
			if(file.isDirectory()){
				createImplementationRelationForFiles(file, project);
				createImplementRelation(file, project);
			}
		}
	}
	
	private static void createImplementationRelationForFiles(File dir, HashMap<String, CompilationUnit> project){
		
		String[] fileNames = dir.list(new DirFilter("\\w+.java"));
		String dirPath = dir.getPath();
		
		for(String fileName : fileNames){
			generateImpRelation(dirPath + Demo.fileDelima + fileName);
		}
	}
	
	private static void generateImpRelation(final String fileName){
		// Looks up Demo.projectExt.projectUnits rather than the project parameter, using the same
		// path-plus-file-name key format, so the compilation-unit map must already be filled for
		// these paths.
		final CompilationUnit cu = Demo.projectExt.projectUnits.get(fileName);
		cu.accept(new ImplementationAndInvocationRelationVisitor(fileName, cu));
	}

}
