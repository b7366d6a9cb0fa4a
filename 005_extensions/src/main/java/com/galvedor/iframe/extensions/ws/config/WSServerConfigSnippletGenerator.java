package com.galvedor.iframe.extensions.ws.config;

import com.galvedor.iframe.base.ejb.command.CommandException;
import com.galvedor.iframe.base.ejb.command.CommandFactory;
import com.galvedor.iframe.base.ejb.command.config.CommandConfig;
import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObject;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSOperationParam;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandler;
import com.galvedor.iframe.extensions.ws.objects.WSObjectHandlerInput;
import com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping;
import com.galvedor.iframe.extensions.ws.objects.WSTargetClass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.w3c.dom.Document;

public class WSServerConfigSnippletGenerator extends WSConfigSnippletGenerator {
    private static transient Logger log = Logger.getLogger(WSServerConfigSnippletGenerator.class);
    
    /**
     * Builds server config snippets for one or more overloads of the same public method.
     * inputClassArray and inputNameArray are parallel: element i must be a Class[] and element i
     * of the other a String[] describing one overload, and each names array needs at least as many
     * entries as its classes array. outputName names the return value in every overload.
     */
    public static String convertJavaToServerConfig(String className, String method, Object[] inputClassArray, Object[] inputNameArray, String outputName) throws ClassNotFoundException, SecurityException, NoSuchMethodException {
        /*
         * Validate inputClassArray and inputNameArray. Objects inputClassArray and inputNameArray are arrays of array
         * Each element of inputClassArray or inputNameArray in fact corresponds to an array of classes or an array of names
         * Each array of classes or an array of names hence corresponds to an individual operation
         */
        
        //If either className, method or inputClassArray or inputNameArray is null or empty, throw exception
        if ((className == null) || (className.equals("")) || (method == null) || (method.equals("")) || (inputClassArray == null) || (inputClassArray.length == 0) || (inputNameArray == null) || (inputNameArray.length == 0) || (inputNameArray.length != inputClassArray.length)) {
            // Also thrown when the two arrays differ in length, because the overloads are paired
            // by index.
            IllegalArgumentException e = new IllegalArgumentException("Null/empty input parameters encountered");
            if (log.isErrorEnabled()) {
                log.error("Null/empty input parameters encountered", e);
            }
            throw e;
        }
        
        //Initialize XML output string
        String xml = "";
        
        //Initialize the document such that the next XML fragment can be appended to it to become a full XML doc
        Document doc = WSConfigSnippletGenerator.getDocument();
        if (doc == null) {
            NullPointerException e = new NullPointerException("Error when getting a new Document Object");
            if (log.isErrorEnabled()) {
                log.error("Error when getting a new Document Object", e);
            }
            throw e;
        }
        
        //Introspect the class
        Class clazz = Class.forName(className);
        
        //Iterate through the Object arrays that contain class/name of params for each method
        for (int i = 0; i < inputClassArray.length; i++) {
            //Grab the object for each operation
            Class[] inputClasses = (Class[]) inputClassArray[i];
            String[] inputNames = (String[]) inputNameArray[i];
            
            //Retrieve the name of the classes
            String[] inputClassesName = getClassesNames(inputClasses);
            
            //Introspect the class.method
            Method methodFound = clazz.getMethod(method, inputClasses);
            
            if (method == null) {
                NoSuchMethodException e = new NoSuchMethodException("Error when getting a new Document Object");
                if (log.isErrorEnabled()) {
                    log.error(new StringBuffer("Method ")
                        .append(method)
                        .append(" with input parameters of types ")
                        .append(inputClassesName)
                        .append(" cannot be found")
                        .toString());
                }
                throw e;
            }
            
            //Create a new ExposedWSObject
            ExposedWSObject javaObject = new ExposedWSObject();
            javaObject.setType("class");
            // The operation path is the method name with a leading slash, e.g. method "getOrder"
            // gives "/getOrder". The same path becomes the namespace part of every qname built for
            // this overload.
            javaObject.setOperation(new StringBuffer("/").append(method).toString());
            javaObject.setClassName(className);
            
            //Create a map to store the parameter names and their corresponding classes
            //This map stores a mapping of the param names such that individual serializers/deserializers
            //can be generated
            Map typeMap = new HashMap();
            
            //Populate the operation inputs
            populateOperationParams(javaObject, inputClasses, inputNames, "input", typeMap);
            
            //Retrieve the return type
            Class returnClass = methodFound.getReturnType();
            // A void method gets no output parameter, so outputName is unused for it.
            if (!returnClass.getName().equals("void")) {
                populateOperationParams(javaObject, new Class[] { returnClass }, new String[] { outputName }, "output", typeMap);
            }
            
            //Remove redundant classes from typeMap
            removeRedundantClasses(typeMap);
            
            //Populate serializer/deserializer for default types and types exposed
            populateTypeMappings(typeMap, javaObject, new StringBuffer("/").append(method).toString());
            
            //Generate the snipplets
            xml = new StringBuffer(xml)
                .append(XMLNode2String(javaObject.generateServerConfigSnipplets(doc)))
                .toString();
            // Each overload's snippet is followed by a blank line, so a non-empty result always
            // ends with "\n\n".
            xml = new StringBuffer(xml)
            .append("\n\n")
            .toString();
        }
        
        return xml;
    }
    
