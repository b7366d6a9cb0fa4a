/*
 * Contract for a named resource that is given a load parameter and a servlet, then loaded or
 * reloaded, either step possibly throwing LoadableResourceException.
 */
package com.galvedor.iframe.extensions.menu.resource;

import javax.servlet.http.HttpServlet;

public interface LoadableResource {
	public void setLoadParam(String document);

	public String getLoadParam();

	public void setName(String name);

	public String getName();

	public void load() throws LoadableResourceException;

	public void reload() throws LoadableResourceException;

	public HttpServlet getServlet();

	public void setServlet(HttpServlet servlet);
}
