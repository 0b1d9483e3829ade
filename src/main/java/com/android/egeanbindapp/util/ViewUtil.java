/*
 * Declares an empty utility class with no fields or methods.
 */
package com.android.egeanbindapp.util;

public class ViewUtil
{
}
