/*
 * Declares a public class whose body is empty, so instances hold no data.
 */
package com.example.merge;

public class RecordWithRecordActivity {}
