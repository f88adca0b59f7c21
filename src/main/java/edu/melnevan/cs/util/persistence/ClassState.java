/*
 * Writes each class model of the current project into a dom4j element tree and rebuilds class
 * models from such elements. save walks Demo.projectExt.classModels, skips names the project does
 * not contain, and emits one class element whose functions, constraints and methods children come
 * from the three save helpers. load reads one class element back through the matching load helpers
 * and stores a new ClassModel under its name. Save and load share every element and attribute
 * name, so a change on one side must be mirrored on the other. Function and constraint text passes
 * through multiLineToOneLine on save and oneLineToMultiLine on load, while method text is stored
 * and read unchanged.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

/**
 * Has no fields; all state it reads and changes lives in static fields of Demo: project,
 * projectExt and the id counters.
 */
class ClassState {
    /**
     * Appends one class child per model whose name Demo.project reports as part of the project;
     * models for other names are left out of the output. Output order follows the key set's
     * iteration order.
     */
    static void save(Element classes) {
        System.out.println(">>>Saving classes state...<<<");

        Set<String> keys = Demo.projectExt.classModels.keySet();
        Iterator<String> iter = keys.iterator();

        while (iter.hasNext()) {
            String className = (String) iter.next();
            if (!Demo.project.projectContainType(className))
                continue;

            Element classElement = classes.addElement("class");
            classElement.addAttribute("name", className);
            // Stores the flag as the text true or false; load treats anything other than exactly
            // true, including a missing attribute, as false.
            classElement.addAttribute("verified", String.valueOf(Demo.project.isVerified(className)));

            List<Function> functions = Demo.projectExt.classModels.get(className).getFunctions();
            // Children are written as functions, then constraints, then methods; load finds each
            // by element name, so it does not depend on this order.
            saveFunctions(classElement, functions);

            List<Constraint> properties = Demo.projectExt.classModels.get(className).getConstraints();
            saveProperties(classElement, properties);

            List<edu.melnevan.cs.model.view.Method> methods = Demo.projectExt.classModels.get(className).getMethods();
            saveMethods(classElement, methods);
        }
        System.out.println(">>>Classes state saved!<<<");
    }

    /**
     * Adds a functions element even when the list is empty, because load passes
     * classElement.element("functions") straight to loadFunctions, which calls elements() on it.
     */
    static void saveFunctions(Element classElement, List<Function> functions) {
        Element functionsElement = classElement.addElement("functions");
        for (Function function : functions) {
            Element functionElement = functionsElement.addElement("function");
            functionElement.addAttribute("id", function.getId() + "");
            functionElement.addAttribute("status", String.valueOf(function.getStatus()));
            functionElement.addAttribute("symbolType", function.getSymbolType() + "");
            functionElement.addAttribute("returnType", function.getReturnType().getTypeExpString());
            functionElement.addAttribute("funcName", function.getFuncName() + "");
            functionElement.addAttribute("arity", function.getArity() + "");
            functionElement.addAttribute("inheritFrom", function.getInheritFrom());
            // record parameter types
            Element ptypes = functionElement.addElement("parameterTypes");
            // Each parameter type becomes an indexed attribute on parameterTypes, so two
            // parameters give ptype0 and ptype1. The element is written even with no parameters
            // because loadFunctions reads its first occurrence unconditionally.
            List<TypeForExprNode> paraTypes = function.getParameterTypes();
            for (int ind = 0; ind < paraTypes.size(); ind++)
                ptypes.addAttribute("ptype" + ind,
                        paraTypes.get(ind).getTypeExpString() + "");
            // record parameter names
            Element pNames = functionElement.addElement("parameterNames");
            // Names use the same indexed scheme, pname0, pname1 and so on; loadFunctions reads as
            // many of each as the arity attribute says, so arity and both lists are expected to
            // agree in length.
            List<String> paraNames = function.getParameterNames();
            for (int ind = 0; ind < paraNames.size(); ind++)
                pNames.addAttribute("pname" + ind,
                        paraNames.get(ind) + "");

            // The body text may be null; only non-null text is escaped, since multiLineToOneLine
            // calls replaceAll on its argument.
            String fstr = function.getFunctionStr();
            if (fstr != null)//multi to one
                fstr = multiLineToOneLine(fstr);
            functionElement.addAttribute("implemented", function.isImplemented() + "");
            functionElement.addAttribute("functionStr", fstr);
            // loadFunctions rebuilds the function from attributes alone and does not read this
            // element text back.
            functionElement.setText(function.toString());
        }
    }

