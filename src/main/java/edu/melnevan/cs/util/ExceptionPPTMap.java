/*
 * Maps exception types to program point ids through two parallel lists, which addITBPPT keeps at
 * the same length and in the same order.
 */
package edu.melnevan.cs.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * this class  is a tool to map exception to project program point
 */
public class ExceptionPPTMap
{
	List<ITypeBinding> itbs = new ArrayList<ITypeBinding>();
	List<Integer> ppts = new ArrayList<Integer>();
	
	/**
	 * Scans in insertion order and returns the ppt of the first stored type the given type is
	 * assignable to, so a subclass matches a stored supertype; returns -1 when none does.
	 */
	public int getPPTForITB(ITypeBinding itbExcept)
	{		
		int ind = 0;
		for(ITypeBinding itb : itbs){
			if (itbExcept.isAssignmentCompatible( itb )) {
				return ppts.get( ind );
			}
			ind ++;
		}
		return -1;
	}
	
	/**
	 * Entries of mp1 come before those of mp2, so mp1 wins lookups; a null map counts as empty.
	 */
	public static ExceptionPPTMap combineMap(ExceptionPPTMap mp1, ExceptionPPTMap mp2)
	{
		ExceptionPPTMap mp = new ExceptionPPTMap() ;
		if(mp1 != null){
			for (ITypeBinding itb : mp1.itbs) {
				mp.itbs.add( itb );
			}
			for (int i : mp1.ppts) {
				mp.ppts.add( i );
			}
		}
		
		if(mp2 != null){			
			for (ITypeBinding itb : mp2.itbs) {
				mp.itbs.add( itb );
			}
			for (int i : mp2.ppts) {
				mp.ppts.add( i );
			}
		}
		
		return mp;
	}
	
	public void addITBPPT(ITypeBinding itb, int ppt){
		itbs.add( itb );
		ppts.add( ppt );
	}
}
