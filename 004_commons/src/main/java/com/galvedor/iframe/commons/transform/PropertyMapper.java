package com.galvedor.iframe.commons.transform;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Reads bean-style getters into a map by reflection.
 */
public class PropertyMapper
{

    /**
     * Creates a new PropertyMapper object.
     */
    private PropertyMapper()
    {
    }

    public static HashMap getProperties(Object frm)
    {
        return getProperties(frm, null);
    }

    /**
     * This method copies all matching properties(those who have a get method) from the object passed to a HashMap. It
     * takes a list of property names as a second argument. If a property name is found in property list it is ignored.
     *
     * @param frm - Object from which the properties are to be copied
     * @param excludeList - List of names of properties to be excluded
     *
     * @return java.util.HashMap
     */
    public static HashMap getProperties(Object frm, List excludeList)
    {
        HashMap hashMap = new HashMap();

        if (frm == null)
        {
            return hashMap;
        }

        // getMethods includes inherited public methods, so getClass is read too, under the key
        // "Class".
        Method[] mtd = frm.getClass().getMethods();

        String methodName;

        for (int i = 0; i < mtd.length; i++)
        {
            methodName = mtd[i].getName();

            // Only no-argument methods whose names start with "get" are read. The key drops the
            // prefix and keeps its case, e.g. "getName" gives "Name".
            if (methodName.startsWith("get") && (mtd[i].getParameterTypes().length == 0))
            {
                // Entries must be full method names such as "getName". A matched entry is removed
                // from the caller's list, so each entry excludes one method only.
                if (excludeList != null)
                {
                    if (excludeList.contains(methodName))
                    {
                        excludeList.remove(methodName);

                        continue;
                    }
                }

                // A getter that throws is printed and left out of the map. It does not stop the
                // other properties.
                try
                {
                    Object value = mtd[i].invoke(frm, null);
                    hashMap.put(methodName.substring("get".length()), value);
                }
                catch (Exception e)
                {
                   e.printStackTrace();
                }
            }
        }

        return hashMap;
    }

    /**
     * Not implemented; always returns null.
     */
    public static Object setProperties(Object frm, HashMap map)
    {
        return null;
    }
}
