package com.galvedor.iframe.extensions.menu.datasource;

import com.galvedor.iframe.base.eis.dao.BaseTO;

/**
 * Transfer object for one profile row.
 */
public class ProfileTO extends BaseTO {

    protected String sProfileId;
    protected String sProfileName;

    public String getProfileId() {
        return sProfileId;
    }

    public void setProfileId(String sProfileId) {
        this.sProfileId = sProfileId;
    }

    public String getProfileName() {
        return sProfileName;
    }

    public void setProfileName(String sProfileName) {
        this.sProfileName = sProfileName;
    }

    public String toString() {
        return new StringBuffer("PROFILE: [profileId=").append(sProfileId).append("]").toString();
    }

    /**
     * Equality uses only the profile id and ignores the name. A null or non-ProfileTO argument is
     * never equal; two profiles without id are.
     */
    public boolean equals(Object other) {
        if (!(other instanceof ProfileTO)) {
            return false;
        }

        return sProfileId == null ? ((ProfileTO) other).getProfileId() == null
                : sProfileId.equals(((ProfileTO) other).getProfileId());
    }

    public int hashCode() {
        return sProfileId == null ? 0 : sProfileId.hashCode();
    }


}
