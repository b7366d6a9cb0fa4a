/*
 * Adapts a servlet request and response into a context. It exposes the request parameters through
 * two lazily created, read-only Map views: one maps each name to its first value, the other to its
 * full String array. The views keep the request and query it on every call instead of copying, so
 * size, keySet, values and entrySet walk the parameter names again each time. Every mutating Map
 * method throws UnsupportedOperationException. initialize binds a request and response, and
 * release clears them along with both cached views.
 */
package com.galvedor.iframe.commons.usi;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * This is a common Context which is used across the FW. You could implement
 * your own contexts. WebContext is Implementation of the IContext for the
 * Servlet Implementation.
 * </p>
 *
 */
public class WebContext extends BaseContext {
    /**
     * Cached single-value view, tied to whichever request was bound when it was first asked for.
     */
    private Map param = null;
    private Map paramValues = null;
    protected HttpServletRequest request = null;
    protected HttpServletResponse response = null;

    /**
     * Creates a new WebContext object.
     */
    public WebContext() {
    }

    /**
     * Creates a new WebContext object.
     */
    public WebContext(HttpServletRequest _req, HttpServletResponse _resp) {
        // Same as the no-argument constructor followed by initialize.
        this.initialize(_req, _resp);
    }

    /**
     * Gets reference to the Servlet request object.
     */
    public HttpServletRequest getRequest() {
        return this.request;
    }

    /**
     * Gets reference to the Servlet response object.
     */
    public HttpServletResponse getResponse() {
        return this.response;
    }

    /**
     * Only stores the pair and leaves any cached parameter views pointing at the earlier request.
     * Call release before reusing this object for another request.
     */
    public void initialize(HttpServletRequest _req, HttpServletResponse _resp) {
        this.request = _req;
        this.response = _resp;
    }

    /**
     * After this, getParam and getParamValues return null until initialize supplies a new request.
     */
    public void release() {
        this.param = null;
        this.paramValues = null;
        this.request = null;
        this.response = null;
    }

    /**
     * Gets the request parameter as a Map.
     *
     * @return Map request parameter
     */
    public Map getParam() {
        // Built only once a request is present. With no request this returns null and tries again
        // on the next call.
        if ((this.param == null) && (this.request != null)) {
            this.param = new WebParamMap(this.request);
        }

        return this.param;
    }

    /**
     * Gets the request parameter values as a Map.
     */
    public Map getParamValues() {
        // Same lazy rule as getParam, so the two views can be created at different times.
        if ((this.paramValues == null) && (this.request != null)) {
            this.paramValues = new WebParamValuesMap(this.request);
        }

        return this.paramValues;
    }

    /**
     * Read-only map view of the request parameters, mapping names to value arrays.
     */
    private class WebParamValuesMap implements Map {
        /**
         * Shadows the outer request field and stays fixed to the request given at creation.
         */
        private HttpServletRequest request = null;

        /**
         * Creates a new WebParamValuesMap object.
         */
        public WebParamValuesMap(HttpServletRequest _req) {
            this.request = _req;
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

        public boolean containsKey(Object _k) {
            // A name counts as present when the request has that parameter at all, as getParameter
            // returns null only for absent names.
            return this.request.getParameter(this.key(_k)) != null;
        }

        public boolean containsValue(Object _v) {
            Iterator values = this.values().iterator();

            for (Object value; values.hasNext();) {
                value = values.next();

                // equals is called on the argument, so a null _v throws NullPointerException.
                // Arrays compare by identity, so a match needs the same array instance the request
                // hands back.
                if (_v.equals(value)) {
                    return true;
                }
            }

            return false;
        }

        public Set entrySet() {
            Set set = new HashSet();
            Enumeration paramNames = this.request.getParameterNames();

            for (String paramName; paramNames.hasMoreElements();) {
                paramName = (String) paramNames.nextElement();
                // Each entry pairs a name with its String array at the time of the call; later
                // request changes do not reach the returned set.
                set.add(new AbstractMap.SimpleImmutableEntry(paramName, this.request.getParameterValues(paramName)));
            }

            return set;
        }

        public boolean equals(Object _obj) {
            // Two maps are equal when their entry sets are; here the array values make that
            // comparison identity-based.
            return (_obj == this) || ((_obj instanceof Map) && this.entrySet().equals(((Map) _obj).entrySet()));
        }

        public Object get(Object _k) {
            return this.request.getParameterValues(this.key(_k));
        }

        public int hashCode() {
            // Hash comes from the request object, not from the entries.
            return this.request.hashCode();
        }

        public boolean isEmpty() {
            // Counts every name through size just to test for zero.
            return this.size() < 1;
        }

        public Set keySet() {
            Set set = new HashSet();
            Enumeration paramNames = this.request.getParameterNames();

            for (; paramNames.hasMoreElements();) {
                set.add(paramNames.nextElement());
            }

            return set;
        }

        public Object put(Object _k, Object _v) {
            throw new UnsupportedOperationException();
        }

        public void putAll(Map _m) {
            throw new UnsupportedOperationException();
        }

        public Object remove(Object _k) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            // Counted by walking the name enumeration, so the cost grows with the number of
            // parameters on each call.
            int size = 0;
            Enumeration paramNames = this.request.getParameterNames();

            for (; paramNames.hasMoreElements();) {
                paramNames.nextElement();
                size++;
            }

            return size;
        }

