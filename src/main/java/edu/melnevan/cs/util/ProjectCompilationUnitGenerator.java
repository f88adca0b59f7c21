/*
 * Walks a project directory tree, parses each Java file the filter matches into a CompilationUnit
 * stored under its directory-path-plus-file-name key, and registers a NameTable per directory
 * under the package name of the first parsed file that declares one. The root directory is
 * processed only when its absolute path equals Demo.projectPath, ignoring case. Each subdirectory
 * is processed once by its parent's loop before the recursion descends into it. The print methods
 * later dump these maps to standard output, reading NameTables attached to AST nodes under the
 * "nameTable" property.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ProjectCompilationUnitGenerator {
	
	public static void createCompilationUnit(File path, HashMap<String, CompilationUnit> project, HashMap<String, NameTable> packageTypes){
		File[] children = path.listFiles();
		// Nested calls skip this branch because their directory was already processed by the
		// parent's loop just before recursing, so files are not parsed twice.
		if(path.getAbsolutePath().equalsIgnoreCase(Demo.projectPath))
		{
			createCUWithNameTableForFiles(path, project, packageTypes);
		}
		for(File file : children){
			if(file.isDirectory()){
				createCUWithNameTableForFiles(file, project, packageTypes);
				createCompilationUnit(file, project, packageTypes);
			}
		}
	}
	
	/**
	 * @return true if there is *.java file in the dir
	 */
	private static boolean createCUWithNameTableForFiles(File dir, HashMap<String, CompilationUnit> project, HashMap<String, NameTable> packageTypes){
		
		String[] fileNames = dir.list(new DirFilter("\\w+.java"));
		String dirPath = dir.getPath();
		NameTable pack = new NameTable();
		
		String packageName = null;
		
		for(String fileName : fileNames){
			System.out.println("File name is " + dirPath + Demo.fileDelima + fileName);
			// A null result means reading failed, and the file is then left out of both maps.
			CompilationUnit cu = parseAndSynthesisNames(dirPath + Demo.fileDelima + fileName, pack);
			
			if(cu != null){
				project.put(dirPath + Demo.fileDelima + fileName, cu);
				
				// Only the first file that declares a package sets the key, so later files in the
				// same directory do not change which package the table is filed under.
				if(packageName == null){
					PackageDeclaration pd = cu.getPackage();
					if(pd != null){
						packageName = pd.getName().getFullyQualifiedName();
					}
				}
			}
		}
		
		// A directory with no parsed file declaring a package adds nothing, and a later directory
		// with the same package name replaces the earlier entry because HashMap.put overwrites.
		if(packageName != null){
			packageTypes.put(packageName, pack);
		}
		
		// Reports whether the filter matched any names, whether or not they parsed;
		// createCompilationUnit ignores the result.
		if(fileNames.length == 0)
			return false;
		else
			return true;
	}

	/**
	 * Delegates to JavaParser.getCU; on IOException it prints the stack trace and returns null so
	 * the caller skips the file.
	 */
	private static CompilationUnit parseAndSynthesisNames(String fileName, NameTable pack) {
		try{
			CompilationUnit cu = JavaParser.getCU(fileName);
			return cu;
		}
		catch(IOException ioe){
			ioe.printStackTrace();
			return null;
		}
	}

	public static void printNameTables(HashMap<String, CompilationUnit> projectUnits) {
		for(String key : projectUnits.keySet()){
			CompilationUnit cu = projectUnits.get(key);
			cu.accept(new ASTVisitor(){
				
				// Returning true keeps the visitor descending, so blocks and member types inside
				// this type are visited and printed as well.
				public boolean visit(TypeDeclaration typeDec) {
					NameTable nameTable = (NameTable)typeDec.getProperty("nameTable");
					if(nameTable != null){
						System.out.println("CLASS FIELDS:");
						printNameTable(nameTable);
					}
					return true;
				}
				
				@Override
				public boolean visit(Block block) {
					NameTable nameTable = (NameTable)block.getProperty("nameTable");
					if(nameTable != null){
						printNameTable(nameTable);
					}
					return true;
				}
			});
		}
	}
	
	/**
	 * Prints each variable name in the table between two separator lines.
	 */
	private static void printNameTable(NameTable nameTable){
		System.out.println("--------------NameTable----------------");
		for(VariableInfo vi : nameTable.getContent()){
			System.out.println(vi.getName());
		}
		System.out.println("---------------------------------------");
	}
	
	/**
	 * Prints each package name followed by the names held in its table, labelled as classes.
	 */
	public static void printPackageTypes(HashMap<String, NameTable> packageTypes) {
		System.out.println("PACKAGES:");
		for(String packname : packageTypes.keySet()){
			System.out.println("\tPackage : " + packname);
			NameTable nameTable = packageTypes.get(packname);
			for(VariableInfo vi : nameTable.getContent()){
				System.out.println("\t\tclass: " + vi.getName());
			}
			System.out.println();
		}
	}
}