    private static void populateOperationParams(ExposedWSObject javaObject, Class[] inputClasses, String[] inputNames, String type, Map typeMap) {
        //Iterate through the classArray and nameArray to set up the different parameters for the current operation
        for (int j = 0; j < inputClasses.length; j++) {
            ExposedWSOperationParam param = new ExposedWSOperationParam();
            if ("input".equals(type)) {
                param.setInputType();
            } else if ("output".equals(type)) {
                param.setOutputType();
            }
            param.setClassName(inputClasses[j].getName());
            param.setName(inputNames[j]);
            javaObject.addOperationInput(param);
            
            // typeMap is keyed by parameter name, so an output named like an input replaces that
            // input's class in the type mappings, while both still appear as operation params.
            typeMap.put(inputNames[j], inputClasses[j]);
        }
    }
    
    private static String[] getClassesNames(Class[] inputClasses) {
        String[] classesNames = new String[inputClasses.length];
        for (int i = 0; i < inputClasses.length; i++) {
            classesNames[i] = inputClasses[i].getName();
        }
        return classesNames;
    }
    
    /**
     * Builds the server config for a command from its declared service parameters and results,
     * including bean mappings for every custom type reachable through their fields.
     */
    public static String convertCommandToServerConfig(String command) throws NullPointerException, CommandException {
        //Retrieve the command definition
        CommandConfig cConfig = null;
        try {
            cConfig = CommandFactory.getInstance().getCommandConfig(command);
        } catch (CommandException e) {
            if (log.isErrorEnabled()) {
                log.error("Error getting command config.", e);
            }
            throw e;
        }
        
        //Retrieve copies of the input and output params, so the command's own maps are not changed
        Map inputMap = (cConfig.getServiceParameters() == null) ? null : new HashMap(cConfig.getServiceParameters());
        Map outputMap = (cConfig.getServiceResults() == null) ? null : new HashMap(cConfig.getServiceResults());
        
        //Remove redundant classes from inout/output map
        removeRedundantClasses(inputMap);
        removeRedundantClasses(outputMap);
        
        //Tag the param names of inputMap and outputMap with the corresponding class info
        inputMap = tagParamNameWithPackage(inputMap);
        outputMap = tagParamNameWithPackage(outputMap);
        
        //Merge inputMap and outputMap and avoid duplicates
        Map paramsMap = null;
        if (inputMap == null) {
            paramsMap = outputMap;
        } else if (outputMap == null) {
            paramsMap = inputMap;
        } else if (inputMap.size() > outputMap.size()) {
            paramsMap = mergeParamsMap(inputMap, outputMap);
        } else {
            paramsMap = mergeParamsMap(outputMap, inputMap);
        }
        // With neither params nor results the command gets no type mappings.
        if (paramsMap == null) {
            paramsMap = new HashMap();
        }
        
        //Introspect paramsMap to retrieve the classes of its fields
        paramsMap = introspectParams(new HashMap(), paramsMap);
        
        //Create a new ExposedWSObject
        ExposedWSObject commandObject = new ExposedWSObject();
        commandObject.setType("command");
        commandObject.setOperation(command);
        
        //Populate serializer/deserializer for default types and types exposed
        populateTypeMappings(paramsMap, commandObject, command);
        
        return convertToServerConfig(commandObject);
    }
    
