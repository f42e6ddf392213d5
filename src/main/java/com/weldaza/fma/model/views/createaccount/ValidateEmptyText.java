package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Accepts any value that is not blank once trimmed.
 */
public class ValidateEmptyText implements ValidateField<CreateAccountFieldInfo>
{
  
  @Override
  public boolean
  validate(CreateAccountFieldInfo object)
  {
    return object.getValue() != null && !"".equals(object.getValue().trim());
  }
  
}
