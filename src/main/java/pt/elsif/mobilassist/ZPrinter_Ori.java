/*
 * Declares an empty class with no members.
 */
package pt.elsif.mobilassist;

public class ZPrinter_Ori {
}
