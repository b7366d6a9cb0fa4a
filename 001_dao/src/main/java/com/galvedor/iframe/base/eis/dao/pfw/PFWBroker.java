/*
 * Abstract contract for loading and saving BaseTO transfer objects over a JDBC Connection that the
 * caller passes on every call. A broker therefore holds no connection, and the caller keeps
 * control of transactions and closing. List and count queries take a where-clause string, and
 * every database error surfaces as SQLException.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.BaseTO;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public abstract class PFWBroker
    implements Serializable
{

    /**
     * Protected, so only subclasses can create a broker.
     */
    protected PFWBroker()
    {
    }

    public abstract BaseTO materializeWith(BaseTO oTO, Connection connection)
        throws SQLException;

    public abstract Vector materializeListWith(String sWhereClause, Connection connection)
        throws SQLException;

    public abstract int insert(BaseTO oTO, Connection connection)
        throws SQLException;

    public abstract int update(BaseTO oTO, Connection connection)
        throws SQLException;

    public abstract int delete(BaseTO oTO, Connection connection)
        throws SQLException;

    public abstract int[] saveList(Vector voTO, Connection connection)
        throws SQLException;

    public abstract int getCount(String sWhereClause, Connection connection)
        throws SQLException;

    public abstract Vector materializeListWith(String sWhereClause, Connection connection, int i, int j)
        throws SQLException;
}
