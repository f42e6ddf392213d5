package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Rejects only a null value. An empty value passes: the liability release is filled with "true"
 * only after the form has been validated, when the client accepts the release.
 */
public class ValidateNull implements ValidateField<CreateAccountFieldInfo>
{
  
  @Override
  public boolean
  validate(CreateAccountFieldInfo object)
  {
    return object.getValue() != null;
  }
  
}