    /**
     * Writes id, proof flag and owning class or interface name as attributes and the escaped text
     * as element text; getPropertyStr must not return null because the escape calls replaceAll on
     * it.
     */
    static void saveProperties(Element classElement, List<Constraint> properties) {
        Element propertiesElement = classElement.addElement("constraints");
        for (Constraint property : properties) {
            Element propertyElement = propertiesElement.addElement("constraint");
            propertyElement.addAttribute("id", property.getId() + "");
            propertyElement.addAttribute("proved", property.isProved() + "");
            propertyElement.addAttribute("theClassName", property.getTheClassNameOrInterfaceName() + "");
            String propStr = multiLineToOneLine(property.getPropertyStr());
            propertyElement.setText(propStr);
        }
    }

    /**
     * Method text is stored without escaping, and loadMethods reads it back as is, so the two must
     * change together.
     */
    static void saveMethods(Element classElement, List<edu.melnevan.cs.model.view.Method> methods) {
        Element methodsElement = classElement.addElement("methods");
        for (edu.melnevan.cs.model.view.Method method : methods) {
            Element methodElement = methodsElement.addElement("method");
            methodElement.addAttribute("id", method.getId() + "");
            methodElement.setText(method.getMethodStr());
        }
    }

    /**
     * Rebuilds one class from an element written by save, sets the project's verification flag for
     * its name and registers the new model in Demo.projectExt.classModels. The functions,
     * constraints and methods children must all exist: element() returns null for a missing one,
     * and each helper calls elements() on its argument.
     */
    public static void load(Element classElement) {
        String classId = classElement.attributeValue("name");
        String verStr = classElement.attributeValue("verified");
        if (verStr != null && verStr.equals("true"))
            Demo.project.setVerified(classId, true);
        else Demo.project.setVerified(classId, false);
        // Functions
        Element functionsElement = classElement.element("functions");
        List<Function> functions = loadFunctions(functionsElement, classId);
        // Raises Demo.FunctionCount to the largest function id read and never lowers it; ids 3 and
        // 7 with a counter of 5 leave it at 7. Each function is also tied to this class's name.
        for (Function func : functions) {
            if (func.getId() > Demo.FunctionCount)
                Demo.FunctionCount = func.getId();
            func.setClassOrInterfaceId(classId);
        }
        // Constraints
        Element propertiesElement = classElement.element("constraints");
        List<Constraint> properties = loadProperties(propertiesElement);
        // Demo.ConstraintCount likewise ends at least as large as every constraint id loaded.
        for (Constraint constr : properties) {
            if (constr.getId() > Demo.ConstraintCount)
                Demo.ConstraintCount = constr.getId();
        }
        // Methods
        Element methodsElement = classElement.element("methods");
        List<edu.melnevan.cs.model.view.Method> methods = loadMethods(methodsElement);
        ClassModel classModel = new ClassModel();
        classModel.setFunctions(functions);
        classModel.setConstraints(properties);
        classModel.setMethods(methods);
        Demo.projectExt.classModels.put(classId, classModel);
    }

    public static String oneLineToMultiLine(String oneLineStr) {
        // Reverses multiLineToOneLine: the two-character sequences \r and \n become real line
        // breaks and \\ becomes a single backslash.
        // All sequences are decoded in one left-to-right pass so a literal "\\n" in the text
        // (escaped as "\\\\n") does not turn into a line break.
        StringBuilder ret = new StringBuilder(oneLineStr.length());
        // Example: the characters a, \, n, \, \ become a, a line break and a single backslash. A
        // backslash followed by any other character, or standing last, is copied unchanged, so \t
        // stays as two characters.
        for (int i = 0; i < oneLineStr.length(); i++) {
            char c = oneLineStr.charAt(i);
            if (c == '\\' && i + 1 < oneLineStr.length()) {
                char next = oneLineStr.charAt(i + 1);
                if (next == 'r' || next == 'n' || next == '\\') {
                    ret.append(next == 'r' ? '\r' : next == 'n' ? '\n' : '\\');
                    i++;
                    continue;
                }
            }
            ret.append(c);
        }
        return ret.toString();
    }