    /**
     * The document is obtained before exposedWSObj is checked, so a missing document is reported
     * even for a null object.
     */
    public static String convertToServerConfig(ExposedWSObject exposedWSObj) throws NullPointerException {
        Document doc = WSConfigSnippletGenerator.getDocument();
        if (doc == null) {
            NullPointerException e = new NullPointerException("Error when getting a new Document Object");
            if (log.isErrorEnabled()) {
                log.error("Error when getting a new Document Object", e);
            }
            throw e;
        }
        
        //If exposedWSObj is null, just throw the exception
        if (exposedWSObj == null) {
            NullPointerException e = new NullPointerException("Cannot convert null object into server config");
            if (log.isErrorEnabled()) {
                log.error("Cannot convert null object into server config", e);
            }
            throw e;
        }
        
        return WSConfigSnippletGenerator.XMLNode2String(exposedWSObj.generateServerConfigSnipplets(doc));
    }
    
    /**
     * Removes, in place, every entry whose class is primitive, an array, or has a name starting
     * with "java", which also covers javax. A null map is left alone.
     */
    private static void removeRedundantClasses(Map map) {
        if (map == null) {
            return;
        }
        
        Set params = map.entrySet();
        Iterator paramsIter = params.iterator();
        while (paramsIter.hasNext()) {
            Map.Entry entry = (Map.Entry) paramsIter.next();
            Class paramClass = (Class) entry.getValue();
            if ((paramClass.isPrimitive()) || (paramClass.getName().startsWith("java")) || (paramClass.getName().startsWith("javax")) || (paramClass.isArray()) || (paramClass.isPrimitive())) {
                paramsIter.remove();
            }
        }
    }
    
    /**
     * Returns a new map, or null for null, leaving the given map unchanged.
     */
    private static Map tagParamNameWithPackage(Map map) {
        if (map == null) {
            return null;
        }
        
        Map newMap = new HashMap();
        Set params = map.entrySet();
        Iterator paramsIter = params.iterator();
        while (paramsIter.hasNext()) {
            Map.Entry entry = (Map.Entry) paramsIter.next();
            String paramName = (String) entry.getKey();
            Class paramClass = (Class) entry.getValue();
            paramName = new StringBuffer(paramClass.getName())
                .append(".")
                .append(paramName)
                .toString();
            newMap.put(paramName, paramClass);
        }
        
        return newMap;
    }
    
    /**
     * Breadth-first walk over field types: paramsMap accumulates everything seen, newParamsMap is
     * the current level. Each pass collects the next level of custom field types.
     */
    private static Map introspectParams(Map paramsMap, Map newParamsMap) {
        
        //Introspect newParamsMap to retrieve the classes of its fields
        //If newParamsMap is empty at an iteration, it stops the recursion
        if (newParamsMap.size() == 0) {
            return paramsMap;
        }
        
        Map newMap = new HashMap();
        Set params = newParamsMap.entrySet();
        Iterator paramsIter = params.iterator();
        while (paramsIter.hasNext()) {
            Map.Entry entry = (Map.Entry) paramsIter.next();
            String paramName = (String) entry.getKey();
            Class paramClass = (Class) entry.getValue();
                
            //Retrieve the declared fields of this class
            Field[] fields = paramClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String fieldName = field.getName();
                Class fieldClass = field.getType();
                String className = fieldClass.getName();
                
                //If className starts with java or javax, no need to register a serializer/deserializer
                if ((className.startsWith("java")) || (className.startsWith("javax")) || (fieldClass.isPrimitive()) || (fieldClass.isArray())) {
                    continue;
                }
                
                //Prefix fieldName with the package information
                fieldName = new StringBuffer(fieldClass.getName())
                    .append(".")
                    .append(fieldName)
                    .toString();
                // Skipping keys already accumulated or in the current level keeps self-referencing
                // or cyclic types from recursing forever. Every key is added at most once, so the
                // walk ends.
                if ((!paramsMap.containsKey(fieldName)) && (!newParamsMap.containsKey(fieldName))) {
                    newMap.put(fieldName, fieldClass);
                }
            }
        }
        
