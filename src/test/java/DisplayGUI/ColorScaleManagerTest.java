/*
 * Checks which colour scale ColorScaleManager gives for each display selection, and how customised
 * scales are written to and read back from the preferences file. The file is named once for the
 * class through SCTGUI_PREFS, which PreferencesInterface reads. Before each test the file is
 * rewritten to a single unrelated setting and reloaded with Refresh. The manager is a shared
 * singleton, so this reset is what stops one test's customised scales from reaching the next. The
 * kept setting also shows that saving scales leaves other lines alone.
 */
package DisplayGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColorScaleManagerTest
{
  @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
  private static File prefs;
  private ColorScaleManager manager;

  @BeforeClass public static void preferencesFile()
  {
    prefs = new File(tmp.getRoot(), "prefs");
    System.setProperty("SCTGUI_PREFS", prefs.getPath());
  }

  @Before public void start() throws Exception
  {
    Files.write(prefs.toPath(), Arrays.asList("%WINDOW WIDTH=800"));
    manager = ColorScaleManager.getInstance();
    manager.Refresh();
  }

  private String title(int category, int chdbIndex, int runIndex, int dcsIndex, int mode)
  {
    ColorScale scale = manager.getColorScale(category, chdbIndex, runIndex, dcsIndex, mode);
    return scale == null ? null : scale.getTitle();
  }

  @Test public void getColorScaleGivesTheScaleOfEachSelection()
  {
    assertEquals("Selected module grouping", title(1, -1, -1, -1, 0));
    assertEquals("Number of published objects", title(2, -1, -1, -1, 0));
    // Test 8, parameter 4 is "Occupancy" in TestDataInfo.testParameters.
    assertEquals("Occupancy", title(3, 8, 4, -1, 0));
    assertEquals("Comparison with SCTDAQ Reference", title(3, -1, -1, -1, 2));
    // Run index 3 is the DCS column, so DCS index 2 picks "Hybrid T0(degC)" from dcsOptions.
    assertEquals("Hybrid T0(degC)", title(7, 0, 3, 2, 0));
    // Test 5 is 3PointGain, and its parameter 6 is "Gain (mV/fC)": Result Status, Defect Count,
    // #Bad Chans, DCS, VT50, VT50 RMS, then Gain.
    assertEquals("Gain (mV/fC)", title(4, 5, 6, -1, 0));
    assertEquals("Sensor Current(uA)", title(5, 5, 3, 1, 0));
    // In category 6 the run index picks the DCS option: 4 gives "Chip VCC (Volts)".
    assertEquals("Chip VCC (Volts)", title(6, 0, 4, -1, 0));
    assertEquals("Result Status", title(7, -1, 0, -1, 0));
    assertEquals("Sensor Current (microAmps)", title(7, -1, 1, -1, 0));
    assertEquals("Module Probe Data", title(8, -1, -1, -1, 0));
    // Every parameter of every test, the DCS column included, must have a scale when DCS index 0
    // is given.
    for (int test = 0; test < TestDataInfo.testParameters.length; test++)
      for (int parameter = 0; parameter < TestDataInfo.testParameters[test].length; parameter++)
        assertNotNull(manager.getColorScale(4, test, parameter, 0, 0));
    for (int dcs = 0; dcs < TestDataInfo.dcsOptions.length; dcs++)
      assertNotNull(manager.getColorScale(6, 0, dcs, -1, 0));
  }

  @Test public void nothingSelectedGivesNoScale()
  {
    // Categories 0 and 9 lie outside the selections above. Several others leave out an index their
    // category needs, such as the DCS index when run index 3 points at the DCS column.
    assertNull(title(0, 1, 1, 1, 0));
    assertNull(title(9, 1, 1, 1, 0));
    assertNull(title(4, -1, 2, 0, 0));
    assertNull(title(3, 2, -1, 0, 1));
    assertNull(title(3, 2, 3, -1, 0));
    assertNull(title(7, 2, 2, -1, 0));
    assertNull(title(5, 5, 3, -1, 0));
    assertNull(title(6, 0, -1, -1, 0));
  }

  @Test public void customisedLogScaleComesBackAfterRefresh() throws Exception
  {
    // Works on a copy so the default object keeps its own points. Adding one point to the
    // default's four gives the five checked below.
    ColorScale scale = new ColorScale(manager.getDefaultColorScale("Occupancy"));
    scale.add(3.0E-5, Color.yellow, "3E-5");
    manager.updateScale(scale, true);
    assertFalse(manager.isDefault(scale));

    // The window line stays first and one COLORSCALE line follows. Its LOG and GRAD flags are
    // those copied from the default Occupancy scale.
    List lines = Files.readAllLines(prefs.toPath());
    assertEquals("%WINDOW WIDTH=800", lines.get(0));
    assertEquals("%COLORSCALE TITLE=OccupancyLOG=1GRAD=1", lines.get(1));

    manager.Refresh();
    // After Refresh rebuilds the scales from the file, the Occupancy selection gives a scale equal
    // to the customised one, log flag included.
    ColorScale back = manager.getColorScale(3, 8, 4, -1, 0);
    assertEquals(scale, back);
    assertEquals(5, back.getNoPoints());
    assertTrue(back.isLogScale());
  }

  @Test public void aDefaultScaleOrClearAllRevertsAndRewritesTheFile() throws Exception
  {
    ColorScale gain = new ColorScale(manager.getDefaultColorScale("Gain (mV/fC)"));
    gain.add(50, Color.cyan, "50");
    manager.updateScale(gain, true);
    ColorScale token = new ColorScale(manager.getDefaultColorScale("Token"));
    token.add(2, Color.red, "2");
    manager.updateScale(token, true);

    // Updating with an unchanged copy of the default reverts Gain. isDefault then holds even for
    // the customised gain object, so it goes by title. The Gain line leaves the file while Token's
    // line stays.
    manager.updateScale(new ColorScale(manager.getDefaultColorScale("Gain (mV/fC)")), true);
    assertTrue(manager.isDefault(gain));
    assertEquals(manager.getDefaultColorScale("Gain (mV/fC)"), manager.getColorScale(4, 5, 6, -1, 0));
    String file = String.join("\n", Files.readAllLines(prefs.toPath()));
    assertFalse(file.contains("Gain"));
    assertTrue(file.contains("TITLE=TokenLOG=0GRAD=1"));

    // clearAll reverts every customised scale and cuts the file down to its non-scale line, so a
    // later Refresh still finds Token at its default.
    manager.clearAll();
    assertTrue(manager.isDefault(token));
    assertEquals(Arrays.asList("%WINDOW WIDTH=800"), Files.readAllLines(prefs.toPath()));
    manager.Refresh();
    assertTrue(manager.isDefault(token));
  }
}
