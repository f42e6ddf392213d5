package com.weldaza.fma.util;

public class StringUtil {
  
  public static boolean isEmpty(String value) {
    // null and "" both count as empty.
    return value == null || value.length() <= 0;
  }
  
  public static String join(String[] array, String glueString) {
    
    // A null array gives "". {"a","b"} with "-" gives "a-b". A null element or null glue appends
    // "null".
    String result;
    if (array == null) {
      result = "";
    } else {
      StringBuilder sb = new StringBuilder();

      // The number of times to append the glue is one less than
      // the number of elements.
      for (int i = 0; i < array.length; i++) {
        sb.append(array[i]);
        if (i < array.length - 1) {
          sb.append(glueString);
        }
      }
      result = sb.toString();
    }
    return result;
  }
  
  public static String capitalize(String value) {
    // "hELLO" becomes "Hello", and null or "" gives "". Case follows the default locale.
    return !isEmpty(value) ? value.toUpperCase().charAt(0) + value.toLowerCase().substring(1) : "";
  }
}
