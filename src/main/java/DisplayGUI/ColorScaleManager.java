/*
 * Keeps one color scale per display title, built-in defaults plus user overrides, and picks which
 * scale a view uses from its category, selection indices and mode. Defaults sit in one map rebuilt
 * by initialiseDefaults; overrides sit in another, loaded from the preferences file by
 * readPersistedScales and written back by persistScales. Lookups by title prefer the override,
 * then the default. A separate set of titles decides which overrides reach the file, so an
 * override added without persisting lives only in memory until the next Refresh. Refresh creates
 * all three collections and has run, through the constructor, before any lookup.
 */
package DisplayGUI;

import Preferences.PreferencesInterface;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorScaleManager
  implements TestDataInfo
{

  /**
   * Built eagerly when the class loads, so the defaults are built and the preferences file is read
   * at that moment.
   */
  private static ColorScaleManager instance = new ColorScaleManager();

  /**
   * Title to built-in ColorScale; replaced wholesale by initialiseDefaults.
   */
  private Map defaultMap;
  /**
   * Title to overriding ColorScale; a key being present here is exactly what isDefault tests,
   * whatever the stored scale contains.
   */
  private Map nonDefaultMap;
  /**
   * Titles whose overrides persistScales writes; an override in nonDefaultMap whose title is
   * missing here is not written.
   */
  private Set persistedSet;

  /**
   * These strings are both map keys and results of getTitleString, so changing one also orphans
   * any persisted override saved under the old text.
   */
  private final String IS_MONITOR_TITLE = "Number of published objects";
  private final String MODULE_GROUP_SELECTION_TITLE = "Selected module grouping";
  private final String SCTDB_COMPARISON_TITLE = "Comparison with SCTDAQ Reference";
  private final String IVSCAN_TITLE = "Sensor Current (microAmps)";
  private final String PROBE_TITLE = "Module Probe Data";
  
  private ColorScaleManager()
  {
    Refresh();
  }

  public static ColorScaleManager getInstance()
  {
    return instance;
  }

  /**
   * The set is emptied before readPersistedScales refills it from the file, and
   * readPersistedScales replaces nonDefaultMap, so overrides that were never persisted are dropped
   * here.
   */
  public void Refresh()
  {
    persistedSet = new HashSet();
    initialiseDefaults();
    readPersistedScales();
  }

  /**
   * Returns null both when the indices yield no title and when neither map holds the title; only
   * the second case prints a message. Example: category 2 gives IS_MONITOR_TITLE, which returns
   * the stored override if any, otherwise the default two-point 0 red / 1 green scale.
   */
  public ColorScale getColorScale(int category, int chdbIndex, int runIndex,
                                  int dcsIndex, int mode)
  {
    String titleString;

    if( (titleString = getTitleString(category,chdbIndex,runIndex,dcsIndex,mode)) == null ){
      return null;
    } else if(  nonDefaultMap.containsKey(titleString) ){
      return (ColorScale)nonDefaultMap.get(titleString);
    } else if(  defaultMap.containsKey(titleString) ) {
      return (ColorScale)defaultMap.get(titleString);    
    } else {
      System.err.println("SctGUI::ColorScaleManager: No scale defined for title '"+titleString+"'");
      return null;
    }
    
  }

  /**
   * The incoming scale is compared with a copy of the default stored under the same title; if
   * ColorScale.equals reports them equal the override is removed so the title falls back to the
   * default, otherwise the scale becomes the override.
   */
  public void updateScale(ColorScale scale, boolean persist )
  {
    boolean isDefault=false;
    
    ColorScale defaultScale = (ColorScale)defaultMap.get(scale.getTitle());

    ColorScale currentDefault = new ColorScale(defaultScale);
    
    if(  scale.equals(currentDefault) ){
      nonDefaultMap.remove(scale.getTitle());
      isDefault=true;
    } else {
      nonDefaultMap.put(scale.getTitle(), scale);
    }

    if(  persist ){
      // A title matching the default is not added, but one already in the set stays; persistScales
      // only walks nonDefaultMap, so the removed override still disappears from the file.
      if(  !isDefault ) persistedSet.add(scale.getTitle());
      persistScales();
    }
    
  }

  /**
   * Returns the object held in the map itself, so changes made to it alter the default for every
   * later lookup; null for an unknown title.
   */
  public ColorScale getDefaultColorScale(String title)
  {
    return (ColorScale)defaultMap.get(title);
  }

  /**
   * Emptying both collections before persistScales makes the rewrite drop every scale block while
   * keeping the lines before the first one.
   */
  public void clearAll()
  {
    System.out.println("SctGUI: Clearing "+nonDefaultMap.size()+" color scales...");
    persistedSet.clear();
    nonDefaultMap.clear();
    persistScales();
  }

  public boolean isDefault(ColorScale scale)
  {
    return !nonDefaultMap.containsKey(scale.getTitle());
  }
  
  /**
   * Reads a block format: a header line naming title, log flag and gradient flag, followed by one
   * line per point. Point lines attach to the most recent header, lines matching neither pattern
   * are ignored, and a scale is kept only if it has at least two points. The override map is
   * replaced first, so a missing file leaves no overrides.
   */
  public void readPersistedScales()
  {

    Pattern      p,q;
    String       line;
    ColorScale   scale=null;
    boolean      logScale=false;
    boolean      gradientPaint=false;
    String       title;
    String       value;
    String       label;
    String       red;
    String       blue;
    String       green;
    BufferedReader reader = null;
    
    // matches() below must cover the whole line. Example: "%COLORSCALE TITLE=GainLOG=0GRAD=1"
    // gives title "Gain", log false, gradient true; only the digit string "1" counts as true.
    p = Pattern.compile("%COLORSCALE TITLE=(.*)LOG=(\\d+)GRAD=(\\d+)");
    // Example: "VALUE=1.0E-6LABEL=1E-6RED=0GREEN=255BLUE=0" gives value 1.0E-6, label "1E-6" and
    // pure green; the value class accepts the exponent form that Java prints for small doubles.
    q = Pattern.compile("VALUE=([\\d\\.Ee+-]+)LABEL=(.*)RED=(\\d+)GREEN=(\\d+)BLUE=(\\d+)");

    nonDefaultMap=new HashMap();

    int count=0;

    try {
      File prefsFile = PreferencesInterface.getInstance().getPrefsFile();

      // Returning here still reaches no count message; nonDefaultMap stays the empty map just
      // created.
      if(  !prefsFile.exists() ) return;
      
      reader = new BufferedReader(new FileReader(prefsFile));

      while( (line = reader.readLine()) != null ){

        Matcher m1 = p.matcher(line);
        
        if( m1.matches() ){
          // We are starting a new scale, so make sure to finish the previous
          // one...
          if(  scale!=null ){
            // The previous scale is only complete once the next header appears, so it is stored
            // here; a scale with fewer than two points is reported and discarded.
            if(  scale.getNoPoints()>=2 ){
              nonDefaultMap.put(scale.getTitle(),scale);
              persistedSet.add(scale.getTitle());
              count++;
            } else {
              System.err.println("SctGUI::ColorScaleManager: <2 scale points!!!");
            }
          }
            
          title = line.substring(m1.start(1),m1.end(1));
          logScale    = line.substring(m1.start(2),m1.end(2)).equals("1");
          gradientPaint = line.substring(m1.start(3),m1.end(3)).equals("1");
          scale = new ColorScale(title,logScale,gradientPaint);

          continue;
        }

        Matcher m2 = q.matcher(line);

        if( m2.matches() ){
          // A point line seen before any header has no scale to join and is reported and skipped.
          if(  scale!=null ){
            value = line.substring(m2.start(1), m2.end(1));
            label = line.substring(m2.start(2), m2.end(2));
            red   = line.substring(m2.start(3), m2.end(3));
            green = line.substring(m2.start(4), m2.end(4));
            blue  = line.substring(m2.start(5), m2.end(5));
            
            // A bad number or a color component outside 0..255 throws here. That ends the whole
            // read in the catch below, which closes the file, and only the scales completed before
            // it are kept.
            scale.add(Double.parseDouble(value),
                      new Color(Integer.parseInt(red),
                                Integer.parseInt(green),
                                Integer.parseInt(blue)),
                      label);
          } else {
            System.err.println("SctGUI::ColorScaleManager: Null scale point for line "+line);
          }

          continue;
        }
      }

      // The last scale in the file has no following header to flush it, so it is stored here under
      // the same two-point rule.
      if(  scale!=null ){
        if(  scale.getNoPoints()>=2 ){
          nonDefaultMap.put(scale.getTitle(),scale);
          persistedSet.add(scale.getTitle());
          count++;
        } else {
          System.err.println("SctGUI::ColorScaleManager: <2 scale points!!!");
        }
      }
      
      reader.close();
    } catch (Exception e) {
      System.err.println("SctGUI::ColorScaleManager: Failed to read persisted "+
                         "color scales: "+e.toString());
      try { if(  reader!=null ) reader.close(); } catch (Exception e2) {}
    }

    if(  count>0 ) System.out.println("SctGUI::ColorScaleManager: Imported "+count+
                                    " color scales");
        
  }

  
  /**
   * Rewrites the preferences file: lines are copied up to the first line starting with
   * "%COLORSCALE"; that line and everything after it are discarded, then the persisted overrides
   * are appended. The scale blocks therefore always end the file.
   */
  public void persistScales()
  {

    String line;
    List list = new ArrayList();
    ColorScale scale;
    String title;

    try{
      File prefsFile = PreferencesInterface.getInstance().getPrefsFile();

      if(  prefsFile.exists() ){
        // The old contents are read fully and the reader closed before the FileWriter below
        // truncates the same file.
        BufferedReader reader = new BufferedReader(new FileReader(prefsFile));
        while( (line = reader.readLine()) != null ){
          if( line.startsWith("%COLORSCALE") ) {
            break;
          } else {
            list.add(line);
          }
        }
      
        reader.close();
      }
      
      // Opening the writer empties the file, which is why the surviving lines were collected into
      // list first.
      BufferedWriter writer = new BufferedWriter(new FileWriter(prefsFile));

      for(int i=0; i< list.size() ;i++){
        writer.write((String)list.get(i));
        writer.newLine();
      }

      String       logString;
      String       gradientString;
      for( Iterator it = nonDefaultMap.values().iterator(); it.hasNext(); ){
        scale = (ColorScale)it.next();
        title = scale.getTitle();
        
        // Overrides added with persist false sit in nonDefaultMap but are skipped here.
        if(  persistedSet.contains(title) ){
          logString = scale.isLogScale()?"1":"0";
          gradientString = scale.isGradientPaint()?"1":"0";

          // Mirrors pattern p in readPersistedScales. Example: title "Gain RMS", linear, no
          // gradient is written as "%COLORSCALE TITLE=Gain RMSLOG=0GRAD=0".
          writer.write("%COLORSCALE TITLE="+title+
                       "LOG="+logString+
                       "GRAD="+gradientString);
          writer.newLine();
          
          List scalePoints =  scale.getScalePoints();
          for(int i=0;i<scalePoints.size();i++){
            ColorScalePoint point = (ColorScalePoint) scalePoints.get(i);
            Color color = point.getColor();
            
            // Written in the order pattern q expects; the value goes through string concatenation,
            // and q accepts digits, dots, E and signs.
            writer.write("VALUE="+point.getValue()+
                         "LABEL="+point.getLabel()+
                         "RED="+color.getRed()+
                         "GREEN="+color.getGreen()+
                         "BLUE="+color.getBlue());
            writer.newLine();
          }
        }
      }

      writer.close();
    } catch(Exception e) {
      // Errors are only printed; the in-memory maps are left as they were.
      System.err.println("SctGUI::ColorScaleManager: Failed to persist "+
                         "color scales: "+e.toString());
    }
    
  }

  /**
   * Builds a fresh default map each call. Each scale starts from a one-point constructor or a
   * two-point endpoint constructor, then gains extra points through add; setTitle returns the
   * string used as the key, so a later put with the same title replaces the earlier entry.
   */
  public void initialiseDefaults()
  {
    defaultMap = new HashMap();

    // Two discrete points, 0 red and 1 green, matching the counts shown for category 2.
    ColorScale scale = new ColorScale(0,Color.red,  "0");
    scale.add(1,Color.green,"1");
    defaultMap.put(scale.setTitle(IS_MONITOR_TITLE),
                   scale);

    // -1 white labelled "None" covers an unselected grouping; 0 to 7 each get their own color.
    scale = new ColorScale(-1,Color.white,"None");
    scale.add(0,Color.orange,"0");
    scale.add(1,Color.cyan,"1");
    scale.add(2,Color.blue,"2");
    scale.add(3,Color.pink,"3");
    scale.add(4,Color.green,"4");
    scale.add(5,Color.magenta,"5");
    scale.add(6,Color.yellow,"6");
    scale.add(7,Color.lightGray,"7");
    defaultMap.put(scale.setTitle(MODULE_GROUP_SELECTION_TITLE),
                   scale);

    scale = new ColorScale(0,Color.red,"0");
    scale.add(1,Color.pink,"1");
    scale.add(2,Color.yellow,"2");
    scale.add(3,Color.blue,"J");
    scale.add(4,Color.green,"E");
    scale.add(5,Color.lightGray,"Other");
    defaultMap.put(scale.setTitle(PROBE_TITLE),
                   scale);

    scale = new ColorScale(-1,Color.white,"No Data");
    scale.add(1,Color.green,"Good");
    scale.add(2,Color.red,"Poor");
    defaultMap.put(scale.setTitle(SCTDB_COMPARISON_TITLE),
                   scale);

    // Reached through getTitleString category 7, run index 0; three discrete states 0, 1 and 2.
    scale = new ColorScale(0,Color.green,"Pass");
    scale.add(1,Color.orange,"Problem");
    scale.add(2,Color.red,"Fail");
    defaultMap.put(scale.setTitle("Result Status"),
                   scale);

    scale = new ColorScale(0,Color.green,"0",
                           15,Color.red,"15");
    defaultMap.put(scale.setTitle("Defect Count"),scale);

    scale = new ColorScale(0,Color.green,"0",
                           15,Color.red,"15");
    defaultMap.put(scale.setTitle("#Bad Chans"),scale);

    scale = new ColorScale(0,Color.orange,"0",
                           5,Color.green,"5.0");
    defaultMap.put(scale.setTitle("Token"),scale);

    scale = new ColorScale(0,Color.orange,"0",
                           5,Color.green,"5.0");
    defaultMap.put(scale.setTitle("RToken"),scale);

    scale = new ColorScale(0,Color.orange,"Not Tested");
    scale.add(1,Color.green,"Minimal Tested");
    defaultMap.put(scale.setTitle("Token Comment"),scale);

    scale = new ColorScale(0,Color.orange,"Not Tested");
    scale.add(1,Color.green,"Minimal Tested");
    defaultMap.put(scale.setTitle("RToken Comment"),scale);

    scale = new ColorScale(0,Color.green,"0");
    scale.add(1,Color.red,">0");
    defaultMap.put(scale.setTitle("Defective pipelines"),scale);
    
    // Both ends red with green at 10 and 15, so values toward the middle of 0..20 are shown green
    // and values near either end red.
    scale = new ColorScale(0,Color.red,"0",
                           20,Color.red,"20");
    scale.add(10,Color.green,"10");
    scale.add(15,Color.green,"15");
    defaultMap.put(scale.setTitle("Strobe Delay"),scale);
    
    scale = new ColorScale(0,Color.red,"0",
                           300,Color.red,"300.");
    scale.add(100,Color.green,"100.");
    scale.add(200,Color.green,"200.");
    defaultMap.put(scale.setTitle("VT50(mV)"),scale);

    scale = new ColorScale(0,Color.blue,"0",
                           10,Color.red,"10.");
    scale.add(1,Color.green,"1.");
    scale.add(5,Color.green,"5.");
    defaultMap.put(scale.setTitle("VT50(mV) RMS"),scale);

    scale = new ColorScale(30,Color.red,"30",
                           70,Color.red,"70");
    scale.add(40,Color.green,"40");
    scale.add(60,Color.green,"60");
    defaultMap.put(scale.setTitle("Gain (mV/fC)"),scale);

    scale = new ColorScale(0,Color.blue,"0",
                           10,Color.red,"10.");
    scale.add(1,Color.green,"1.");
    scale.add(5,Color.green,"5.");
    defaultMap.put(scale.setTitle("Gain RMS"),scale);

    scale = new ColorScale(0,Color.red,"0.",
                           100,Color.red,"100.");
    scale.add(10,Color.green,"10");
    scale.add(90,Color.green,"90");
    defaultMap.put(scale.setTitle("Offset (mV)"),scale);

    scale = new ColorScale(0,Color.blue,"0",
                           10,Color.red,"10.");
    scale.add(1,Color.green,"1.");
    scale.add(5,Color.green,"5.");
    defaultMap.put(scale.setTitle("Offset RMS"),scale);

    scale = new ColorScale(10,Color.blue,"10.",
                           16,Color.red,"16.");
    scale.add(12,Color.green,"12.");
    scale.add(14,Color.green,"14.");
    defaultMap.put(scale.setTitle("Output Noise (mV)"),scale);

    scale = new ColorScale(1000,Color.blue,"1000",
                           2000,Color.red,"2000");
    scale.add(1300,Color.green,"1300");
    scale.add(1600,Color.green,"1600");
    defaultMap.put(scale.setTitle("Input Noise (enc)"),scale);

    scale = new ColorScale(0,Color.blue,"0.",
                           100,Color.red,"100");
    scale.add(30,Color.green,"30.");
    scale.add(80,Color.green,"80.");
    defaultMap.put(scale.setTitle("Noise RMS (enc)"),scale);

    scale = new ColorScale(-1.0,Color.blue,"-1.0",
                           1.0,Color.red,"1.0");
    defaultMap.put(scale.setTitle("ChipSlope Noise"),scale);

    scale = new ColorScale(-1.0,Color.blue,"-1.0",
                           1.0,Color.red,"1.0");
    defaultMap.put(scale.setTitle("ChipSlope Offset"),scale);

    scale = new ColorScale(-1.0,Color.blue,"-1.0",
                           1.0,Color.red,"1.0");
    defaultMap.put(scale.setTitle("ChipSlope Gain"),scale);

    // Log scale with endpoints 1E-7 and 1E-4 and green points one decade apart at 1E-6 and 1E-5.
    scale = new ColorScale(1.0E-7,Color.blue,"1E-7",
                           1.E-4,Color.red,"1E-4");
    scale.add(1.0E-6,Color.green,"1E-6");
    scale.add(1.0E-5,Color.green,"1E-5");
    scale.setLogScale( true );
    defaultMap.put(scale.setTitle("Occupancy"),scale);

    scale = new ColorScale(1.0E-7,Color.blue,"1E-7",
                           1.E-4,Color.red,"1E-4");
    scale.add(1.0E-6,Color.green,"1E-6");
    scale.add(1.0E-5,Color.green,"1E-5");
    scale.setLogScale( true );
    defaultMap.put(scale.setTitle("RMS Occupancy"),scale);

    scale = new ColorScale(0,Color.red,"0.",
                           2.5,Color.red,"2.5");
    scale.add(.5,Color.green,"0.5");
    scale.add(2.,Color.orange,"2.0");
    defaultMap.put(scale.setTitle("MaxBadness"),scale);

    scale = new ColorScale(0,Color.blue,"0.",
                           50,Color.red,"50.0");
    scale.add(10,Color.green,"10.0");
    scale.add(40,Color.green,"40.0");
    defaultMap.put(scale.setTitle("NoThreshold"),scale);

    scale = new ColorScale(1.0E-7,Color.blue,"1E-7",
                           1.E-4,Color.red,"1E-4");
    scale.add(1.0E-6,Color.green,"1E-6");
    scale.add(1.0E-5,Color.green,"1E-5");
    scale.setLogScale( true );
    defaultMap.put(scale.setTitle("Average Occupancy"),scale);

    scale = new ColorScale(1.0E-7,Color.blue,"1E-7",
                           1.E-4,Color.red,"1E-4");
    scale.add(1.0E-6,Color.green,"1E-6");
    scale.add(1.0E-5,Color.green,"1E-5");
    scale.setLogScale( true );
    defaultMap.put(scale.setTitle("Peak Occupancy"),scale);

    scale = new ColorScale(0,Color.blue,"0.",
                           3,Color.red,"3");
    scale.add(1.5,Color.green,"1.5");
    defaultMap.put(scale.setTitle("Peak Ratio"),scale);

    scale = new ColorScale(0,Color.blue,"0",
                           129,Color.red,"129");
    scale.add(65,Color.green,"65");
    defaultMap.put(scale.setTitle("Peak Bin"),scale);

    scale = new ColorScale(0,Color.blue,"0");
    scale.add(1,Color.green,"1");
    scale.add(2,Color.red,"2");
    scale.add(3,Color.yellow,"3");
    defaultMap.put(scale.setTitle("Trim Range"),scale);

    scale = new ColorScale(0,Color.blue,"0.",
                           250,Color.red,"250");
    scale.add(50,Color.green,"50.");
    scale.add(200,Color.green,"200.");
    defaultMap.put(scale.setTitle("Target"),scale);

    scale = new ColorScale(0,Color.green,"0");
    scale.add(1,Color.red,">0");
    defaultMap.put(scale.setTitle("N(untrimmed)"),scale);

    scale = new ColorScale(0,Color.blue,"0",20,Color.green,"20.");
    defaultMap.put(scale.setTitle("Step size (mV)"),scale);

    scale = new ColorScale(0,Color.blue,"0",1,Color.green,"1.");
    defaultMap.put(scale.setTitle("Step Size RMS"),scale);

    scale = new ColorScale(0,Color.red,"0",10,Color.green,"10");
    scale.add(12,Color.green,"12");
    scale.add(20,Color.red,"20");
    defaultMap.put(scale.setTitle("TimeWalk(ns)"),scale);

    scale = new ColorScale(0,Color.red,"0",20,Color.red,"20");
    scale.add(10,Color.green,"10");
    scale.add(15,Color.green,"15");
    defaultMap.put(scale.setTitle("TimeWalk(ns)"),scale);

    scale = new ColorScale(0,Color.red,"0",40,Color.red,"40");
    scale.add(20,Color.green,"20");
    scale.add(30,Color.green,"30");
    defaultMap.put(scale.setTitle("TCal"),scale);

    scale = new ColorScale(0,Color.blue,"0",500,Color.red,"500");
    scale.add(200,Color.green,"200");
    scale.add(400,Color.green,"400");
    defaultMap.put(scale.setTitle("Sensor HV(Volts)"),scale);

    scale = new ColorScale(0,Color.blue,"0",2.0,Color.red,"2.0");
    scale.add(.5,Color.green,"0.5");
    scale.add(1.0,Color.green,"1.0");
    defaultMap.put(scale.setTitle("Sensor Current(uA)"),scale);

    scale = new ColorScale(0,Color.blue,"0",35,Color.red,"35.0");
    scale.add(20,Color.green,"20.0");
    scale.add(30,Color.green,"30.0");
    defaultMap.put(scale.setTitle("Hybrid T0(degC)"),scale);

    scale = new ColorScale(0,Color.blue,"0",35,Color.red,"35.0");
    scale.add(20,Color.green,"20.0");
    scale.add(30,Color.green,"30.0");
    defaultMap.put(scale.setTitle("Hybrid T1(degC)"),scale);

    scale = new ColorScale(3,Color.blue,"3.0",4,Color.red,"4.0");
    scale.add(3.5,Color.green,"3.5");
    defaultMap.put(scale.setTitle("Chip VCC (Volts)"),scale);

    scale = new ColorScale(800,Color.blue,"800",1200,Color.red,"1200");
    scale.add(1000,Color.green,"1000");
    defaultMap.put(scale.setTitle("Chip ICC (mA)"),scale);

    scale = new ColorScale(3.5,Color.blue,"3.5",4.5,Color.red,"4.5");
    scale.add(4.0,Color.green,"4.0");
    defaultMap.put(scale.setTitle("Chip VDD (Volts)"),scale);

    scale = new ColorScale(450,Color.blue,"450",550,Color.red,"550");
    scale.add(500,Color.green,"500");
    defaultMap.put(scale.setTitle("Chip IDD (mA)"),scale);

    scale = new ColorScale(0,Color.green,"0.",4,Color.red,"4.");
    defaultMap.put(scale.setTitle("TDiff (degC)"),scale);

    scale = new ColorScale(0,Color.blue,"0.",10,Color.red,"10.");
    scale.add(5,Color.green,"5.0");
    defaultMap.put(scale.setTitle("Module Power (W)"),scale);

    scale = new ColorScale(0,Color.blue,"0.",0.5,Color.red,"0.5");
    scale.add(0.2,Color.green,"0.2");
    scale.add(0.3,Color.green,"0.3");
    defaultMap.put(scale.setTitle("Chip IPIN"),scale);

    scale = new ColorScale(0,Color.blue,"0.0",24,Color.yellow,"24.0");
    defaultMap.put(scale.setTitle("Rx Delay"),scale);

    scale = new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    scale.add(120,Color.yellow,"120.0");
    defaultMap.put(scale.setTitle("Rx Threshold"),scale);

    scale = new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    scale.add(120,Color.yellow,"120.0");
    defaultMap.put(scale.setTitle("Min Rx Threshold"),scale);

    scale = new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    scale.add(120,Color.yellow,"120.0");
    defaultMap.put(scale.setTitle("Max Rx Threshold"),scale);

    scale = new ColorScale(80,Color.blue,"80.0",160,Color.red,"160.0");
    scale.add(120,Color.yellow,"120.0");
    defaultMap.put(scale.setTitle("Best Rx Threshold"),scale);

    scale = new ColorScale(0,Color.blue,"0.0",255,Color.red,"255.0");
    scale.add(150,Color.yellow,"150.0");
    defaultMap.put(scale.setTitle("Min Tx Current"),scale);

    scale = new ColorScale(0,Color.blue,"0.0",255,Color.red,"255.0");
    scale.add(150,Color.yellow,"150.0");
    defaultMap.put(scale.setTitle("Max Tx Current"),scale);
    
    scale = new ColorScale(0,Color.blue,"0.0",255,Color.red,"255.0");
    scale.add(150,Color.yellow,"150.0");
    defaultMap.put(scale.setTitle("Best Tx Current"),scale);

    scale = new ColorScale(0,Color.blue,"0.0",2,Color.red,"2.0");
    scale.add(.5,Color.green,"0.5");
    scale.add(1.5,Color.green,"1.5");
    // Reached through getTitleString category 7, run index 1.
    defaultMap.put(scale.setTitle(IVSCAN_TITLE),scale);

    scale = new ColorScale(0,Color.blue,"0.",30,Color.red,"30.");
    scale.add(15,Color.green,"15.0");
    defaultMap.put(scale.setTitle("Optimum MS Ratio"),scale);
    
  }

  /**
   * A value of -1 in an index means nothing is selected and usually yields null. Categories 1, 2
   * and 8 have fixed titles; 4 and 5 need both chdbIndex and runIndex, with run index 3 choosing a
   * DCS option by dcsIndex; 6 indexes dcsOptions by runIndex; 7 chooses by runIndex. Category 3,
   * and category 7 with any other run index, continue to the shared code after the switch.
   */
  private String getTitleString(int category, int chdbIndex, int runIndex,
                                int dcsIndex, int mode)
  {
    switch(category){
    case 1:
      return MODULE_GROUP_SELECTION_TITLE;
    case 2:
      return IS_MONITOR_TITLE;
    case 3:
      // Category 3 has no title of its own and is settled by run index and mode below.
      break;
    case 4:
    case 5:
      // Example: category 4 with chdbIndex 0 and runIndex 2 returns testParameters[0][2]; with
      // runIndex 3 and dcsIndex 1 it returns dcsOptions[1].
      if(  !(chdbIndex==-1 || runIndex==-1) ){
        switch( runIndex ){
        case 3:
          if(  dcsIndex == -1 ){
            return null;
          }
          return TestDataInfo.dcsOptions[dcsIndex];
        default:
          return TestDataInfo.testParameters[chdbIndex][runIndex];
        }
      }
      return null;
    case 6:
      if(  runIndex == -1 ){
        return null;
      }
      // Here runIndex, not dcsIndex, selects the DCS option.
      return TestDataInfo.dcsOptions[runIndex];
    case 7:
      switch(runIndex){
      case 0:
        return "Result Status";
      case 1:
        return IVSCAN_TITLE;
      case 2:
        if(  dcsIndex == -1 ){
          return null;
        }
        return TestDataInfo.dcsOptions[dcsIndex];
      default:
        // Any other run index, including -1, falls to the shared code; with -1 that gives null in
        // modes 0 and 1 and the comparison title in any other mode.
        break;
      }
      break;
    case 8:
      return PROBE_TITLE;
    default:
      return null;
    }

    // No fixed title for this category: choose by run index and display mode
    if(  runIndex==3 ){
      if(  dcsIndex == -1 ){
        return null;
      }
      return TestDataInfo.dcsOptions[dcsIndex];
    }

    // Modes 0 and 1 show the raw test parameter, which needs both indices; any other mode shows
    // the reference comparison. Example: category 3, runIndex 1, mode 2 returns
    // SCTDB_COMPARISON_TITLE.
    switch( mode ){
    case 0:
    case 1:
      if(  chdbIndex==-1 || runIndex==-1 ){
        return null;
      }
      return TestDataInfo.testParameters[chdbIndex][runIndex];
    default:
      return SCTDB_COMPARISON_TITLE;
    }

  }

}
