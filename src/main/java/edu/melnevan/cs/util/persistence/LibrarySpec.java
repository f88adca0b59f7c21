/*
 * Reads a library specification file into the project state. It uses the same layout as the
 * library state files: a file element holding interfaces, classes and methods. Each part, however,
 * goes to the project-side InterfaceState, ClassState and MethodState loaders, not to the
 * library-side ones.
 */
package edu.melnevan.cs.util.persistence;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LibrarySpec {
	/**
	 * Load library specification from file whose path is filePath.
	 * 
	 * @param filePath
	 *            Specification file path.
	 * @return boolean value indicates whether operation succeed.
	 * @throws DocumentException
	 */
	public boolean load(String filePath) throws DocumentException {
		// A missing path returns false without parsing. A file that exists but is not well-formed
		// surfaces as a DocumentException instead.
		File file = new File(filePath);
		if (file.exists()) {
			System.out.println(">>>Loading specification of " + filePath
					+ "...<<<");
			load(file);
			System.out.println(">>>specification loaded!<<<");
			return true;
		}
		return false;
	}

	/**
	 * Requires a file element under the root; any section may be absent, and children with other
	 * names are ignored.
	 */
	public static void load(File file) throws DocumentException {
		SAXReader reader = new SAXReader(); // 创建读取器
		// resolve no external entities
		reader.setEntityResolver(new EntityResolver() {
			// Answering every external entity with empty input keeps the parse limited to the
			// file's own content.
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
					InterfaceState.load(interfaceElement);
				}
			}
		}
		if (classesElement != null) {
			List<Element> classElements = classesElement.elements();
			for (Element classElement : classElements) {
				if ("class".equals(classElement.getName())) {
					ClassState.load(classElement);
				}
			}
		}
		if (methodsElement != null) {
			List<Element> methodElements = methodsElement.elements();
			for (Element methodElement : methodElements) {
				if ("method".equals(methodElement.getName())) {
					MethodState.load(methodElement);
				}
			}
		}
	}
}
