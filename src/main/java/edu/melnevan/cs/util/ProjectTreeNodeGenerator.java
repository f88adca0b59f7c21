package edu.melnevan.cs.util;

import edu.melnevan.cs.library.LibTypeNodeInfo;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.FileNodeInfo;
import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * 创建项目结构树
 *
 */
public class ProjectTreeNodeGenerator
{
	/**
	 * The library node is added after createTree returns, so it sits after every directory and
	 * file under root.
	 */
	public static void createTotalTree(File path, DefaultMutableTreeNode root){
		createTree(path, root);

		DefaultMutableTreeNode libNode = new DefaultMutableTreeNode(new FileNodeInfo("LibSpecs", "Lib"));
		listLibrarySpecs(libNode);
		root.add(libNode);
	}

	private static void listLibrarySpecs(DefaultMutableTreeNode root){
		List<String> libTypes = LibUtility.getUsedLibraryTypeNames();

		// Sorting a separate array leaves the list returned by LibUtility untouched.
		Object[] sortedArray = libTypes.toArray();

		// selection sort of the library type names
		for (int i=0; i < sortedArray.length-1; i++)
		{
			// Selection sort, for example ["b","a","c"]: at i=0 the minimum "a" is found at index
			// 1 and swapped to the front, giving ["a","b","c"], and i=1 finds nothing smaller;
			// compareTo is case-sensitive, so uppercase names come before lowercase ones.
			String min = (String)sortedArray[i];
			int minIndex = i;

			for (int j=i+1; j<sortedArray.length; j++)
			{
				if (min.compareTo((String)sortedArray[j])>0)
				{
					min = (String)sortedArray[j];
					minIndex = j;
				}
			}

			String tmp = (String)sortedArray[i];
			sortedArray[i] = sortedArray[minIndex];
			sortedArray[minIndex] = tmp;
		}

		for(Object libName : sortedArray){
			DefaultMutableTreeNode libnode = new DefaultMutableTreeNode(new LibTypeNodeInfo((String)libName));
			root.add(libnode);
		}

		// add global properties lib types
		List<String> gpLst = GlobalPropertyUtils.getGlobalPropertyLibTypeNames();
		// Global property types are appended unsorted after the sorted library types.
		for(String gpName : gpLst){
			DefaultMutableTreeNode libnode = new DefaultMutableTreeNode(new LibTypeNodeInfo(gpName));
			root.add(libnode);
		}
	}

	/**
	 * Builds the directory tree below root, adding java files, types and methods.
	 * @param path
	 * @param root
	 */
	public static void createTree(File path, DefaultMutableTreeNode root){
		File[] children = path.listFiles();
		// Within each directory node, files are added first, then subdirectory nodes, which are
		// filled recursively.
		if(path.getAbsolutePath().equalsIgnoreCase(Demo.projectPath))
		{
			listFilteredFileName(path, root);
		}
		for(File file : children){
			if(file.isDirectory()){
				DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(new FileNodeInfo(file.getName(), file.getAbsolutePath()));
				root.add(dirNode);

				listFilteredFileName(file, dirNode);
				createTree(file, dirNode);
			}
		}
	}

	/**
	 * @return true if there is *.java file in the dir
	 */
	private static boolean listFilteredFileName(File dir, DefaultMutableTreeNode parent){
		String[] fileNames = dir.list(new DirFilter("\\w+.java"));
		for(String fileName : fileNames){
			String fileFullName = dir.getAbsolutePath() + Demo.fileDelima + fileName;
			FileNodeInfo ffInfo = new FileNodeInfo(fileName, fileFullName);
			DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(ffInfo);

			parent.add(fileNode);

			// A file without a compilation unit stays a plain leaf with isFile left unset.
			CompilationUnit cu = Demo.getCUByFilePath(fileFullName);
			if(cu != null){

				ffInfo.setIsFile(true);
				List<AbstractTypeDeclaration> typeList = cu.types();

				for(AbstractTypeDeclaration type : typeList){
					FileNodeInfo typeNodeInfo = new FileNodeInfo(type.getName().getIdentifier(), fileFullName);
					// Type nodes are flagged (true, false) with the qualified name and method
					// nodes (false, true) with the method id, and the caret position is the offset
					// of the declared name in the source.
					typeNodeInfo.setCMInfo(true, false, type.resolveBinding().getQualifiedName());
					typeNodeInfo.setCaretPos(type.getName().getStartPosition());
					DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(typeNodeInfo);
					fileNode.add(typeNode);

					List<BodyDeclaration> bodies = null;
					// Only enum and class or interface declarations have their bodies scanned;
					// other type kinds get an empty list, and within a body only method
					// declarations become nodes, so fields and member types are not listed.
					if(type instanceof EnumDeclaration){
						bodies = ((EnumDeclaration)type).bodyDeclarations();
					}
					else if(type instanceof TypeDeclaration){
						bodies = ((TypeDeclaration)type).bodyDeclarations();
					}
					else{
						bodies = new ArrayList<BodyDeclaration>();
					}

					for(BodyDeclaration body : bodies){
						if(body instanceof MethodDeclaration){
							FileNodeInfo mtdNodeInfo = new FileNodeInfo(((MethodDeclaration)body).getName().getIdentifier(), fileFullName);
							mtdNodeInfo.setCMInfo(false, true, MethodUtils.getMethodIdStr((MethodDeclaration)body));
							mtdNodeInfo.setCaretPos(((MethodDeclaration)body).getName().getStartPosition());
							DefaultMutableTreeNode mtdNode = new DefaultMutableTreeNode(mtdNodeInfo);
							typeNode.add(mtdNode);
						}
					}
				}
			}
		}

		// Tells whether the directory had any matching file names; createTree does not use the
		// result.
		if(fileNames.length == 0)
			return false;
		else
			return true;
	}
}
