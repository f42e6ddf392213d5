/*
 * Accepts a password field only if it is non-blank, long enough, and equal to the confirmation
 * field passed to the constructor.
 */
package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

public class ValidateTextPassword implements ValidateField<CreateAccountFieldInfo>
{
  
  private CreateAccountFieldInfo confirmation;
  
  public
  ValidateTextPassword(CreateAccountFieldInfo confirmationField)
  {
    this.confirmation = confirmationField;
  }
  
  @Override
  public boolean
  validate(CreateAccountFieldInfo object)
  {
    // Length is checked on the trimmed value but equality on the raw values, so "secret1 " and
    // "secret1" do not match. The confirmation's value is read on each validate call, not at
    // construction.
    return object.getValue() != null && !"".equals(object.getValue().trim()) && object.getValue().trim().length() >= ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH
        && object.getValue().equals(confirmation.getValue());
  }
  
}