    // escapes backslashes and line breaks so the text fits on one line
    public static String multiLineToOneLine(String multiLineStr) {
        // Backslashes are doubled first so the backslashes added for \r and \n are not doubled
        // again. For example, text a\b followed by a line break and c becomes a\\b\nc. In the
        // regex calls, the pattern \\\\ matches one backslash and the replacement \\\\\\\\ emits
        // two. The argument must be non-null.
        return multiLineStr.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\r", "\\\\r").replaceAll("\\n", "\\\\n");
    }

    /**
     * Builds Function objects from function children and ignores children with other names.
     * Integer.parseInt throws NumberFormatException when id or arity is missing or not numeric. A
     * function without a parameterTypes or parameterNames child makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private static List<Function> loadFunctions(Element functionsElement, String classId) {
        List<Function> functions = new ArrayList<Function>();
        List<Element> children = functionsElement.elements();
        for (Element child : children) {
            if ("function".equals(child.getName())) {
                int funcId = Integer.parseInt(child.attributeValue("id"));
                String status = child.attributeValue("status");
                String symbolType = child.attributeValue("symbolType");
                // load return type.
                TypeForExprNode returnType = TypeUtils.GetTypeForExprNodeFromString(child.attributeValue("returnType"));
                String funcName = child.attributeValue("funcName");
                // arity
                int arity = Integer.parseInt(child.attributeValue("arity"));
                String inheritFrom = child.attributeValue("inheritFrom");

                // load parameter types.
                List<TypeForExprNode> ptypes = new ArrayList<>();
                List<String> pnames = new ArrayList<>();
                Element parameterTypes = (Element) child.elements("parameterTypes").get(0);
                Element parameterNames = (Element) child.elements("parameterNames").get(0);
                // Reads exactly arity types and names by index. Attributes beyond arity are
                // ignored, and a missing ptypeN or pnameN yields null from attributeValue.
                if (arity != 0) {
                    for (int ind = 0; ind < arity; ind++) {
                        TypeForExprNode ptype = TypeUtils.GetTypeForExprNodeFromString(
                                parameterTypes.attributeValue("ptype" + ind));
                        ptypes.add(ptype);
                        // load parameter names
                        String pname = parameterNames.attributeValue("pname" + ind);
                        pnames.add(pname);
                    }
                }

                // parseBoolean gives true only for the text true in any letter case. The body is
                // read only when implemented is true; otherwise funcStr stays null even if a
                // functionStr attribute is present.
                boolean implemented = Boolean.parseBoolean(child.attributeValue("implemented"));
                String funcStr = null;
                if (implemented)
                    funcStr = child.attributeValue("functionStr");
                if (funcStr != null)
                    funcStr = oneLineToMultiLine(funcStr);
                // After construction, id, implemented flag, body and status are set explicitly on
                // the new object; Boolean.valueOf maps a missing status to false.
                Function function = new Function(symbolType, returnType, arity, funcName, funcStr, null, classId, ptypes, pnames, inheritFrom);
                function.setImplemented(implemented);
                function.setId(funcId);
                function.setFunctionStr(funcStr);
                function.setStatus(Boolean.valueOf(status));
                functions.add(function);
            }
        }
        return functions;
    }

    /**
     * Each constraint child becomes a Constraint built from its id, decoded text, proof flag and
     * class name, with null as the third constructor argument.
     */
    private static List<Constraint> loadProperties(Element propertiesElement) {
        List<Constraint> properties = new ArrayList<>();
        List<Element> children = propertiesElement.elements();
        for (Element child : children) {
            if ("constraint".equals(child.getName())) {
                int propId = Integer.parseInt(child.attributeValue("id"));
                boolean proved = Boolean.parseBoolean(child.attributeValue("proved"));
                String theClassName = child.attributeValue("theClassName");
                String propStr = (String) child.getText();
                propStr = oneLineToMultiLine(propStr);
                properties.add(new Constraint(propId, propStr, null, proved, theClassName));
            }
        }
        return properties;
    }

    /**
     * Method text is taken verbatim from the element text, matching saveMethods, which stores it
     * unescaped.
     */
    private static List<edu.melnevan.cs.model.view.Method> loadMethods(Element methodsElement) {
        List<edu.melnevan.cs.model.view.Method> methods = new ArrayList<>();
        List<Element> children = methodsElement.elements();
        for (Element child : children) {
            if ("method".equals(child.getName())) {
                int methodId = Integer.parseInt(child.attributeValue("id"));
                String methodStr = (String) child.getText();
                methods.add(new edu.melnevan.cs.model.view.Method(methodId, methodStr));
            }
        }
        return methods;
    }
}
