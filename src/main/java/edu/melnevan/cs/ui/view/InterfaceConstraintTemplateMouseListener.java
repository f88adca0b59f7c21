/*
 * Mouse handling for the constraint template table of an InterfaceView. A left double click opens
 * a WindowConstraintTemplate for the selected row, empty for a new template or filled with the
 * stored one for editing. A right click shows the view's popup menu.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowConstraintTemplate;
import edu.melnevan.cs.util.ConstraintUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class InterfaceConstraintTemplateMouseListener implements MouseListener {

	private InterfaceView ifview;
	private JTable funcTable;
	public InterfaceConstraintTemplateMouseListener(InterfaceView interfaceView,
			JTable functionsTable) {
		ifview=interfaceView;
		funcTable = functionsTable;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
			if(e.getClickCount()==2){
				int row = funcTable.getSelectedRow();
				WindowConstraintTemplate window = new WindowConstraintTemplate(ifview.getInterfaceId(),Demo.jf,ifview,row);
				window.resetButtons();
				// A row with no id in column 0 is a blank row, so only creating is offered and
				// Save is disabled.
				if(funcTable.getModel().getValueAt(row, 0)==null||funcTable.getModel().getValueAt(row, 0).toString().trim().equals("")){
					window.disableSave();
				}else{
					String funcIdStr = funcTable.getModel().getValueAt(row, 0).toString();
					int funcId = Integer.parseInt(funcIdStr);
					ConstraintTemplate cs = ConstraintUtils.findConstraintByIdInterface(ifview.getInterfaceId(), funcId);
					// When the id matches a template of this interface the window switches to edit
					// mode: fields are filled, Confirm is disabled and the title changes; with no
					// match the buttons stay as resetButtons left them.
					if(cs!=null){
						window.displayConstraintTemplate(cs);
						window.disableConfirm();
						window.setTitle("修改约束模版");
					}
				}
				window.show();
			}
		}else if(SwingUtilities.isRightMouseButton(e)){
			ifview.showPopupMenu(e);
		}
		
	}

	/**
	 * MouseListener requires these handlers; only clicks need handling.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
	

}
