/*
 * Empty class with no fields or methods; nothing here opens a database.
 */
package com.android.egeanbindapp.database;

public class DBOpenHelper {

}
