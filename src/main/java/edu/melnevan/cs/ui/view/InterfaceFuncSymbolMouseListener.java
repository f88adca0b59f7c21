/*
 * Mouse handling for the function symbol table of an InterfaceView; extending MouseAdapter leaves
 * every event but clicks unhandled. A left double click opens a WindowFuncSymbol for the selected
 * row and a right click shows the view's popup menu.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowFuncSymbol;
import edu.melnevan.cs.util.FunctionUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class InterfaceFuncSymbolMouseListener extends MouseAdapter {

	private InterfaceView ifview;
	private JTable funcSymbolTable;
	public InterfaceFuncSymbolMouseListener(InterfaceView interfaceView,
			JTable functionsTable) {
		ifview=interfaceView;
		funcSymbolTable = functionsTable;
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
			if(e.getClickCount()==2){
				int row = funcSymbolTable.getSelectedRow();
				WindowFuncSymbol window  = new WindowFuncSymbol(ifview.getInterfaceId(),Demo.jf,ifview,row);
				window.enableAllBtns();
				// A blank id in column 0 means a new row: inserting is allowed but saving is not.
				if(funcSymbolTable.getModel().getValueAt(row, 0) == null|| funcSymbolTable.getModel().getValueAt(row, 0).toString().trim().equals("") ){
					window.disableSaveBtn();
				}else{
					String funcIdStr = funcSymbolTable.getModel().getValueAt(row, 0).toString();
					int funcId = Integer.parseInt(funcIdStr);
					FuncSymbol fs =  FunctionUtils.findFuncSymbolById(ifview.getInterfaceId(),funcId);
					// A found symbol can be saved but not inserted again, unless displaying it
					// returns -1; an id with no symbol leaves only Insert enabled.
					if(fs!=null){
						window.disableInsertBtn();
						if(window.displayFuncSymbol(fs)==-1){
							window.disableSaveBtn();
						};
					}else{
						window.disableSaveBtn();
					}
				}
				window.show();
			}
		}else if(SwingUtilities.isRightMouseButton(e)){
			ifview.showPopupMenu(e);
		}
		
	}
	
}
