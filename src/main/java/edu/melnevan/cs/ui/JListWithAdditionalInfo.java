/*
 * A JList that carries one extra object of any kind, set and read by callers, null until set.
 */
package edu.melnevan.cs.ui;

import javax.swing.JList;

public class JListWithAdditionalInfo extends JList{

	private static final long serialVersionUID = 1234L;

	Object infoObj = null;
	public void setAdditionInfo(Object info)
	{
		infoObj = info;
	}
	
	public Object getAdditionInfo()
	{
		return infoObj;
	}
}
