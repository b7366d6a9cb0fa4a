/*
 * Supplies a database-specific cursor type code as an int.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

public interface IStoredProcTypeClass {

    public abstract int getDatabaseSpecificCursorType();
}
