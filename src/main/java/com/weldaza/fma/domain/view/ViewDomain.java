package com.weldaza.fma.domain.view;

/**
 * This class represents the root for view domain classes
 */
public abstract class ViewDomain {
    
}
