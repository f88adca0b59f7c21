/*
 * Saves and loads the whole project as one XML file, scl_specification.xml, in Demo.projectPath.
 * Saving builds a projectDescription document whose project element holds interfaces, classes,
 * methods and programPoints sections, each filled by the matching state helper, then writes it
 * pretty-printed in UTF-8. Loading parses that file with external entities and external DTDs
 * turned off. It hands each child of those four sections to the matching helper's load, always in
 * that order.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class ProjectStateInOneFile implements ProjectState {

	public static final String specFileName = "scl_specification.xml";
	
	public static final String libSpecDirName = "scl_libspec";
	
	@Override
	public void save() throws IOException {
		System.out.println(">>>Saving state...<<<");
		// save() and load() build the same path, so the file written here is the one load() looks
		// for.
		File file = new File(Demo.projectPath + File.separator + specFileName);
		System.out.println(file.getAbsolutePath());
		save(file);
		System.out.println(">>>State saved!<<<");
	}
	
	public void save(File file) throws IOException{
		// Any open model is saved first, before the helpers below read project data.
		if(Demo.currentModel != null){
			Demo.currentModel.saveModel();
		}
		
		Document doc = DocumentHelper.createDocument();
		Element projectDescription = doc.addElement("projectDescription");
		Element name = projectDescription.addElement("name");
		// The name and comment children hold fixed text and are never read by load(File).
		name.setText("case");
		Element comment = projectDescription.addElement("comment");
		comment.setText("for test");
		
		Element project = projectDescription.addElement("project");
		Element interfaces = project.addElement("interfaces");
		InterfaceState.save(interfaces);
		
		Element classes = project.addElement("classes");
		ClassState.save(classes);
		
		Element methods = project.addElement("methods");
		MethodState.save(methods);
		
		Element ppts = project.addElement("programPoints");
		ProgramPointState.save(ppts);
		
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        
        // FileOutputStream creates or truncates the file; close() flushes the pretty-printed
        // output and closes the stream.
        XMLWriter writer = new XMLWriter(new FileOutputStream(file), format);
        writer.write(doc);
        writer.close();
	}

	/* (non-Javadoc)
	 * @see edu.melnevan.cs.util.persistence.ProjectState#load()
	 */
	@Override
	public boolean load() throws DocumentException {
		File file = new File(Demo.projectPath + File.separator + specFileName);
		// A missing file leaves all project data untouched and returns false. Parse errors from an
		// existing file propagate as DocumentException instead of returning false.
		if(file.exists()){
			load(file);
			return true;
		} else
			return false;
	}
	/**
	 * Loads every library specification file in the given directory.
	 * @param path
	 * @throws DocumentException
	 */
	private void loadLibrarySpec(String path) throws DocumentException{
		System.out.println("Loading Library Spec: "+path);
		File libSpecDir = new File(path);
		// A missing path or a plain file is ignored. Otherwise every listed entry, subdirectories
		// included, goes to LibrarySpec.load in whatever order listFiles returns.
		if(libSpecDir.exists() && libSpecDir.isDirectory()){
			File [] files = libSpecDir.listFiles();
			for(File spec:files){
				LibrarySpec.load(spec);
			}
		}
		return;
	}
	
	public void load(File file) throws DocumentException{
		
		// 创建SAXReader
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // setFeature throws SAXException when the parser does not recognise a feature;
            // wrapping it keeps DocumentException the only checked exception of load(File).
            throw new DocumentException(e);
        }
            // 通过reader对象的read方法加载文件,获取document对象。
        Document document = reader.read(file);
            // 通过document对象获取根节点
        Element root = document.getRootElement();
		// The root's name is not checked and only its project child is used. The file must have
		// one, since the lookups below dereference it.
		Element projectElement = root.element("project");
        Element interfacesElement = projectElement.element("interfaces");
        Element classesElement = projectElement.element("classes");
        Element methodsElement = projectElement.element("methods");
        Element programPointsElement = projectElement.element("programPoints");
        //load interface 
        if(interfacesElement != null){
        	// Each section is optional and children with other names are skipped. The sections
        	// load in this fixed order whatever their order in the file.
        	List<Element> interfaceElements = interfacesElement.elements(); 
            for(Element interfaceElement : interfaceElements){
				if("interface".equals(interfaceElement.getName())){
					InterfaceState.load(interfaceElement);
				}
			}
        }
        
        //load class
        if(classesElement != null){
        	List<Element> classElements = classesElement.elements(); 
            for(Element classElement : classElements){
 				if("class".equals(classElement.getName())){
 					ClassState.load(classElement);
 				}
            }
        }
        
        //load method
        if(methodsElement != null){
        	List<Element> methodElements = methodsElement.elements(); 
            for(Element methodElement : methodElements){
 				if("method".equals(methodElement.getName())){
 					MethodState.load(methodElement);
 				}
 			}
        }
       
        //load program point
        if(programPointsElement != null){
        	List<Element> pptElements = programPointsElement.elements(); 
            for(Element pptElement : pptElements){
            	// Each programPoint goes through ProgramPointState.load, which also updates
            	// formulaToPPT and Demo.AssertCount.
            	if("programPoint".equals(pptElement.getName())){
            		ProgramPointState.load(pptElement);
            	}
            }
        }
 
	}
	private static void test() throws IOException{
		// Builds a sample books document with two book entries, each with an id attribute and
		// title and author children. It writes the document pretty-printed in UTF-8 to books.xml
		// on drive D.
		Document doc = DocumentHelper.createDocument();
     // 添加books根节点
        Element booklist = doc.addElement("books");
     // 添加子节点book
        Element book1 = booklist.addElement("book");
     // 添加属性子节点
        Element book_name = book1.addElement("title");
        Element book_author = book1.addElement("author");
        Element book2 = booklist.addElement("book");
        Element book_name2 = book2.addElement("title");
        Element book_author2 = book2.addElement("author");
        book1.addAttribute("id", "001");
        book_name.setText("Harry Potter");
        book_author.setText("J K. Rowling");
        book2.addAttribute("id", "002");
        book_name2.setText("Learning XML");
        book_author2.setText("Erik T. Ray");
        OutputFormat format = OutputFormat.createPrettyPrint();  
        format.setEncoding("UTF-8");  
        File file=new File("D:"+File.separator+"books.xml");  
        XMLWriter writer=new XMLWriter(new FileOutputStream(file),format);  
        writer.write(doc);
        return;
	}

}
