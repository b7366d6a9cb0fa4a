/*
 * Shared constants: date patterns, SQL operation codes (insert 0, update 1, delete 2), the first
 * version number, and the BaseTO attribute states NEW 0 through OLDDELETED 4.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

public class PFWConstants {
    // format of date
    public static final String TIMESTAMP_FORMAT = "dd/MM/yyyy-HH:mm:ss";
    /**
     * Uses SQL-style tokens HH24 and mi, unlike the Java pattern letters above.
     */
    public static final String TIMESTAMP_24HR_FORMAT = "dd/MM/yyyy-HH24:mi:ss";
    public static final int MAX_FRACTION_DIGITS = 2;
    // sql type
    public static final int SQL_INSERT = 0;
    public static final int SQL_UPDATE = 1;
    public static final int SQL_DELETE = 2;
    // version start with 1
    public static final int FIRST_VERSION = 1;
    // attribute type of BaseTO
    public static final int COLUMN_NO_VERSION_REQUIRED = -1;
    public static final int NEW = 0;
    public static final int NEWMODIFIED = 1;
    public static final int OLD = 2;
    public static final int OLDMODIFIED = 3;
    public static final int OLDDELETED = 4;
} // PFWConstants
