/*
 * Declares a public class with no members, so it carries no state or behavior.
 */
package com.example.merge;

public class RecordAppendActivity {}
