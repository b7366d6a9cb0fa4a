/*
 * Reads the controller class name from the "global.user_session.class_name" property, falling back
 * to a built-in default. It instantiates that class reflectively and delegates to it, either to
 * create a new session info or to fetch the one tied to a context. Reflection failures are printed
 * and give a null result.
 */
package com.galvedor.iframe.commons.usi;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

public class UserSessionInfoManager {
	/**
	 * Creates a new UserSessionInfoManager object.
	 */
	public UserSessionInfoManager() {
	}

	/**
	 * Synchronized only here, so concurrent creations run one at a time while lookups through
	 * getUserSessionInfo do not wait.
	 */
	public static synchronized IUserSessionInfo getNewUserSessionInfo() {
		IUserSessionInfo userSessionInfo = null;
		IUserSessionInfoController controller = null;

		try {
			// A new controller is built on every call, so the class needs an accessible
			// no-argument constructor. A class that does not implement IUserSessionInfoController
			// fails the cast with a ClassCastException, which is not caught here.
			controller = (IUserSessionInfoController) Class.forName(DefaultIFrameProperties.getPropertyAsString(
                        "global.user_session.class_name", "com.galvedor.itrust.aa.UserSessionInfoController")).newInstance();

			userSessionInfo = controller.getNewUserSessionInfo();
		} catch (ClassNotFoundException cnfe) {
			System.out.println(
                "UserSessionInfoController.Instance Class not FOund : Error Code => " + cnfe);
		} catch (InstantiationException ie) {
			System.out.println(
                "UserSessionInfoController.Instance not able to be instantiated : Error Code => " +
                ie);
		} catch (IllegalAccessException ille) {
			System.out.println(
                "UserSessionInfocontroller.Instance java Exception : Error Code => " + ille);
		}

		// Null when one of the three caught exceptions occurred, or when the controller itself
		// returned null.
		return userSessionInfo;
	}

	public static IUserSessionInfo getUserSessionInfo(IContext context) {
		IUserSessionInfo userSessionInfo = null;
		IUserSessionInfoController controller = null;

		try {
            controller = (IUserSessionInfoController) Class.forName(DefaultIFrameProperties.getPropertyAsString(
                        "global.user_session.class_name", "com.galvedor.itrust.aa.UserSessionInfoController")).newInstance();

			// The context is handed through unchanged; this class does not read it.
			userSessionInfo = controller.getExistingUserSessionInfo(context);
		} catch (ClassNotFoundException cnfe) {
			System.out.println(
                "UserSessionInfoController.Instance Class not FOund : Error Code => " + cnfe);
		} catch (InstantiationException ie) {
			System.out.println(
                "UserSessionInfoController.Instance not able to be instantiated : Error Code => " +
                ie);
		} catch (IllegalAccessException ille) {
			System.out.println(
                "UserSessionInfocontroller.Instance java Exception : Error Code => " + ille);
		}

		return userSessionInfo;
	}
}
