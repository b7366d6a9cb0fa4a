package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.base.ejb.command.CommandExecutor;
import com.galvedor.iframe.base.ejb.command.CommandFactory;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObject;
import com.galvedor.iframe.extensions.ws.objects.ExposedWSObjects;
import com.galvedor.iframe.extensions.ws.objects.WSObjectTypeMapping;
import com.galvedor.iframe.extensions.ws.plugin.WSEngineFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.java.JavaProvider;
import org.apache.axis.providers.java.RPCProvider;

/**
 * Global request handler of the server engine (WSServerEngineConfiguration deploys no service).
 * <br/>
 * The request's servlet path less its extension, e.g. "/getOrder" for "/getOrder.ws", names the
 * exposed operation of the server ws-config. A "class" operation is served by Axis' RPC provider
 * on the method named by the last part of the operation; a "command" operation runs that command
 * through CommandExecutor with the request's parameters, by name or else by position in the
 * command's declared parameters, and answers its results. The operation's type mappings are
 * registered on the service. A WSDL request selects the service the same way.
 */
public class WSRequestDispatcher extends BasicHandler {

	public void invoke(MessageContext msgContext) throws AxisFault {
		String path = msgContext.getStrProp(Constants.MC_RELATIVE_PATH);
		String operation = (path == null || path.lastIndexOf('.') < 0) ? path : path.substring(0, path.lastIndexOf('.'));
		ExposedWSObjects exposed = WSEngineFactory.getInstance().getExposedWebServices();
		ExposedWSObject object = (exposed == null || operation == null) ? null
				: (ExposedWSObject) exposed.getExposedWSObjects().get(operation);
		if (object == null)
			throw new AxisFault("Server.NoService", "Unknown operation '" + operation + "'", null, null);

		SOAPService service;
		if (WSEngineFactory.getInstance().getExposedCommands().getExposedWSObjects().containsKey(operation)) {
			service = new SOAPService(new CommandHandler(operation));
		} else {
			service = new SOAPService(new RPCProvider());
			service.setOption(JavaProvider.OPTION_CLASSNAME, object.getClassName());
			service.setOption(JavaProvider.OPTION_ALLOWEDMETHODS, operation.substring(operation.lastIndexOf('/') + 1));
		}
		service.setName(operation);
		service.setEngine(msgContext.getAxisEngine());
		TypeMapping tm = service.getTypeMappingRegistry().getOrMakeTypeMapping(Constants.URI_DEFAULT_SOAP_ENC);
		for (Iterator i = object.getTypeMappings().iterator(); i.hasNext();) {
			WSObjectTypeMapping mapping = (WSObjectTypeMapping) i.next();
			try {
				Class javaType = Class.forName(mapping.getTargetClass().getClassName());
				QName xmlType = WSConsumer.getQName(mapping.getTargetClass().getQname());
				tm.register(javaType, xmlType,
						BaseSerializerFactory.createFactory(Class.forName(mapping.getSerializer().getType()), javaType, xmlType),
						BaseDeserializerFactory.createFactory(Class.forName(mapping.getDeserializer().getType()), javaType, xmlType));
			} catch (Exception e) {
				throw AxisFault.makeFault(e);
			}
		}
		service.getServiceDescription().setTypeMapping(tm);
		msgContext.setService(service);
	}

	public void generateWSDL(MessageContext msgContext) throws AxisFault {
		invoke(msgContext);
	}

	/**
	 * Runs one command with the parameters of the RPC request and answers its results, each as
	 * a part named after the result.
	 */
	static class CommandHandler extends BasicHandler {

		private String command;

		CommandHandler(String command) {
			this.command = command;
		}

		public void invoke(MessageContext msgContext) throws AxisFault {
			try {
				RPCElement request = (RPCElement) msgContext.getRequestMessage().getSOAPEnvelope().getFirstBody();
				Map declared = CommandFactory.getInstance().getCommandConfig(command).getServiceParameters();
				List names = (declared == null) ? new ArrayList() : new ArrayList(declared.keySet());
				Map params = new HashMap();
				Vector args = request.getParams();
				for (int i = 0; i < args.size(); i++) {
					RPCParam arg = (RPCParam) args.get(i);
					String name = (names.contains(arg.getName()) || i >= names.size()) ? arg.getName() : (String) names.get(i);
					params.put(name, arg.getValue());
				}
				Map results = CommandExecutor.execute(command, params);

				RPCElement response = new RPCElement(request.getNamespaceURI(), request.getMethodName() + "Response", null);
				if (results != null) {
					for (Iterator i = results.entrySet().iterator(); i.hasNext();) {
						Map.Entry result = (Map.Entry) i.next();
						response.addParam(new RPCParam(String.valueOf(result.getKey()), result.getValue()));
					}
				}
				SOAPEnvelope envelope = new SOAPEnvelope(msgContext.getSOAPConstants());
				envelope.addBodyElement(response);
				msgContext.setResponseMessage(new Message(envelope));
			} catch (AxisFault e) {
				throw e;
			} catch (Exception e) {
				throw AxisFault.makeFault(e);
			}
		}
	}
}
