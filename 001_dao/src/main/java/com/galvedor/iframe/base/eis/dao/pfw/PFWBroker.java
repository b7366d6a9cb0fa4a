package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.BaseTO;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Contract for persistence operations on BaseTO objects. Each call runs against a Connection
 * supplied by the caller.
 */
public abstract class PFWBroker
    implements Serializable
{

    protected PFWBroker()
    {
    }

    public abstract BaseTO materializeWith(BaseTO basetoIn, Connection connection)
        throws SQLException;

    public abstract Vector materializeListWith(String s, Connection connection)
        throws SQLException;

    public abstract int insert(BaseTO basetoIn, Connection connection)
        throws SQLException;

    public abstract int update(BaseTO basetoIn, Connection connection)
        throws SQLException;

    public abstract int delete(BaseTO basetoIn, Connection connection)
        throws SQLException;

    public abstract int[] saveList(Vector vector, Connection connection)
        throws SQLException;

    public abstract int getCount(String s, Connection connection)
        throws SQLException;

    /**
     * Paged form of materializeListWith. The meaning of i and j is left to implementations.
     */
    public abstract Vector materializeListWith(String s, Connection connection, int i, int j)
        throws SQLException;
}
