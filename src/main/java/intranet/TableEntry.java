/*
 * Holds a raw byte array in its public Data field.
 */
package intranet;

class TableEntry
{
    public byte[] Data;
}
