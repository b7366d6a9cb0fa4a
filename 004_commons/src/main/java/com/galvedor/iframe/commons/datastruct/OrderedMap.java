package com.galvedor.iframe.commons.datastruct;

import java.util.LinkedHashMap;

/**
 * A Map whose keys iterate in the order they were first put.
 */
public class OrderedMap extends LinkedHashMap
{
}
