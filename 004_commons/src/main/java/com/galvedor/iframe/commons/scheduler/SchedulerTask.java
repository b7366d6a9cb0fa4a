/*
 * Holds every ITask property in its own field with no checks or conversion, so each getter returns
 * exactly what the matching setter last stored, or the field's default. Named parameters live in a
 * Hashtable that the no-argument constructor creates empty or that the caller supplies. Numeric
 * settings start at 0, and dates and strings at null, until set.
 */
package com.galvedor.iframe.commons.scheduler;

import java.util.Date;
import java.util.Hashtable;

public class SchedulerTask implements ITask {

    private String sJobClassName = null;
    private String sJobGroupName = null;
    private String sTaskId = null;
    /**
     * Hashtable rejects null keys and values, so setParameter with either one null throws
     * NullPointerException.
     */
    private Hashtable htParameters = null;
    
    private Date dStartTime = null;
    private Date dEndTime = null;
    private Date dPreviousFireTime = null;
    private Date dNextFireTime = null;
    private String sExpression = null;
    /**
     * Numeric fields default to zero; their setters accept any value, including negatives.
     */
    private int iNoOfRetries = 0;
    private long lTimeOut = 0;
    private String sTriggerType = null;
    private String sDescription = null;
    private long lRunTime = 0;
    private String sState = null;

    private int iRepeatCount = 0;
    private long lRepeatInterval = 0;


    public SchedulerTask() {
        htParameters = new Hashtable();
    }

    /**
     * Uses the given table itself, so later changes by the caller show through getParameter, and
     * the reverse. Passing null leaves no table: setParameter and getParameter then throw
     * NullPointerException and getAllParameters returns null.
     */
    public SchedulerTask(Hashtable htParameters) {
        this.htParameters = htParameters;
    }

    @Override
    public void setJobClassName(String sJobClassName) {
        this.sJobClassName = sJobClassName;
    }

    @Override
    public void setJobGroupName(String sJobGroupName) {
        this.sJobGroupName = sJobGroupName;
    }

    @Override
    public String getJobClassName() {
        return sJobClassName;
    }

    @Override
    public String getJobGroupName() {
        return sJobGroupName;
    }

    @Override
    public void setTaskId(String sTaskId) {
        this.sTaskId = sTaskId;
    }

    @Override
    public String getTaskId() {
        return sTaskId;
    }

    @Override
    public void setParameter(String sName, Object oValue) {
        // A second put with the same name replaces the earlier value.
        htParameters.put(sName, oValue);
    }

    @Override
    public Object getParameter(String sName) {
        // Returns null for a name that was never set.
        return htParameters.get(sName);
    }

    @Override
    public Hashtable getAllParameters() {
        // Returns the live table, not a copy, so callers that modify it change this task's
        // parameters.
        return htParameters;
    }

    @Override
    public void setStartTime(Date dStartTime) {
        // Stores the Date reference as given, so changing that Date object later also changes this
        // task's start time; the other date setters behave the same way.
        this.dStartTime = dStartTime;
    }

    @Override
    public Date getStartTime() {
        return dStartTime;
    }

    @Override
    public void setPreviousFireTime(Date dPreviousFireTime) {
        this.dPreviousFireTime = dPreviousFireTime;
    }

    @Override
    public Date getPreviousFireTime() {
        return dPreviousFireTime;
    }

    @Override
    public void setNextFireTime(Date dNextFireTime) {
        this.dNextFireTime = dNextFireTime;
    }

    @Override
    public Date getNextFireTime() {
        return dNextFireTime;
    }

    @Override
    public void setEndTime(Date dEndTime) {
        this.dEndTime = dEndTime;
    }

    @Override
    public Date getEndTime() {
        return dEndTime;
    }

    @Override
    public void setExpression(String sExpression) {
        this.sExpression = sExpression;
    }

    @Override
    public String getExpression() {
        return sExpression;
    }

    @Override
    public void setNoOfRetries(int iNoOfRetries) {
        this.iNoOfRetries = iNoOfRetries;
    }

    @Override
    public int getNoOfRetries() {
        return iNoOfRetries;
    }

    @Override
    public void setTimeOut(long lTimeOut) {
        this.lTimeOut = lTimeOut;
    }

    @Override
    public long getTimeOut() {
        return lTimeOut;
    }

    @Override
    public void setTriggerType(String sTriggerType) {
        this.sTriggerType = sTriggerType;
    }

    @Override
    public String getTriggerType() {
        return sTriggerType;
    }

    @Override
    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }

    @Override
    public String getDescription() {
        return sDescription;
    }

    @Override
    public void setRunTime(long lRunTime) {
        this.lRunTime = lRunTime;
    }

    @Override
    public long getRunTime() {
        return lRunTime;
    }

    @Override
    public void setState(String sState) {
        this.sState = sState;
    }
    @Override
    public String getState() {
        return sState;
    }

    @Override
    public void setRepeatCount(int iRepeatCount) {
        this.iRepeatCount = iRepeatCount;
    }
    @Override
    public int getRepeatCount() {
        return iRepeatCount;
    }

    @Override
    public void setRepeatInterval(long lRepeatInterval) {
        this.lRepeatInterval = lRepeatInterval;
    }
    @Override
    public long getRepeatInterval() {
        return lRepeatInterval;
    }
}
