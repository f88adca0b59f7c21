/*
 * Keeps library specifications as one XML file per library type in Demo.libDirName, named after
 * the type with an .xml suffix. save and load both walk the used library types and then the
 * global-property library types, building the same path for each, so a file written by save is
 * found again by load. Every file has a Library root holding a file element with interfaces,
 * classes and methods sections. These are filled and read in that order by LibInterfaceState,
 * LibClassState and LibMethodState.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.GlobalPropertyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LibStateInFiles implements ProjectState {
	@Override
	public void save() throws IOException {
		// For a type Foo with libDirName lib, the target is lib/Foo.xml using the platform
		// separator. FileOutputStream replaces any existing file.
		List<String> libTypesUsed = LibUtility.getUsedLibraryTypeNames();
		for (String typeName : libTypesUsed) {
			System.out.println(">>>Saving state " + typeName + " ...<<<");
			File file = new File(Demo.libDirName + File.separator + typeName
					+ ".xml");
			System.out.println(file.getAbsolutePath());
			save(file, typeName);
			System.out.println(">>>State " + typeName + ".xml saved!<<<");
		}
		// Global-property types go through the same save, where LibMethodState writes no methods
		// for them.
		List<String> GPlibTypesUsed = GlobalPropertyUtils
				.getGlobalPropertyLibTypeNames();
		for (String typeName : GPlibTypesUsed) {
			System.out.println(">>>Saving state " + typeName + " ...<<<");
			File file = new File(Demo.libDirName + File.separator + typeName
					+ ".xml");
			System.out.println(file.getAbsolutePath());
			save(file, typeName);
			System.out.println(">>>State " + typeName + ".xml saved!<<<");
		}
	}
	
	/**
	 * Lets the current model save first, since the three sections below read the shared project
	 * state. The whole document is then built in memory and written in one pass.
	 */
	public void save(File file, String typeName) throws IOException {
		if (Demo.currentModel != null) {
			Demo.currentModel.saveModel();
		}
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("Library");
		Element project = root.addElement("file");

		Element interfaces = project.addElement("interfaces");
		LibInterfaceState.save(interfaces, typeName);

		Element classes = project.addElement("classes");
		LibClassState.save(classes, typeName);

		Element methods = project.addElement("methods");
		LibMethodState.save(methods, typeName);

		// Output is pretty-printed UTF-8; closing the writer flushes and releases the file stream.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		XMLWriter writer = new XMLWriter(new FileOutputStream(file), format); // 生成文件
		writer.write(doc);
		writer.close();
	}
	
	@Override
	public boolean load() throws DocumentException {
		List<String> libTypesUsed = LibUtility.getUsedLibraryTypeNames();
		for (String typeName : libTypesUsed) {
			String filePath = Demo.libDirName + File.separator + typeName
					+ ".xml";
			File file = new File(filePath);
			if (file.exists()) {
				LibStateInFiles.load(file);
			}
		}
		List<String> gblLibs = GlobalPropertyUtils
				.getGlobalPropertyLibTypeNames();
		for (String lib : gblLibs) {
			String filePath = Demo.libDirName + File.separator + lib + ".xml";
			File file = new File(filePath);
			if (file.exists()) {
				load(file);
			}
		}
		return true;
	}
	
	/**
	 * The root must contain a file element, but each of the three sections inside it is optional.
	 * Only children with the expected names reach the loaders, in the order interfaces, classes,
	 * then methods.
	 */
	public static void load(File file) throws DocumentException {
		SAXReader reader = new SAXReader(); // 创建读取器
		// resolve no external entities
		reader.setEntityResolver(new EntityResolver() {
			// Every external entity resolves to empty input, so a DOCTYPE or entity reference is
			// read as nothing instead of being fetched.
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = reader.read(file); // 将文件读入XML文档
		Element root = document.getRootElement();
		Element projectElement = root.element("file");
		Element interfacesElement = projectElement.element("interfaces");
		Element classesElement = projectElement.element("classes");
		Element methodsElement = projectElement.element("methods");
		if (interfacesElement != null) {
			List<Element> interfaceElements = interfacesElement.elements();
			for (Element interfaceElement : interfaceElements) {
				if ("interface".equals(interfaceElement.getName())) {
					LibInterfaceState.load(interfaceElement);
				}
			}
		}
		if (classesElement != null) {
			List<Element> classElements = classesElement.elements();
			for (Element classElement : classElements) {
				if ("class".equals(classElement.getName())) {
					LibClassState.load(classElement);
				}
			}
		}
		if (methodsElement != null) {
			List<Element> methodElements = methodsElement.elements();
			for (Element methodElement : methodElements) {
				if ("method".equals(methodElement.getName())) {
					LibMethodState.load(methodElement);
				}
			}
		}
	}
}
