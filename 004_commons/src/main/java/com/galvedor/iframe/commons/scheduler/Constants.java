package com.galvedor.iframe.commons.scheduler;

/**
 * This file contains the constants used in this package.
 * 
 * 
 * 
 */
public interface Constants {

    /**
     * The values are the key strings themselves, so changing a value breaks every lookup that
     * still uses the old text.
     */
    public static final String ACTUAL_JOB_CLASS_NAME = "ActualJobClassName";

    public static final String PARAMETERS_REQUIRED = "ParametersRequired";

}
