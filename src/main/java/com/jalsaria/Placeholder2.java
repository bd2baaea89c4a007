/*
 * An empty public class with no fields or methods.
 */
package com.jalsaria;

public class Placeholder2 {}