        public Collection values() {
            List list = new ArrayList();
            Enumeration paramNames = this.request.getParameterNames();

            for (String paramName; paramNames.hasMoreElements();) {
                paramName = (String) paramNames.nextElement();
                list.add(this.request.getParameterValues(paramName));
            }

            return list;
        }

        private String key(Object _k) {
            if (_k == null) {
                // Null keys are rejected outright rather than treated as absent.
                throw new IllegalArgumentException();
            }

            if (_k instanceof String) {
                return (String) _k;
            } else {
                // Non-string keys are looked up by their text, e.g. the Integer 5 looks up "5".
                return _k.toString();
            }
        }
    }

    /**
     * Read-only map view of the request parameters, mapping names to single values.
     */
    private class WebParamMap implements Map {
        /**
         * Fixed to the request given at creation; see WebParamValuesMap for the same rule.
         */
        private HttpServletRequest request = null;

        /**
         * Creates a new WebParamMap object.
         */
        WebParamMap(HttpServletRequest _req) {
            this.request = _req;
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

        public boolean containsKey(Object _k) {
            return this.request.getParameter(this.key(_k)) != null;
        }

        public boolean containsValue(Object _v) {
            Iterator values = this.values().iterator();

            for (Object value; values.hasNext();) {
                value = values.next();

                if (_v.equals(value)) {
                    return true;
                }
            }

            return false;
        }

        public Set entrySet() {
            Set set = new HashSet();
            Enumeration paramNames = this.request.getParameterNames();

            for (String paramName; paramNames.hasMoreElements();) {
                paramName = (String) paramNames.nextElement();
                // getParameter gives the first value of a repeated parameter, e.g. a=1&a=2 yields
                // the entry a -> "1".
                set.add(new AbstractMap.SimpleImmutableEntry(paramName, this.request.getParameter(paramName)));
            }

            return set;
        }

        public boolean equals(Object _obj) {
            return (_obj == this) || ((_obj instanceof Map) && this.entrySet().equals(((Map) _obj).entrySet()));
        }

        public Object get(Object _k) {
            // Returns the first value only; use the values view for all of them.
            return this.request.getParameter(this.key(_k));
        }

        public int hashCode() {
            // Hashed from the entries, so maps with equal entry sets get equal hashes.
            return this.entrySet().hashCode();
        }

        public boolean isEmpty() {
            return this.size() < 1;
        }

        public Set keySet() {
            Set set = new HashSet();
            Enumeration paramNames = this.request.getParameterNames();

            for (; paramNames.hasMoreElements();) {
                set.add(paramNames.nextElement());
            }

            return set;
        }

        public Object put(Object _k, Object _v) {
            throw new UnsupportedOperationException();
        }

        public void putAll(Map _m) {
            throw new UnsupportedOperationException();
        }

        public Object remove(Object _k) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            int size = 0;
            Enumeration paramNames = this.request.getParameterNames();

            for (; paramNames.hasMoreElements();) {
                paramNames.nextElement();
                size++;
            }

            return size;
        }

        public Collection values() {
            List list = new ArrayList();
            Enumeration paramNames = this.request.getParameterNames();

            for (String paramName; paramNames.hasMoreElements();) {
                paramName = (String) paramNames.nextElement();
                // One string per name, so later values of repeated parameters never appear here.
                list.add(this.request.getParameter(paramName));
            }

            return list;
        }

        private String key(Object _k) {
            // Same key rule as the values view: null throws, other objects use toString.
            if (_k == null) {
                throw new IllegalArgumentException();
            }

            if (_k instanceof String) {
                return (String) _k;
            } else {
                return _k.toString();
            }
        }
    }
}
