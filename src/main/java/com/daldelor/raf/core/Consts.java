/*
 * Declares an empty public class with no fields or methods.
 */
package com.daldelor.raf.core;

public class Consts {
}
