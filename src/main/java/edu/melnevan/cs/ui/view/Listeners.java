/*
 * Declares a public class with no fields or methods.
 */
package edu.melnevan.cs.ui.view;

public class Listeners {
}