        //Store the current batch of classes in the parameters map
        paramsMap.putAll(newParamsMap);
        
        //Return the recursive introspection
        return introspectParams(paramsMap, newMap);
    }
    
    /**
     * Modifies and returns target. Keys already in target keep their value.
     */
    private static Map mergeParamsMap(Map target, Map source) {
        Set params = source.entrySet();
        Iterator paramsIter = params.iterator();
        while (paramsIter.hasNext()) {
            Map.Entry entry = (Map.Entry) paramsIter.next();
            String paramName = (String) entry.getKey();
            Class paramClass = (Class) entry.getValue();
            if (target.containsKey(paramName)) {
                continue;
            }
            target.put(paramName, paramClass);
        }
        
        return target;
    }
    
    private static void populateTypeMappings(Map paramsMap, ExposedWSObject exposedWSObject, String operation) {
        Set params = paramsMap.entrySet();
        Iterator paramsIter = params.iterator();
        while (paramsIter.hasNext()) {
            Map.Entry entry = (Map.Entry) paramsIter.next();
            String paramName = (String) entry.getKey();
            Class paramClass = (Class) entry.getValue();
            String paramClassName = paramClass.getName();
            
            WSTargetClass targetClass = getTargetClass(paramName, paramClassName, operation);
            
            WSObjectHandler serHandler = getObjectHandler(paramName, paramClassName, operation, BeanSerializerFactory.class.getName());
            
            WSObjectHandler deserHandler = getObjectHandler(paramName, paramClassName, operation, BeanDeserializerFactory.class.getName());
            
            WSObjectTypeMapping mapping = new WSObjectTypeMapping();
            mapping.setTargetClass(targetClass);
            mapping.setSerializer(serHandler);
            mapping.setDeserializer(deserHandler);
            exposedWSObject.addTypeMapping(mapping);
        }
    }
    
    private static WSObjectHandler getObjectHandler(String paramName, String paramClassName, String commandPath, String handlerType) {
        //Create the serializer/deserializer handler with class info
        WSObjectHandler objectHandler = new WSObjectHandler();
        objectHandler.setType(handlerType);
        
        //Create the inputs for the handler
        WSObjectHandlerInput classHandlerInput = new WSObjectHandlerInput();
        classHandlerInput.setType("class");
        classHandlerInput.setValue(paramClassName);
        
        WSObjectHandlerInput qNameHandlerInput = new WSObjectHandlerInput();
        qNameHandlerInput.setType("qname");
        // The handler qname namespace ends in ".ws", e.g. "{[Location of
        // WebApp]/getOrder.ws}order", while getTargetClass builds "{[Location of
        // WebApp]/getOrder}order" without it.
        qNameHandlerInput.setValue(new StringBuffer("{[Location of WebApp]")
        .append(commandPath)
        .append(".ws}")
        .append(paramName)
        .toString());
        
        objectHandler.addInput(classHandlerInput);
        objectHandler.addInput(qNameHandlerInput);
        
        return objectHandler;
    }
    
    private static WSTargetClass getTargetClass(String paramName, String paramClassName, String commandPath) {
        WSTargetClass targetClass = new WSTargetClass();
        targetClass.setClassName(paramClassName);
        targetClass.setQname(new StringBuffer("{[Location of WebApp]")
            .append(commandPath)
            .append("}")
            .append(paramName)
            .toString());
        
        return targetClass;
    }

}
