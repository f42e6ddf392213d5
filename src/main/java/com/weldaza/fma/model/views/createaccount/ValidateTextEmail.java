package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

import java.util.regex.Pattern;

/**
 * Accepts a value that is an e-mail address as a whole. The pattern lists only lower-case letters,
 * so it is matched case-insensitively.
 */
public class ValidateTextEmail implements ValidateField<CreateAccountFieldInfo>
{
  
  private static final Pattern EMAIL_PATTERN = Pattern.compile(
      ApplicationConstants.EMAIL_VALIDATION_PATTERN, Pattern.CASE_INSENSITIVE);
  
  @Override
  public boolean
  validate(CreateAccountFieldInfo object)
  {
    return object.getValue() != null && EMAIL_PATTERN.matcher(object.getValue()).matches();
  }
  
}
