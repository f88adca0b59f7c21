/*
 * Lets the user pick a new library directory and then rebuilds the project state around it. The
 * handler first offers to save the current project and library state. It then seeds a
 * directory-only chooser with the last used path from user preferences and, on approval, derives
 * Demo.libPath from the chosen directory. It then reruns the open sequence from
 * ProjectOpenListenerr: reinitialise, clear extension info, parse units, load or generate program
 * points and load models. Last come implement relations, mandatory function symbols, the project
 * tree and library methods.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PureMethodAnalysis;
import edu.melnevan.cs.util.FileManager;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.ProgramPointUtils;
import edu.melnevan.cs.util.ProjectImplementRelationGenerator;
import edu.melnevan.cs.util.persistence.LibStateInFiles;
import edu.melnevan.cs.util.persistence.ProjectStateInOneFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dom4j.DocumentException;

public class SetLibListener  implements ActionListener{
	
	/**
	 * Owner of the chooser dialog, taken from the static Demo.jf rather than from the constructor
	 * argument.
	 */
	public JFrame parent = null;
	public JFileChooser fileChooserDialog = null;
	
	public SetLibListener(Demo demo){
		this.parent = Demo.jf;
		
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Only Yes saves, since OK_OPTION shares its value with YES_OPTION; No and Cancel both go
		// straight on to the directory chooser.
		int saveBeforeSet = JOptionPane.showConfirmDialog(null, "This would cause the project to reload.\nDo you want to save first?");
		if(saveBeforeSet == JOptionPane.OK_OPTION){
			try {
				// The finally makes the library state save run even when the project save throws;
				// an IOException from either shows an error and returns before any reload.
				try {
					new ProjectStateInOneFile().save();
				} finally {
					new LibStateInFiles().save();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null, "Project state could not be saved:\n" + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			JOptionPane.showMessageDialog(null, "Project state is saved!");
			
		}
		
		// lastPath is only read here; when nothing is stored, the empty default makes the chooser
		// open in the platform's default directory.
		Preferences pref = Preferences.userRoot().node("/edu/melnevan/env");
		String lastPath = pref.get("lastPath", "");
		if((!lastPath.equals(""))){
			fileChooserDialog = new JFileChooser(lastPath);
		}
		else{
			fileChooserDialog = new JFileChooser();
		}
		fileChooserDialog.setDialogTitle("Choose Lib directory");
				    fileChooserDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				    int libindex = fileChooserDialog.showOpenDialog(parent);
				    if(libindex == JFileChooser.APPROVE_OPTION){
				        File file = fileChooserDialog.getSelectedFile();
				        String fname = null;
				        fname = file.getAbsolutePath();
				        // The reload steps run in this order: init, clear extension info,
				        // compilation units, program points, models, project tree, library methods,
				        // as on open. Units have to exist before the rest is built from them, and
				        // the new project before models are loaded into it.
				        Demo.libPath = ProjectOpenListenerr.genLibPath(file);
				        
				        ProjectOpenListenerr.init();
						Demo.projectExt.clearExtProjectInfo();
						ProjectOpenListenerr.initCompilationUnits();
						// load saved program points, or generate them if none exist
						Project pro = null;
						// A load failure is only printed; pro stays null and the branch below
						// generates fresh program points instead.
						try {
							pro = FileManager.getPPTs(Demo.projectPath);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (ClassNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// Generation assigns Demo.project, computes program points and pure
						// methods, then saves them so a later reload can load rather than
						// regenerate; a generation error is shown in a dialog but the reload
						// continues.
						if(pro == null){
							pro = new Project(Demo.projectPath);
							Demo.project = pro;
							try {
								ProgramPointUtils.generateProgramPointForPro(pro);
							} catch (Exception e1) {
								e1.printStackTrace();
								JOptionPane.showMessageDialog(null, "Program points could not be generated:\n" + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
							PureMethodAnalysis.findPureMethodForProject(pro);
							Map<String, InterfaceModel> ifmodel = Demo.projectExt.interfaceModels;
								InterfaceModel model = ifmodel.get("test2.MyComparable");
							try {
								FileManager.savePPTs(pro);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// A DocumentException while loading models is printed and the remaining
						// rebuild steps still run.
						try {
							ProjectOpenListenerr.loadModels();
						} catch (DocumentException e2) {
							e2.printStackTrace();
						}
						
												
						//generate implement relationship of classes
						ProjectImplementRelationGenerator.createImplementRelation(new File(Demo.fileDir), Demo.projectExt.projectUnits);
						//test functions and generate mandatory functions
						FunctionUtils.testAndGenerateMandatoryFuncSymbols();
						// Tree and library methods are refreshed last, once units, program points,
						// models and relations are in place.
						ProjectOpenListenerr.initProjectTree();
						ProjectOpenListenerr.initLibMethods();
				    }
	}
}
