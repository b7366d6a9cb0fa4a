/*
 * Holds the strings and part collections that describe one web service operation: service,
 * endpoint, port, style, operation, message names, namespaces and its input and output parts. Each
 * field is a plain property whose setter stores the given value as is, with no checks, so null is
 * accepted anywhere. Only the two part maps start initialised; the strings and the ordered part
 * lists stay null until set. toString summarises the main strings and both maps but leaves out the
 * WSDL URL, port type, message names, target namespace and ordered lists.
 */
package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.commons.datastruct.OrderedMap;

import java.util.List;

public class WSOperationDesc {
	
	// Main parts of the WSDL
	protected String sURL; // external URL
	protected String sService; // name of the web service
	protected String sEndpoint; // location of soap service
	protected String sPortTypeName;
	protected String sPortTypeNS;
	protected String sPort;
	protected String sStyle;
	protected String sOperation; // operation from wsdl:operation@name
	protected String sInputName; // Input message from wsdl:input@message
	protected String sOutputName; // Output message from wsdl:output@message
	protected String sNamespaceURI; // namespace value for the soap:body tag 
	
	/**
	 * Kept apart from the soap:body namespace above; only that one appears in toString.
	 */
	protected String sTargetNamespace;
	
	// Input and output parts (name=type)
	protected OrderedMap oMapInput = new OrderedMap();
	/**
	 * setInput and setOutput store the given map reference and the getters return it directly, so
	 * a caller holding that map shares it with this object and sees later changes.
	 */
	protected OrderedMap oMapOutput = new OrderedMap();
	
	/**
	 * These ordered lists are separate from the part maps, and nothing here keeps the two in step.
	 */
	protected List oInputOrderedParts;
	protected List oOutputOrderedParts;
	
	public void setWSDLURL(String sURL){
		this.sURL = sURL;
	}

	public String getWSDLURL(){
		return sURL;
	}

	public void setService(String sService){
		this.sService = sService;
	}
	
	public String getService(){
		return sService;
	}
	
	public void setEndpoint(String sEndpoint){
		this.sEndpoint = sEndpoint;
	}
	
	public String getEndpoint(){
		return sEndpoint;
	}
	
	public void setPortTypeName(String sPortTypeName){
		this.sPortTypeName = sPortTypeName;
	}
	
	public String getPortTypeName(){
		return sPortTypeName;
	}
	
	public void setPortTypeNS(String sPortTypeNS){
		this.sPortTypeNS = sPortTypeNS;
	}
	
	public String getPortTypeNS(){
		return sPortTypeNS;
	}
	
	public void setPort(String sPort){
		this.sPort = sPort;
	}
	
	public String getPort(){
		return sPort;
	}
	
	public void setStyle(String sStyle){
		this.sStyle = sStyle;
	}
	
	public String getStyle(){
		return sStyle;
	}
	
	public void setOperation(String sOperation){
		this.sOperation = sOperation;
	}
	
	public String getOperation(){
		return sOperation;
	}
	
	public void setInputName(String sInputName){
		this.sInputName = sInputName;
	}
	
	public String getInputName(){
		return sInputName;
	}
	
	public void setOutputName(String sOutputName){
		this.sOutputName = sOutputName;
	}
	
	public String getOutputName(){
		return sOutputName;
	}
	
	public void setNamespaceURI(String sNamespaceURI){
		this.sNamespaceURI = sNamespaceURI;
	}
	
	public String getNamespaceURI(){
		return sNamespaceURI;
	}
	
	public void setTargetNamespace(String sTargetNamespace){
		this.sTargetNamespace = sTargetNamespace;
	}
	
	public String getTargetNamespace(){
		return sTargetNamespace;
	}
	
	public void setInput(OrderedMap oMapInput){
		this.oMapInput = oMapInput;
	}
	
	public OrderedMap getInput(){
		return oMapInput;
	}
	
	public void setOutput(OrderedMap oMapOutput){
		this.oMapOutput = oMapOutput;
	}
	
	public OrderedMap getOutput(){
		return oMapOutput;
	}
	
	public void setInputOrderedParts(List oInputOrderedParts){
		this.oInputOrderedParts = oInputOrderedParts;
	}
	
	public List getInputOrderedParts(){
		return oInputOrderedParts;
	}
	
	public void setOutputOrderedParts(List oOutputOrderedParts){
		this.oOutputOrderedParts = oOutputOrderedParts;
	}
	
	public List getOutputOrderedParts(){
		return oOutputOrderedParts;
	}
	
	/**
	 * Fields that were never set print as null, and the maps print through their own toString.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("[WSOperationDesc] service=")
		  .append(sService)
		  .append(". endpoint=")
		  .append(sEndpoint)
		  .append(". port=")
		  .append(sPort)
		  .append(". style=")
		  .append(sStyle)
		  .append(". operation=")
		  .append(sOperation)
		  .append(". namespaceURI=")
		  .append(sNamespaceURI)
		  .append(". input=")
		  .append(oMapInput)
		  .append(". output=")
		  .append(oMapOutput)
		  .append(".")
		.toString());
		
		return sb.toString();
	}

}
