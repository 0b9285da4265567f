/*
 * Stores a small grid of byte-array cells and serialises it with DataOutputStream. The format is a
 * header of row and column counts, then one record per cell holding row index, column index, byte
 * length and the bytes. createTable must run before any get, set or save, because it builds the
 * grid they index into. Static helpers convert strings (UTF-16LE), ints (big-endian), booleans and
 * bitmaps to and from cell bytes. They also cover image scaling, dp conversion and file-name
 * handling, with the first two using AppData's activity.
 */
package intranet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AppDataFile {

    /**
     * The outer list is rows and the inner list columns; each TableEntry carries the cell's Data
     * array.
     */
    List<List<TableEntry>> table;

    /**
     * Any error, such as a cell index outside the declared size, closes the
     * stream and returns false.
     */
    public boolean loadAll(InputStream Stream) throws Exception{
        try {
            DataInputStream Reader = new DataInputStream(Stream);
            // Arguments are evaluated left to right, so the first int is the row count and the
            // second the column count, matching save's header.
            createTable(Reader.readInt(), Reader.readInt());
            // Records need not be in order or complete: each one replaces the named cell's data,
            // and the loop stops once the stream reports no bytes left.
            while (Reader.available() > 0) {
                int Row = Reader.readInt();
                int Column = Reader.readInt();
                int Length = Reader.readInt();
                table.get(Row).get(Column).Data = new byte[Length];
                Reader.readFully(table.get(Row).get(Column).Data);
            }
            Reader.close();
            return true;
        }
        catch(Exception Error){
            Stream.close();
            return false;
        }
    }

    public byte[] getBytes(int row, int column) {
        return table.get(row).get(column).Data;
    }

    public String getString(int row, int column){
        return GetString(table.get(row).get(column).Data);
    }

    public int getInt(int row, int column){
        // Reads the first four bytes big-endian, the order GetBytes(int) writes.
        return ByteBuffer.wrap(table.get(row).get(column).Data).getInt();
    }

    public void setCellData(int row, int column, byte[] Data) {
        table.get(row).get(column).Data = Data;
    }

    /**
     * Example: the 2x1 settings table with one byte per cell writes 8 header bytes plus two
     * 13-byte records, 34 bytes in all. Every cell is written; a zero-length cell gets length 0
     * and no data.
     */
    public void save(FileOutputStream Stream) throws Exception {
        DataOutputStream Writer = new DataOutputStream(Stream);
        int Rows = table.size(), Columns = Rows > 0 ? table.get(0).size() : 0;
        Writer.writeInt(Rows);
        Writer.writeInt(Columns);
        for (List<TableEntry> Row : table) {
            int Row_i = table.indexOf(Row);
            for (TableEntry Cell : Row) {
                int Cell_i = Row.indexOf(Cell);
                int Length = table.get(Row_i).get(Cell_i).Data.length;
                Writer.writeInt(Row_i);
                Writer.writeInt(Cell_i);
                Writer.writeInt(Length);
                if (Length > 0) Writer.write(table.get(Row_i).get(Cell_i).Data);
            }
        }
        Writer.close();
    }

    public void createTable(int Rows, int Columns) {
        table = new ArrayList<>();
        for (int i = 0; i < Rows; i++) {
            ArrayList<TableEntry> Row = new ArrayList<>();
            table.add(Row);
            for (int j = 0; j < Columns; j++) {
                Row.add(new TableEntry());
            }
        }
    }

    /**
     * Size is a target pixel count. SampleSize becomes the smallest factor with
     * area/SampleSize² <= Size, then steps back one so the decode keeps at least Size pixels before
     * the final scaling. Example: a 4:3 image with Size 1e6 ends at H = sqrt(1e6/1.333) = 866 and
     * W = 1154.
     */
    public static Bitmap GetScaledBitmap(Uri Image, double Size) {
        Bitmap Return = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = AppData.getIntranet().getContentResolver().openInputStream(Image);
            BitmapFactory.decodeStream(in,null,options);
            in.close();
            // Example: a 4000x3000 image (12,000,000 px) with Size 1e6 gives 12e6, 3e6 and 1.33e6
            // for SampleSize 1 to 3, all above Size. At 4 the value is 0.75e6, which stops the
            // loop, and the step back decodes with 3.
            int SampleSize = 1;
            while(options.outWidth * options.outHeight * (1.0 / Math.pow(SampleSize, 2)) > Size) {
                SampleSize++;
            }
            in = AppData.getIntranet().getContentResolver().openInputStream(Image);
            if(SampleSize > 1) {
                SampleSize--;
                options = new BitmapFactory.Options();
                options.inSampleSize = SampleSize;
                Bitmap Resized = BitmapFactory.decodeStream(in, null, options);
                int Height = Resized.getHeight(), Width = Resized.getWidth();
                double H = Math.sqrt(Size / ((double)Width / Height));
                double W = (H / Height) * Width;
                Return = Bitmap.createScaledBitmap(Resized, (int)W, (int)H, true);
                Resized.recycle();
                System.gc();
            }
            else Return = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch(Exception Error){
            Return = null;
        }
        return Return;
    }

    /**
     * Two bytes per char, low byte first, so "AB" becomes 41 00 42 00; GetString reverses it.
     * Returns null if encoding fails.
     */
    public static byte[] GetBytes(String String){
        byte[] Return = null;
        try{
            Return = String.getBytes("UTF-16LE");
        }
        catch(Exception Error){}
        return Return;
    }

    public static int GetStringLengthInBytes(String String){
        // Counts 2 bytes per char, equal to the UTF-16LE length GetBytes(String) produces, so "AB"
        // gives 4.
        return String.length() * Character.BYTES;
    }

    public static int DpToPx(float Value){
        // The cast truncates toward zero. Needs AppData to be initialised.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Value, AppData.getIntranet().getResources().getDisplayMetrics());
    }

    public static String GetString(byte[] Data){
        String Return = null;
        try{
            Return = new String(Data, "UTF-16LE");
        }
        catch(Exception Error){}
        return Return;
    }

    public static byte[] GetBytes(int Number){
        // Big-endian: 0x11223344 becomes 11 22 33 44, the order ByteBuffer reads by default in
        // GetColor and getInt.
        return new byte[] {(byte)(Number >>> 24), (byte)(Number >>> 16), (byte)(Number >>> 8), (byte)Number};
    }

    public static int GetColor(byte[] Data){
        return ByteBuffer.wrap(Data).getInt();
    }

    public static Bitmap GetImage(byte[] Data){
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(Data, 0, Data.length);
    }

    public static String GetDigitalID(String String){
        // Sums the char codes, so "ab" gives 97 + 98 = "195", and any reordering of the same
        // letters gives the same value.
        int ID = 0;
        for(char Letter: String.toCharArray()) ID += Letter;
        return "" + ID;
    }

    public static byte[] GetBytes(Bitmap Image){
        ByteArrayOutputStream Stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        Image.compress(Bitmap.CompressFormat.PNG, 100, Stream);
        return Stream.toByteArray();
    }

    public static boolean GetBoolean(byte Value){
        return Value != 0;
    }

    public static byte GetByte(boolean Value){
        return (byte)(Value? 1 : 0);
    }

    /**
     * Only paths whose last dot comes after the last separator are numbered; others come back
     * unchanged. The loop tests the original name first, then "name (1).ext", "name (2).ext" and
     * so on, and returns the first that does not exist. For example, with a.txt and a (1).txt
     * present it returns a (2).txt.
     */
    public static String GenerateUniqueFileName(String File){
        String Return = File;
        int Number, Dot = File.lastIndexOf('.');
        if(Dot > Math.max(File.lastIndexOf('/'), File.lastIndexOf('\\'))) {
            String Extension = File.substring(Dot);
            File = File.substring(0, Dot);
            java.io.File Candidate = new java.io.File(Return);
            for(Number = 0; Candidate.exists(); ++Number, Return = File + " (" + Number + ")" + Extension, Candidate = new java.io.File(Return));
        }
        return Return;
    }

    public static String GetExtension(String Path){
        String Return = null;
        int Dot = Path.lastIndexOf('.');
        // Returns the text after the dot, without the dot: "dir/b.txt" gives "txt", while
        // "dir.x/file" gives null.
        if(Dot > Math.max(Path.lastIndexOf('/'), Path.lastIndexOf('\\'))) Return = Path.substring(Dot + 1);
        return Return;
    }

    /**
     * Copies a's bytes and then b's into a new array of their combined length.
     */
    public static byte[] Concat(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }


}
