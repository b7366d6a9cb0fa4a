/*
 * Holds the settings of one code type as plain string properties on top of BaseTO: its id,
 * description and table, a read-only flag, seven values prefixed Col, and edit and add URLs. Each
 * get/set pair stores or returns the value exactly as given, with no checks or conversion, so null
 * and empty strings pass through unchanged. Only toString reads several fields together.
 */
package com.galvedor.iframe.extensions.tagutil.codelookup;

import com.galvedor.iframe.base.eis.dao.BaseTO;

/**
 * <p>
 * <b>Title:</b> CodeTypeTO
 * </p>
 */
public class CodeTypeTO extends BaseTO
{
  /**
   * Identity fields; these three are the only ones toString reports.
   */
  protected String sCodeTypeId;
  protected String sCodeTypeDesc;
  protected String sCodeTypeTable;
  /**
   * Kept as a string rather than a boolean; nothing here parses it, so callers decide which values
   * mean read-only.
   */
  protected String sReadOnly;

  /**
   * Seven Col-prefixed values, each set and read on its own; this class never relates them to
   * sCodeTypeTable or to each other.
   */
  protected String sColCodeTypeId;
  protected String sColCodeId;
  protected String sColCodeDesc;
  protected String sColCodeSeq;
  protected String sColStatus;
  protected String sColEffectiveDate;
  protected String sColExpiryDate;

  /**
   * Both URLs are stored as given, with no encoding or checks.
   */
  protected String sEditUrl;
  protected String sAddUrl;

  public void setCodeTypeId(String sCodeTypeId)
  {
    this.sCodeTypeId = sCodeTypeId;
  }
  public String getCodeTypeId()
  {
    return sCodeTypeId;
  }

  public void setCodeTypeDesc(String sCodeTypeDesc)
  {
    this.sCodeTypeDesc = sCodeTypeDesc;
  }
  public String getCodeTypeDesc()
  {
    return sCodeTypeDesc;
  }

  public void setCodeTypeTable(String sCodeTypeTable)
  {
    this.sCodeTypeTable = sCodeTypeTable;
  }
  public String getCodeTypeTable()
  {
    return sCodeTypeTable;
  }

  public void setReadOnly(String sReadOnly)
  {
    this.sReadOnly = sReadOnly;
  }
  public String getReadOnly()
  {
    return sReadOnly;
  }

  public void setColCodeTypeId(String sColCodeTypeId)
  {
    this.sColCodeTypeId = sColCodeTypeId;
  }
  public String getColCodeTypeId()
  {
    return sColCodeTypeId;
  }

  public void setColCodeId(String sColCodeId)
  {
    this.sColCodeId = sColCodeId;
  }
  public String getColCodeId()
  {
    return sColCodeId;
  }

  public void setColCodeDesc(String sColCodeDesc)
  {
    this.sColCodeDesc = sColCodeDesc;
  }
  public String getColCodeDesc()
  {
    return sColCodeDesc;
  }

  public void setColCodeSeq(String sColCodeSeq)
  {
    this.sColCodeSeq = sColCodeSeq;
  }
  public String getColCodeSeq()
  {
    return sColCodeSeq;
  }

  public void setColStatus(String sColStatus)
  {
    this.sColStatus = sColStatus;
  }
  public String getColStatus()
  {
    return sColStatus;
  }

  public void setColEffectiveDate(String sColEffectiveDate)
  {
    this.sColEffectiveDate = sColEffectiveDate;
  }
  public String getColEffectiveDate()
  {
    return sColEffectiveDate;
  }

  public void setColExpiryDate(String sColExpiryDate)
  {
    this.sColExpiryDate = sColExpiryDate;
  }
  public String getColExpiryDate()
  {
    return sColExpiryDate;
  }

  public void setEditUrl(String sEditUrl)
  {
    this.sEditUrl = sEditUrl;
  }
  public String getEditUrl()
  {
    return sEditUrl;
  }

  public void setAddUrl(String sAddUrl)
  {
    this.sAddUrl = sAddUrl;
  }
  public String getAddUrl()
  {
    return sAddUrl;
  }

  public String toString()
  {
    // Builds a one-line summary from the three identity fields, and a null field appears as the
    // text null; id A1, desc Gender and table T1 give CODE_TYPE: [id=A1, desc=Gender,table=T1].
    StringBuffer sb = new StringBuffer("CODE_TYPE: [");
    sb.append("id=").append(this.sCodeTypeId);
    sb.append(", desc=").append(this.sCodeTypeDesc);
    sb.append(",table=").append(this.sCodeTypeTable).append("]");

    return sb.toString();
  }
}
