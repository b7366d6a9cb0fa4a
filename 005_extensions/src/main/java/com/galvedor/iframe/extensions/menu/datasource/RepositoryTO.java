/*
 * Holds one repository id per row; ProfileDAO.getProfileRepository reads it from each row it gets
 * back and joins the ids with commas.
 */
package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.BaseTO;

public class RepositoryTO extends BaseTO {

    protected String sRepositoryId;

    public String getRepositoryId() {
        return sRepositoryId;
    }

    public void setRepositoryId(String sRepositoryId) {
        this.sRepositoryId = sRepositoryId;
    }

    public String toString() {
        return new StringBuffer("REPOSITORY: [repositoryId=").append(sRepositoryId).append("]").toString();
    }


}
