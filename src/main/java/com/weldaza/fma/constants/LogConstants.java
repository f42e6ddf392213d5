package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

/**
 * All modules related in the logging up showing to effect of errors that happen
 * during application run.
 * 
 */
public class LogConstants {

    public static final boolean ERROR = true;

    public static final boolean WARNING = true;

    public static final boolean INFO = true;

    /**
     * Not a compile-time constant, unlike the flags above, so DEBUG checks happen at run time.
     */
    public static final boolean DEBUG = PropertiesUtils.getBooleanProperty("fma.log.debug");

}
