/*
 * Writes each interface model of the current project into a dom4j element tree and rebuilds
 * interface models from such elements. save walks Demo.projectExt.interfaceModels, skips names the
 * project does not contain, and emits one interface element with four children:
 * inheritFuncSymbols, funcSymbols, inheritConstraints and Constraints. load reads the same four
 * children by exact name and builds FuncSymbol and ConstraintTemplate lists with the public load
 * helpers. It then raises the id counters in Demo and stores a new InterfaceModel under the
 * interface name. Own constraint text is escaped to one line through ClassState and decoded on
 * load, while inherited constraint text is written and read unchanged.
 */
package edu.melnevan.cs.util.persistence;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * Has no fields; it reads and updates Demo.project, Demo.projectExt and Demo's FuncSymbolCount and
 * ConstraintTemplateCount.
 */
class InterfaceState {
    /**
     * Appends one interface child per model whose name the project contains and skips the rest.
     * The verified attribute holds true or false, and load treats anything but exactly true as
     * false.
     */
    static void save(Element interfacesElement) {
        System.out.println(">>>Saving interfaces state...<<<");

        Set<String> keys = Demo.projectExt.interfaceModels.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String interfaceName = (String) iter.next();
            if (!Demo.project.projectContainType(interfaceName))
                continue;

            InterfaceModel interfaceModel = Demo.projectExt.interfaceModels.get(interfaceName);
            Element interfaceElement = interfacesElement.addElement("interface");
            interfaceElement.addAttribute("name", interfaceName);
            interfaceElement.addAttribute("verified", String.valueOf(Demo.project.isVerified(interfaceName)));

            // Inherit functions.
            List<FuncSymbol> inheritFunctions = interfaceModel.getInheritFunctionSymbols();
            // Inherited and own function symbols go to separately named elements so load can
            // rebuild them as separate lists; constraints below are split the same way.
            saveInheritFunctions(interfaceElement, inheritFunctions);
            // Functions.
            List<FuncSymbol> functions = interfaceModel.getFunctionSymbols();
            saveFunctions(interfaceElement, functions);
            // Inherit properties.
            List<ConstraintTemplate> inheritProperties = interfaceModel.getInheritConstraints();
            saveInheritProperties(interfaceElement, inheritProperties);
            // Properties.
            List<ConstraintTemplate> properties = interfaceModel.getConstraints();
            saveProperties(interfaceElement, properties);
        }
        System.out.println(">>>Interfaces state saved!<<<");
    }


    private static void saveVerificationStatus(Element classElement, Boolean verified) {
        Element verificationElement = classElement.addElement("functions");
        verificationElement.addAttribute("verified", String.valueOf(verified));
    }

    /**
     * Writes one funcSymbol per inherited symbol with the same attributes and indexed ptypeN and
     * pnameN scheme as saveFunctions; only the enclosing element name differs. getReturnType must
     * be non-null because its type string is read directly.
     */
    static void saveInheritFunctions(Element interfaceElement, List<FuncSymbol> inheritFunctions) {

        Element inheritFunctionsElement = interfaceElement.addElement("inheritFuncSymbols");
        for (FuncSymbol function : inheritFunctions) {
            Element functionElement = inheritFunctionsElement.addElement("funcSymbol");
            functionElement.addAttribute("id", function.getId() + "");
            functionElement.addAttribute("status", String.valueOf(function.getStatus()));
            functionElement.addAttribute("symbolType", function.getSymbolType());
            functionElement.addAttribute("returnType", function.getReturnType().getTypeExpString());
            functionElement.addAttribute("funcName", function.getFuncName());
            functionElement.addAttribute("arity", String.valueOf(function.getArity()));
            functionElement.addAttribute("inheritFrom", function.getInheritFrom());
            // parameter types
            Element ptypes = functionElement.addElement("parameterTypes");
            // The parameterTypes and parameterNames elements are always written, even for zero
            // parameters, since loadInheritFunctions calls get(0) on each.
            List<TypeForExprNode> paraTypes = function.getParameterTypes();
            for (int ind = 0; ind < paraTypes.size(); ind++)
                ptypes.addAttribute("ptype" + ind,
                        paraTypes.get(ind).getTypeExpString() + "");
            // parameter names
            Element pNames = functionElement.addElement("parameterNames");
            List<String> paraNames = function.getParameterNames();
            for (int ind = 0; ind < paraNames.size(); ind++)
                pNames.addAttribute("pname" + ind,
                        paraNames.get(ind) + "");

            // The signature text is not read back; loadInheritFunctions rebuilds the symbol from
            // attributes only.
            functionElement.setText(function.getSignature());
        }
    }

    /**
     * Uses the same layout as saveInheritFunctions, but under a funcSymbols element, for the
     * symbols held in the model's own function list.
     */
    static void saveFunctions(Element interfaceElement, List<FuncSymbol> funcs) {
        Element functionsElement = interfaceElement.addElement("funcSymbols");
        for (FuncSymbol function : funcs) {
            Element functionElement = functionsElement.addElement("funcSymbol");
            functionElement.addAttribute("id", function.getId() + "");
            functionElement.addAttribute("status", String.valueOf(function.getStatus()));
            functionElement.addAttribute("symbolType", function.getSymbolType());
            functionElement.addAttribute("returnType", function.getReturnType().getTypeExpString());
            functionElement.addAttribute("funcName", function.getFuncName());
            functionElement.addAttribute("arity", String.valueOf(function.getArity()));
            functionElement.addAttribute("inheritFrom", function.getInheritFrom());
            // parameter types
            Element ptypes = functionElement.addElement("parameterTypes");
            // For two parameters this yields ptype0 and ptype1 here and pname0 and pname1 below;
            // loadFunctions reads indexes 0 through arity minus 1.
            List<TypeForExprNode> paraTypes = function.getParameterTypes();
            for (int ind = 0; ind < paraTypes.size(); ind++)
                ptypes.addAttribute("ptype" + ind,
                        paraTypes.get(ind).getTypeExpString() + "");
            // parameter names
            Element pNames = functionElement.addElement("parameterNames");
            List<String> paraNames = function.getParameterNames();
            for (int ind = 0; ind < paraNames.size(); ind++)
                pNames.addAttribute("pname" + ind,
                        paraNames.get(ind) + "");

            functionElement.setText(function.getSignature());
        }
    }

    /**
     * Stores inherited constraint text as is, without multiLineToOneLine; loadInheritProperties
     * likewise skips decoding, so adding escaping on only one side would change the loaded text.
     */
    static void saveInheritProperties(Element interfaceElement, List<ConstraintTemplate> inheritProps) {
        Element inheritPropsElement = interfaceElement.addElement("inheritConstraints");
        for (ConstraintTemplate prop : inheritProps) {
            Element functionElement = inheritPropsElement.addElement("constraint");
            functionElement.addAttribute("id", prop.getId() + "");
            functionElement.setText(prop.getPropertyStr());
        }
    }

    /**
     * The element name Constraints starts with a capital letter and must match the name load looks
     * up, since XML names are case-sensitive; inheritConstraints is a distinct name, so the two
     * lists stay apart.
     */
    static void saveProperties(Element interfaceElement, List<ConstraintTemplate> props) {
        Element propsElement = interfaceElement.addElement("Constraints");
        for (ConstraintTemplate prop : props) {
            Element functionElement = propsElement.addElement("constraint");
            functionElement.addAttribute("id", prop.getId() + "");
            String propStr = prop.getPropertyStr();
            // 一行
            propStr = ClassState.multiLineToOneLine(propStr);
            functionElement.setText(propStr);
        }
    }

    /**
     * Rebuilds one interface from an element written by save, sets its verification flag, and
     * registers a new InterfaceModel under its name. All four child elements must exist, because
     * element() returns null for a missing one and each helper calls elements() on its argument.
     */
    public static void load(Element interfaceElement) {
        String interfaceId = interfaceElement.attributeValue("name");
        String verStr = interfaceElement.attributeValue("verified");
        if (verStr != null && verStr.equals("true"))
            Demo.project.setVerified(interfaceId, true);
        else Demo.project.setVerified(interfaceId, false);
        // Inherit functions.
        Element inheritFunctionsElement = interfaceElement.element("inheritFuncSymbols");
        List<FuncSymbol> inheritFunctions = loadInheritFunctions(inheritFunctionsElement);
        // Raises Demo.FuncSymbolCount to the largest inherited symbol id. Unlike own symbols
        // below, inherited symbols are not given this interface's name as owner.
        for (FuncSymbol fs : inheritFunctions) {
            if (fs.getId() > Demo.FuncSymbolCount)
                Demo.FuncSymbolCount = fs.getId();
        }
        // Functions.
        Element functionsElement = interfaceElement.element("funcSymbols");
        List<FuncSymbol> functions = loadFunctions(functionsElement);
        // Own symbols get this interface's name as owner, and the same counter is raised to the
        // largest id across both lists. For example, inherited ids 2 and 9 plus own id 4 leave a
        // lower counter at 9.
        for (FuncSymbol fs : functions) {
            fs.setClassOrInterfaceId(interfaceId);
            if (fs.getId() > Demo.FuncSymbolCount)
                Demo.FuncSymbolCount = fs.getId();
        }
        // Inherit properties.
        Element inheritPropertiesElement = interfaceElement.element("inheritConstraints");
        List<ConstraintTemplate> inheritProperties = loadInheritProperties(inheritPropertiesElement, interfaceId);
        // The counter first grows by the number of inherited templates and is then raised further
        // if any id is larger. With a counter of 5, two templates with ids 3 and 10 leave it at
        // 10; ids 3 and 4 leave it at 7.
        Demo.ConstraintTemplateCount += inheritProperties.size();
        for (ConstraintTemplate constrTemplate : inheritProperties) {
            if (constrTemplate.getId() > Demo.ConstraintTemplateCount)
                Demo.ConstraintTemplateCount = constrTemplate.getId();
        }
        // Properties.
        Element propertiesElement = interfaceElement.element("Constraints");
        List<ConstraintTemplate> properties = loadProperties(propertiesElement, interfaceId);
        // Own templates raise the same counter to their largest id, without the size increment
        // applied to inherited ones.
        for (ConstraintTemplate constrTemplate : properties) {
            if (constrTemplate.getId() > Demo.ConstraintTemplateCount)
                Demo.ConstraintTemplateCount = constrTemplate.getId();
        }
        // A fresh InterfaceModel receives the four lists built above before it is stored.
        InterfaceModel interfaceModel = new InterfaceModel();
        interfaceModel.setInheritFunctionSymbols(inheritFunctions);
        interfaceModel.setFunctionSymbols(functions);
        interfaceModel.setInheritConstraints(inheritProperties);
        interfaceModel.setConstraints(properties);
        Demo.projectExt.interfaceModels.put(interfaceId, interfaceModel);

        Map<String, InterfaceModel> ifmodel = Demo.projectExt.interfaceModels;
    }

    /**
     * Turns each funcSymbol child into a FuncSymbol and ignores children with other names.
     * Integer.parseInt throws NumberFormatException if id or arity is missing or not numeric, and
     * Boolean.valueOf turns a missing or non-true status into false.
     */
    public static List<FuncSymbol> loadInheritFunctions(Element inheritFunctionsElement) {
        List<FuncSymbol> inheritFunctions = new ArrayList<>();
        List<Element> children = inheritFunctionsElement.elements();
        for (Element child : children) {
            if ("funcSymbol".equals(child.getName())) {
                int funcId = Integer.parseInt(child.attributeValue("id"));
                String status = child.attributeValue("status");
                // type
                String symbolType = child.attributeValue("symbolType");
                // return type.
                TypeForExprNode returnType = TypeUtils.GetTypeForExprNodeFromString(child.attributeValue("returnType"));

                String funcName = child.attributeValue("funcName");
                //inheritFrom
                String inheritFrom = child.attributeValue("inheritFrom");
                // arity
                int arity = Integer.parseInt(child.attributeValue("arity"));

                // parameter types.
                List<TypeForExprNode> ptypes = new ArrayList<TypeForExprNode>();
                List<String> pnames = new ArrayList<String>();
                Element parameterTypes = (Element) child.elements("parameterTypes").get(0);
                Element parameterNames = (Element) child.elements("parameterNames").get(0);
                // Reads exactly arity types and names by index and ignores extra attributes. A
                // missing one gives null from attributeValue, which is passed on as is. The get(0)
                // calls above require both container elements to exist.
                if (arity != 0) {
                    for (int ind = 0; ind < arity; ind++) {
                        TypeForExprNode ptype = TypeUtils.GetTypeForExprNodeFromString(
                                parameterTypes.attributeValue("ptype" + ind));
                        ptypes.add(ptype);
                        // parameter names
                        String pname = parameterNames.attributeValue("pname" + ind);
                        pnames.add(pname);
                    }
                }
                // Id and status are set after construction because the constructor does not take
                // them; the id must be kept so load can raise FuncSymbolCount from it.
                FuncSymbol fs = new FuncSymbol(symbolType, returnType, arity, funcName, ptypes, pnames, inheritFrom);
                fs.setId(funcId);
                fs.setStatus(Boolean.valueOf(status));
                inheritFunctions.add(fs);
            }
        }
        return inheritFunctions;
    }

    /**
     * Parses exactly as loadInheritFunctions does, applied to the funcSymbols element. Both must
     * stay in step with saveFunctions and saveInheritFunctions, which write the same attributes.
     */
    public static List<FuncSymbol> loadFunctions(Element functionsElement) {
        List<FuncSymbol> functions = new ArrayList<FuncSymbol>();
        List<Element> children = functionsElement.elements();
        for (Element child : children) {
            if ("funcSymbol".equals(child.getName())) {
                int funcId = Integer.parseInt(child.attributeValue("id"));
                String status = child.attributeValue("status");
                // type
                String symbolType = child.attributeValue("symbolType");
                // return type.
                TypeForExprNode returnType = TypeUtils.GetTypeForExprNodeFromString(child.attributeValue("returnType"));
                String funcName = child.attributeValue("funcName");
                // arity
                int arity = Integer.parseInt(child.attributeValue("arity"));
                //inheritFrom
                String inheritFrom = child.attributeValue("inheritFrom");

                // parameter types.
                List<TypeForExprNode> ptypes = new ArrayList<TypeForExprNode>();
                List<String> pnames = new ArrayList<String>();
                Element parameterTypes = (Element) child.elements("parameterTypes").get(0);
                Element parameterNames = (Element) child.elements("parameterNames").get(0);
                if (arity != 0) {
                    for (int ind = 0; ind < arity; ind++) {
                        TypeForExprNode ptype = TypeUtils.GetTypeForExprNodeFromString(
                                parameterTypes.attributeValue("ptype" + ind));
                        ptypes.add(ptype);
                        // parameter names
                        String pname = parameterNames.attributeValue("pname" + ind);
                        pnames.add(pname);
                    }
                }
                // As with inherited symbols, the saved id and status are applied after
                // construction; the owner is set later by load.
                FuncSymbol fs = new FuncSymbol(symbolType, returnType, arity, funcName, ptypes, pnames, inheritFrom);
                fs.setId(funcId);
                fs.setStatus(Boolean.valueOf(status));
                functions.add(fs);
            }
        }
        return functions;
    }

    /**
     * Builds one ConstraintTemplate per constraint child from the raw element text, left undecoded
     * to match saveInheritProperties, and tags each with the given interface name.
     */
    public static List<ConstraintTemplate> loadInheritProperties(Element inheritPropertiesElement, String interfaceID) {
        List<ConstraintTemplate> inheritProperties = new ArrayList<>();
        List<Element> children = inheritPropertiesElement.elements();
        for (Element child : children) {
            if ("constraint".equals(child.getName())) {
                int propId = Integer.parseInt(child.attributeValue("id"));
                String propStr = (String) child.getText();
                inheritProperties.add(new ConstraintTemplate(propId, propStr, interfaceID));
            }
        }
        return inheritProperties;
    }

    /**
     * Works like loadInheritProperties but decodes the text with ClassState.oneLineToMultiLine,
     * undoing the escaping in saveProperties; stored text x\ny comes back as x, a line break and
     * y.
     */
    public static List<ConstraintTemplate> loadProperties(Element propertiesElement, String interfaceID) {
        List<ConstraintTemplate> properties = new ArrayList<ConstraintTemplate>();
        List<Element> children = propertiesElement.elements();
        for (Element child : children) {
            if ("constraint".equals(child.getName())) {
                int propId = Integer.parseInt(child.attributeValue("id"));
                String propStr = (String) child.getText();
                propStr = ClassState.oneLineToMultiLine(propStr);
                properties.add(new ConstraintTemplate(propId, propStr, interfaceID));
            }
        }
        return properties;
    }
}
