/*
 * Declares a public class in this package with no fields, constructors or methods.
 */
package com.example.merge;

public class MainActivity {}
