package com.weldaza.fma.model.views;

/**
 * Checks the value of one form field.
 */
public interface ValidateField<T>
{
  
  boolean
  validate(T object);
  
}
