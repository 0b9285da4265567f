/*
 * Names two recipient selection modes: Default and Multiple.
 */
package intranet.Enumeration;

public enum RecipientSelectionMode
{
    Default, Multiple
}
