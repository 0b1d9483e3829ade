/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.android.egeanbindapp.view;

public class EcgView {
}
