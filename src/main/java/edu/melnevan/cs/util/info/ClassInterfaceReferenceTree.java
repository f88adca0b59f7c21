/*
 * Builds a Swing tree of class references for display. Every class the project reports as
 * referenced by no other class becomes a child of the root. Below that, a class node lists the
 * classes it references and an interface node lists the names returned for its implementers. The
 * depth-first recursion shares two collections: a set of names already expanded anywhere in the
 * tree, and the list of names on the current root-to-node path. Together they turn cycles and
 * repeats into labelled leaves instead of endless recursion.
 */
package edu.melnevan.cs.util.info;

import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

public class ClassInterfaceReferenceTree {

	public static DefaultMutableTreeNode createHirarchy() {
		// Shared across all roots, so a class expanded under an earlier root shows up only as an
		// "Already exists" leaf under later ones.
		Set<String> emptySet = new HashSet<String>();
		List<String> emptyPath = new ArrayList<String>();

		DefaultMutableTreeNode root = 
				new DefaultMutableTreeNode("Class Referrence Hirarchy");
		
		List<String> zeroReferredClasses = 
				            Demo.project.getZeroReferredClasses();

		DefaultMutableTreeNode tmp;
		
		for(String clsIdName: zeroReferredClasses) {
			tmp = createHirarch_Rec(clsIdName, emptySet, emptyPath); 
			if(tmp!=null) {
				root.add(tmp);
			} else {
			    System.out.println("Can not generate root hirarchy for " + clsIdName);
			}
		}
		
		return root;
	}
	
	private static DefaultMutableTreeNode 
	       createHirarch_Rec(String clsIntfName, Set<String> classInHirarchy, List<String> pathToRoot) {
		
		// The path check runs before the visited check, so a cycle such as A referring to B
		// referring to A gives the leaf "Recursive call: A" rather than "Already exists".
		if(pathToRoot.contains(clsIntfName)) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Recursive call: " + clsIntfName);
			return root;
		}
		
		if(classInHirarchy.contains(clsIntfName)) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Already exists : " + clsIntfName);
			return root;
		}
		
		if(Demo.projectExt.classModels.containsKey(clsIntfName)) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(clsIntfName);
			
			Set<String> referredClass = Demo.project.getReferrencedClass(clsIntfName);
			
			classInHirarchy.add(clsIntfName);
			
			// Added before recursing and removed after, so the list holds only the ancestors of
			// the node being built.
			pathToRoot.add(clsIntfName);
			// A null reference set leaves this class node without children.
			if(referredClass!=null) {
				for(String clsName: referredClass) {
					DefaultMutableTreeNode sub = 
							createHirarch_Rec(clsName, classInHirarchy, pathToRoot);

					if(sub!=null) {
						root.add(sub);
					}
				}
			}
			
			pathToRoot.remove(clsIntfName);
			return root;
		} else if(Demo.projectExt.interfaceModels.containsKey(clsIntfName)) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(clsIntfName);
			
			List<String> implementingCls = 
					Demo.project.getSubnamesOfInterface(clsIntfName);
			
			classInHirarchy.add(clsIntfName);
			
			pathToRoot.add(clsIntfName);
			for(String clsName: implementingCls) {
				DefaultMutableTreeNode sub = 
						createHirarch_Rec(clsName, classInHirarchy, pathToRoot);

				if(sub!=null) {
					root.add(sub);
				}
			}
			pathToRoot.remove(clsIntfName);
			return root;
		}
		
	    pathToRoot.remove(clsIntfName);
	    // Names found in neither the class nor the interface models become plain leaves with no
	    // children.
	    return new DefaultMutableTreeNode(clsIntfName);
	}
}
