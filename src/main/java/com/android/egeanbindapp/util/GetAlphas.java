/*
 * Returns the first non-blank character, upper-cased, when it is an ASCII letter, and "#" for
 * null, blank or any other input.
 */
package com.android.egeanbindapp.util;

import java.util.regex.Pattern;

public class GetAlphas
{
  public static String getAlpha(String str)
  {
    String alpha = "";
    if (str == null)
      return "#";
    if (str.trim().length() == 0)
      return "#";
    char c = str.trim().substring(0, 1).charAt(0);
    Pattern pattern = Pattern.compile("^[A-Za-z]+$");
    if (pattern.matcher(c + "").matches()){
    	alpha = (c + "").toUpperCase();
    }else
    	alpha = "#";
    return alpha;
  }
}
