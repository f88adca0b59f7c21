/*
 * Menu or button action that reports loop statistics for the open project. With no compilation
 * units loaded it shows a warning and stops. Otherwise it gathers a LoopInfo through MethodUtils
 * and shows all counters in one information dialog.
 */
package edu.melnevan.cs.util.info;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.DialogUtils;
import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LoopInfoGatherListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if(Demo.projectExt.projectUnits==null || Demo.projectExt.projectUnits.isEmpty()){
			DialogUtils.showWarnMessage("No Project is OPEN, Please Open a Project first!");
			return ;
		}
		
		LoopInfo loopinfo = MethodUtils.getLoopInfoForMethodsInProject();
		
		// Only checked when the JVM runs with assertions enabled; otherwise a null result would
		// fail at the first getter call below.
		assert(loopinfo!=null);
		
		String info = "TOTAL LOOP INFO:\n";
		
		info += "Total Method Count: " + loopinfo.getMethodCount() + "\n";
		info += "Total Method With Loop: " + loopinfo.getLoopMethodCount() + "\n";
		
		info += "Total method with FOR Loop: " + loopinfo.getForloopMethodCount() + "\n";
		    // The indented lines are sub-counts of the FOR total above: the visitor raises the FOR
		    // counter for both basic and enhanced loops.
		    info += "Total method with BASIC For Loop: " + loopinfo.getBasicForloopMethodCount() + "\n";
		    info += "Total method with ENHANCED For Loop " + loopinfo.getEnhancedForloopMethodCount() + "\n";

		info += "Total method with WHILE Loop: " + loopinfo.getWhileloopMethodCount() + "\n";

		info += "Total method with DO-WHILE Loop: " + loopinfo.getDowhileloopMethodCount() + "\n";
		
		DialogUtils.showInfoMessage(info);

	}
}
