/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.sellavia.hoopeu.activity;

public class EventBusTest  {
}
