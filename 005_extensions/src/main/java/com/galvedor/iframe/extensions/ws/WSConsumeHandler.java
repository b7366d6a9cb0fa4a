package com.galvedor.iframe.extensions.ws;

import com.galvedor.iframe.extensions.ws.plugin.WSEngineFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPSender;

/**
 * Transport of the client engine (WSClientEngineConfiguration), for every transport name: Axis'
 * HTTP sender posts the request to the call's target endpoint with its SOAPAction and sets the
 * response. The call's user name and password are sent only when the ws engine's
 * "authorization" setting is true.
 */
public class WSConsumeHandler extends HTTPSender {

	public void invoke(MessageContext msgContext) throws AxisFault {
		if (!WSEngineFactory.getInstance().needAuthentication()) {
			msgContext.setUsername(null);
			msgContext.setPassword(null);
		}
		super.invoke(msgContext);
	}
}
