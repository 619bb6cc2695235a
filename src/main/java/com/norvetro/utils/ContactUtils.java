/*
 * Holds one shared, mutable static int, position, starting at 0.
 */
package com.norvetro.utils;

import android.annotation.SuppressLint;

@SuppressLint("NewApi") 
public class ContactUtils {
    
	
  public static int position = 0;

}
