/*
 * Plain JVM tests of three rules. Sizes are shown in powers of 1024. A taken file name gets a
 * number. A saved table loads back intact, even from a stream that hands out a few bytes at a
 * time, and a malformed file is refused.
 */
package intranet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import intranet.UIPages.FilesPage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class FileRulesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizesAreShownInPowersOf1024()
    {
        // Anything under 1024 bytes is shown only as below 1 KB.
        assertEquals("< 1 KB", FilesPage.formatFileSize(1023));
        // 1536 / 1024 gives 1.5, shown in KB.
        assertEquals("1.5 KB", FilesPage.formatFileSize(1536));
        assertEquals("1.0 MB", FilesPage.formatFileSize(1024 * 1024));
        // 9 × 256 MiB is 2304 MiB, which is 2304 / 1024 = 2.25 GB.
        assertEquals("2.25 GB", FilesPage.formatFileSize(9L * 256 * 1024 * 1024));
        // 1024 GB is past the GB range and comes back as the raw byte count.
        assertEquals("1099511627776", FilesPage.formatFileSize(1024L * 1024 * 1024 * 1024));
    }

    @Test
    public void aTakenNameGetsTheFirstFreeNumberBeforeItsExtension() throws Exception
    {
        String name = new File(folder.getRoot(), "a.txt").getPath();
        // A free name comes back unchanged, folder path included.
        assertEquals(name, AppDataFile.GenerateUniqueFileName(name));
        folder.newFile("a.txt");
        // The number goes before the extension, and each taken number moves on to the next free
        // one.
        assertEquals(new File(folder.getRoot(), "a (1).txt").getPath(), AppDataFile.GenerateUniqueFileName(name));
        folder.newFile("a (1).txt");
        assertEquals(new File(folder.getRoot(), "a (2).txt").getPath(), AppDataFile.GenerateUniqueFileName(name));
    }

    @Test
    public void aSavedTableLoadsBackAndACellOutsideItIsRefused() throws Exception
    {
        File file = folder.newFile("table.cof");
        AppDataFile table = new AppDataFile();
        table.createTable(2, 2);
        table.setCellData(0, 0, AppDataFile.GetBytes("name"));
        // This value has its top bit set, so as an int it is negative, and it must still read back
        // exactly.
        table.setCellData(0, 1, AppDataFile.GetBytes(0xFF336699));
        // An empty cell loads back as a zero-length array, not null.
        table.setCellData(1, 0, new byte[0]);
        table.setCellData(1, 1, new byte[] {1, 0, 1});
        table.save(new FileOutputStream(file));

        AppDataFile loaded = new AppDataFile();
        assertTrue(loaded.loadAll(new FileInputStream(file)));
        assertEquals("name", loaded.getString(0, 0));
        assertEquals(0xFF336699, loaded.getInt(0, 1));
        assertArrayEquals(new byte[0], loaded.getBytes(1, 0));
        assertArrayEquals(new byte[] {1, 0, 1}, loaded.getBytes(1, 1));

        // A stream that hands out a few bytes a read still loads whole cells.
        AppDataFile slow = new AppDataFile();
        assertTrue(slow.loadAll(new FilterInputStream(new FileInputStream(file))
        {
            @Override
            public int read(byte[] bytes, int offset, int length) throws IOException
            {
                // Each read returns at most 2 bytes, so the loader has to keep reading until every
                // cell is full.
                return super.read(bytes, offset, Math.min(length, 2));
            }
        }));
        assertEquals("name", slow.getString(0, 0));
        assertEquals(0xFF336699, slow.getInt(0, 1));
        assertArrayEquals(new byte[] {1, 0, 1}, slow.getBytes(1, 1));

        // A hand-written file that the loader must refuse. loadAll reports this by returning
        // false, not by throwing.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
        {
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(3);
            out.writeInt(0);
            out.writeInt(1);
            out.writeByte(1);
        }
        assertFalse(new AppDataFile().loadAll(new FileInputStream(file)));
    }
}
