/*
 * Exercises the reference-file writers against the database named by SCTDB_URL, which
 * SCTDBInterface reads only when it first opens its connection and then keeps.
 * makeReferenceFiles.main and generalScripts.makeDataReferenceFile write into each test's own
 * temporary folder, and the tests read those files back line by line. getPositionMap is checked
 * directly on the list it returns.
 */
package webscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs against the stand-in database: H2 in memory, loaded from stubs/sctdb.sql.
public class ReferenceFilesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void database() {
	// H2 runs the INIT script when a connection to the named in-memory database opens.
	System.setProperty("SCTDB_URL", "jdbc:h2:mem:sctdb;INIT=RUNSCRIPT FROM 'stubs/sctdb.sql'");
    }

    private List lines(String name) throws Exception {
	return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
    }

    /**
     * Swaps System.out for a buffer so the progress lines main prints can be checked. The finally
     * puts the real stream back even when main throws.
     */
    private String runMakeReferenceFiles() {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	PrintStream out = System.out;
	System.setOut(new PrintStream(bytes, true));
	try { makeReferenceFiles.main(new String[]{tmp.getRoot().getPath()}); }
	finally { System.setOut(out); }
	return bytes.toString();
    }

    @Test public void makeReferenceFilesWritesABarrelsWarmAndColdFiles() throws Exception {
	String printed = runMakeReferenceFiles();
	assertTrue(printed.contains("Downloading warm reference StrobeDelay data from Barrel 3"));
	assertTrue(printed.trim().endsWith("Completed."));
	// The line joins RUN, SCAN and SN, then DATA as twelve chip:value pairs labelled by the first
	// two characters of each chipDBnames prefix. After that come the DCS values joined by *, DEF,
	// twelve CFACTORS, and CONF with test number, location and a date without its time.
	assertEquals("RUN=1211SCAN=2SN=20220040200011DATA=M0:15.0;S1:16.0;S2:15.0;S3:15.0;S4:16.0;E5:15.0;"
		     + "M8:16.0;S9:15.0;SA:15.0;SB:16.0;SC:15.0;ED:16.0;DCS=10.0*8.5*1.5*150.0*0.4*3.5*880.0*4.0*490.0"
		     + "DEF=0*0CFACTORS=1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00"
		     + "CONF=TESTNO=103LOC=OxfordDATE=2005-03-11",
		     lines("StrobeDelay_Barrel3_Reference_cold.txt").get(0));
    }

    @Test public void referenceFilesKeepTheNewestTestOfEachModuleAndCountDefectChannelsOnce() throws Exception {
	runMakeReferenceFiles();
	// barrels 4 to 6 and the tests with no rows get no file
	List names = Arrays.asList(tmp.getRoot().list());
	// Exactly three files: the warm and cold StrobeDelay ones and the cold NoiseOccupancy one.
	assertEquals(3, names.size());
	assertTrue(names.contains("NoiseOccupancy_Barrel3_Reference_cold.txt"));
	List warm = lines("StrobeDelay_Barrel3_Reference_warm.txt");
	assertEquals(3, warm.size());
	// 102 is newer than 101; defect ranges 0-3 and 2-5 are 2 rows over 6 channels
	assertTrue(((String)warm.get(0)).matches("RUN=1210SCAN=4SN=20220040200011.*DEF=2\\*6.*TESTNO=102LOC=.*"));
	// 107, newer still, was taken by SctRodDaq
	assertTrue(((String)warm.get(1)).contains("TESTNO=104"));
	// t0 of 10 is cold
	assertEquals(1, lines("StrobeDelay_Barrel3_Reference_cold.txt").size());
    }

    @Test public void getPositionMapListsTheModulesOfAnAssembly() throws Exception {
	// Index 0 of SCTInfo is Barrel 3, and row and position come from each module's "row/position"
	// text. The expected list runs by row, then position.
	assertEquals(Arrays.asList("20220040200011=Barrel 3, Row 1, Position 1",
				   "20220040200012=Barrel 3, Row 1, Position 2",
				   "20220040200013=Barrel 3, Row 2, Position 1"),
		     generalScripts.getPositionMap(0));
	// Index 1, Barrel 4, has no modules in the loaded data, so the list is empty.
	assertTrue(generalScripts.getPositionMap(1).isEmpty());
    }

    @Test public void makeDataReferenceFileWritesTheModulesAtOxford() throws Exception {
	// Index 4 is StrobeDelay, and true gives the warm file. Each line holds a module's serial
	// number, test number and one value for each of its twelve chips.
	generalScripts.makeDataReferenceFile(tmp.getRoot().getPath(), 4, true);
	assertEquals(Arrays.asList("SN=20220040200011TESTNO=102DATA=13.0;13.0;14.0;14.0;13.0;13.0;12.0;13.0;14.0;13.0;13.0;12.0",
				   "SN=20220040200012TESTNO=104DATA=12.0;12.0;12.0;13.0;13.0;13.0;12.0;12.0;12.0;13.0;13.0;13.0"),
		     lines("StrobeDelay_Reference_warm.txt"));
	// index 8 writes two values a chip
	generalScripts.makeDataReferenceFile(tmp.getRoot().getPath(), 8, false);
	// With false the file is the cold one, named after sctdaqDBTestNames[8], "NoiseOcc". A chip's
	// two values are joined by * and chips by ;.
	assertTrue(((String)lines("NoiseOcc_Reference_cold.txt").get(0))
		   .startsWith("SN=20220040200012TESTNO=106DATA=1450.0*2.1E-6;1480.0*3.0E-6;"));
    }
}
