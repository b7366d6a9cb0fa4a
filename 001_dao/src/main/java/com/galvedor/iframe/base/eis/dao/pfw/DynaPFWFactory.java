/*
 * Lazily created single factory that holds the one DynaPFWConfig; getPFWConfig returns null until
 * setPFWConfig is called, which BasePFWDAO reports as a DAOException.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

public class DynaPFWFactory {

    protected static DynaPFWFactory oFactory = null;
    protected DynaPFWConfig oConfig = null;

    protected DynaPFWFactory() { }

    public static DynaPFWFactory getInstance() {
        if(oFactory == null) {
            oFactory = new DynaPFWFactory();
        }
        return oFactory;
    }

    public void setPFWConfig(DynaPFWConfig config) {
        oConfig = config;
    }

    public DynaPFWConfig getPFWConfig() {
        return oConfig;
    }

}
