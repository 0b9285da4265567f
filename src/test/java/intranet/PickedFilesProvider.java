/*
 * Gives Robolectric a content provider that answers the picker's display-name and size query and
 * opens the file, so picker results can be fed back to the app. add appends a name and a file to
 * two parallel static lists and returns a content URI whose last segment is their shared index.
 * query and openFile read that index back to find the entry. The lists are static and are never
 * cleared, so indexes keep growing across every add in the same process.
 */
package intranet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's documents provider behind the system file picker: answers the display name and size
 * of each picked file and opens it, as a device's would.
 */
public class PickedFilesProvider extends ContentProvider
{
    static final String AUTHORITY = "intranet.test.documents";
    /**
     * Position i in names and in files describes the same picked document; add keeps the two lists
     * in step.
     */
    static final List<String> names = new ArrayList<>();
    static final List<File> files = new ArrayList<>();

    public static void register()
    {
        Robolectric.setupContentProvider(PickedFilesProvider.class, AUTHORITY);
    }

    public static Uri add(String displayName, File file)
    {
        names.add(displayName);
        files.add(file);
        // The URI ends in the index of the entry just added, for example "/0" for the first call.
        return Uri.parse("content://" + AUTHORITY + "/" + (files.size() - 1));
    }

    static int index(Uri uri)
    {
        // A last segment that is not a number throws NumberFormatException, and an index past the
        // lists throws IndexOutOfBoundsException.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The projection is ignored: each query returns one row with the name and the file's
        // current length.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {names.get(index(uri)), files.get(index(uri)).length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // The file is opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(files.get(index(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() { return true; }

    /**
     * The write and type methods are stubs that return null or 0, since the picker flow only
     * queries and opens.
     */
    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
