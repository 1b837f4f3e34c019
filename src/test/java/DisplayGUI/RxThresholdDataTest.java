/*
 * Tests RxThresholdData, a shared singleton, against a two-file ROD configuration: rod.xml holds
 * MUR 3 and includes mur_5.xml, which holds MUR 5 with two modules. Both files are rewritten in a
 * fresh temporary folder before every test, and SCTDAQ_ROD_CONFIGURATION_PATH points at rod.xml.
 * Each test calls refresh itself, because the singleton keeps whatever the last refresh read.
 * Lookups map a module's serial number to its MUR, module id and stream 0 or 1 threshold.
 * updateXMLfiles takes rows of proposed thresholds, writes those whose change is large enough and
 * reports the count in a dialog that the update helper answers.
 */
package DisplayGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// updateXMLfiles opens a real dialog: run under a display (Xvfb).
public class RxThresholdDataTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File top, mur5;
  private RxThresholdData rx = RxThresholdData.getInstance();

  @Before public void configuration() throws Exception
  {
    top = tmp.newFile("rod.xml");
    mur5 = tmp.newFile("mur_5.xml");
    // mur_9.xml is never created. Its include sits inside an XML comment, and refresh is expected
    // to report no error, so commented text must be skipped.
    Files.write(top.toPath(), Arrays.asList(
      "<configuration>",
      "<!-- old crate",
      "  <xi:include href=\"mur_9.xml\"/>",
      "-->",
      "<partition id=\"0\">",
      "  <MUR fibre=\"2\" id=\"3\">",
      "    <module id=\"1\" group=\"0\">20220040200021</module>",
      "    <channel id=\"1\">",
      "      <stream0 threshold=\"0x40\"/>",
      "      <stream1 threshold=\"0x41\"/>",
      "    </channel>",
      "  </MUR>",
      "  <xi:include href=\"mur_5.xml\"/>",
      "</partition>",
      "</configuration>"));
    // Module 1 is on channel 1, which has only stream0. Channel 2's stream0 line carries a
    // trailing comment that must not disturb the value read.
    Files.write(mur5.toPath(), Arrays.asList(
      "<MUR fibre=\"0\" id=\"5\">",
      "  <module id=\"1\" group=\"0\">20220040200031</module>",
      "  <module id=\"2\" group=\"1\">20220040200032</module>",
      "  <channel id=\"1\">",
      "    <stream0 threshold=\"0x4a\"/>",
      "  </channel>",
      "  <channel id=\"2\">",
      "    <stream0 threshold=\"0x50\"/> <!-- tuned -->",
      "    <stream1 threshold=\"0x52\"/>",
      "  </channel>",
      "</MUR>"));
    System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", top.getPath());
  }

  /**
   * Builds one data row: file path, stream, MUR id, module id, new threshold as hex text, serial
   * number and the change from the file's threshold, e.g. 0x50 to 0x60 is 16.
   */
  private static Vector row(File file, int stream, String mur, String module, String threshold,
                            String serialNo, int change)
  {
    return new Vector(Arrays.asList(file.getPath(), stream, mur, module, threshold, serialNo, change));
  }

  // Runs the update and presses OK on its dialog; returns the dialog's message.
  private String update(Vector rows, int minabs) throws Exception
  {
    AtomicReference message = new AtomicReference();
    // updateXMLfiles runs on this thread while this poller looks every 50 ms for a showing
    // JDialog. It takes the message of the JOptionPane inside and presses OK on the Swing event
    // thread, and it stops once a message is held.
    Thread closer = new Thread(() -> {
      while (message.get() == null) {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing()) {
            JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
            message.set(pane.getMessage());
            SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
          }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    // As a daemon the poller cannot keep the JVM alive, and the interrupt ends its sleep if no
    // dialog ever showed.
    closer.setDaemon(true);
    closer.start();
    rx.updateXMLfiles(rows, minabs);
    closer.interrupt();
    return (String)message.get();
  }

  private String text(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()));
  }

  @Test public void refreshReadsTheTopFileAndTheMURFilesItIncludes()
  {
    rx.refresh();
    assertNull(rx.getErrorString());
    assertEquals("3", rx.getMurID("20220040200021"));
    assertEquals("0x41", rx.getStreamFileData("20220040200021", 1));
    assertEquals("5", rx.getMurID("20220040200032"));
    assertEquals("2", rx.getModuleID("20220040200032"));
    assertEquals("0x50", rx.getStreamFileData("20220040200032", 0));
    assertEquals("0x4a", rx.getStreamFileData("20220040200031", 0));
    // Channel 1 of MUR 5 has no stream1, so that lookup is null. A serial number found in neither
    // file also gives null.
    assertNull(rx.getStreamFileData("20220040200031", 1));
    assertNull(rx.getModuleID("20220040200099"));
  }

  @Test public void refreshSaysWhyItFoundNothing() throws Exception
  {
    // Each refresh replaces the last one's result. With no property the error names it, and with a
    // missing top file the lookups come back empty. A missing included file still leaves MUR 3
    // from rod.xml readable.
    System.clearProperty("SCTDAQ_ROD_CONFIGURATION_PATH");
    rx.refresh();
    assertTrue(rx.getErrorString().contains("SCTDAQ_ROD_CONFIGURATION_PATH"));

    System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", new File(tmp.getRoot(), "none.xml").getPath());
    rx.refresh();
    assertTrue(rx.getErrorString().endsWith("none.xml does not exist."));
    assertNull(rx.getMurID("20220040200021"));

    System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", top.getPath());
    mur5.delete();
    rx.refresh();
    assertTrue(rx.getErrorString().startsWith("rod.xml references file "));
    assertEquals("3", rx.getMurID("20220040200021"));
  }

  @Test public void updateXMLfilesRewritesChangedThresholdsAndKeepsTheOriginal() throws Exception
  {
    String before = text(mur5);
    rx.refresh();
    Vector rows = new Vector();
    rows.add(new Vector());
    // 0x50 to 0x60 is a change of 16 and 0x52 to 0x54 is 2. With minabs 2 only the first is
    // written, hence one line, and the 0x52 line is left as it was.
    rows.add(row(mur5, 0, "5", "2", "0x60", "20220040200032", 16));
    rows.add(row(mur5, 1, "5", "2", "0x54", "20220040200032", 2));
    assertEquals("Updated 1 lines within 1 MURs in 1 files. See console for details.", update(rows, 2));

    // The text before the update is kept beside the file as mur_5_original.xml.
    assertEquals(before, text(new File(tmp.getRoot(), "mur_5_original.xml")));
    assertEquals(before.replace("threshold=\"0x50\"", "threshold=\"0x60\""), text(mur5));
  }

  @Test public void updatesAfterAFailedRefreshAndAnEarlierUpdateWriteTheMURFile() throws Exception
  {
    String topText = text(top);
    // A failed refresh comes first, so the later good one must replace its empty result before the
    // update can find MUR 5.
    System.clearProperty("SCTDAQ_ROD_CONFIGURATION_PATH");
    rx.refresh();
    System.setProperty("SCTDAQ_ROD_CONFIGURATION_PATH", top.getPath());
    rx.refresh();
    assertNull(rx.getErrorString());
    Vector rows = new Vector();
    rows.add(new Vector());
    // 0x4a to 0x44 is -6, which is written with minabs 0.
    rows.add(row(mur5, 0, "5", "1", "0x44", "20220040200031", -6));
    assertTrue(update(rows, 0).startsWith("Updated 1 lines"));
    assertTrue(text(mur5).contains("<stream0 threshold=\"0x44\"/>"));

    // The second update works on a file already rewritten once. Refresh now reads 0x44 there, and
    // 0x46 is 2 above it.
    rx.refresh();
    rows.set(1, row(mur5, 0, "5", "1", "0x46", "20220040200031", 2));
    assertTrue(update(rows, 0).startsWith("Updated 1 lines"));
    assertTrue(text(mur5).contains("<stream0 threshold=\"0x46\"/>"));
    // No row names rod.xml, so it is neither rewritten nor copied to rod_original.xml.
    assertEquals(topText, text(top));
    assertFalse(new File(tmp.getRoot(), "rod_original.xml").exists());
  }

  @Test public void updateAfterARefreshThatMissedAFileWritesTheFilesItFound() throws Exception
  {
    // Refresh reports the missing mur_5.xml but keeps MUR 3 from rod.xml. A row for that file is
    // still written: 0x41 to 0x45 is 4.
    mur5.delete();
    rx.refresh();
    assertTrue(rx.getErrorString().startsWith("rod.xml references file "));
    Vector rows = new Vector();
    rows.add(new Vector());
    rows.add(row(top, 1, "3", "1", "0x45", "20220040200021", 4));
    assertTrue(update(rows, 0).startsWith("Updated 1 lines"));
    assertTrue(text(top).contains("<stream1 threshold=\"0x45\"/>"));
  }

  @Test public void aMURMissingFromTheMapStopsTheUpdateAndLosesNoLine() throws Exception
  {
    // the commented-out MUR goes into the file that is rewritten first
    File first = (File)new HashSet(Arrays.asList(top, mur5)).iterator().next();
    File second = first == top ? mur5 : top;
    // Appends a commented-out MUR 8. Refresh skips comments, so MUR 8 is not among the MURs it
    // found, yet the update still comes across it and reports it.
    Files.write(first.toPath(), Arrays.asList("<!--", "<MUR fibre=\"1\" id=\"8\">", "-->"),
                StandardOpenOption.APPEND);
    String secondText = text(second);
    rx.refresh();
    Vector rows = new Vector();
    rows.add(new Vector());
    rows.add(row(top, 1, "3", "1", "0x45", "20220040200021", 4));
    rows.add(row(mur5, 0, "5", "2", "0x60", "20220040200032", 16));
    update(rows, 0);
    assertTrue(rx.getErrorString().startsWith("Found unrecognised MUR 8 in "));
    // The first file still ends with the appended lines and the second is unchanged, so the update
    // stopped before writing it.
    assertTrue(text(first).endsWith("<MUR fibre=\"1\" id=\"8\">\n-->\n"));
    assertEquals(secondText, text(second));
  }
}
