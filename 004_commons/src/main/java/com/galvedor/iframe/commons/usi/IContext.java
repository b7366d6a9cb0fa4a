package com.galvedor.iframe.commons.usi;

import java.util.Map;

/**
 * This is the interface, which is used to get the Context. The Context is like
 * some kind of environment like HttpEnvironment etc. This would be a map which
 * would get information like http session, req params, etc.
 */

public interface IContext extends Map
{
}
