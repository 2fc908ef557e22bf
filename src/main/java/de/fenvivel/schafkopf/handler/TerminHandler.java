/*
 * Declares an empty class with no fields or methods.
 */
package de.fenvivel.schafkopf.handler;

public class TerminHandler {
}
