package DisplayGUI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/*

Piece of code to allow the users to store and load rx threshold data from
file.

There seems to be a one-to-one mapping between mur and (up to 6)
modules. Within each mur there's a mapping from serial no to module id.
There is also a direct mapping from serial no to mur. It felt sensible
to create a MURInfo class to store per-mur data.

*/

public class RxThresholdData
{

    /**
     * Eager singleton: every caller shares these maps and the parse state below.
     */
    private static RxThresholdData instance=new RxThresholdData();


    ConfigurationInterface config=null;

    // beware of group=\"\\d+ in the following pattern.. this must match digits enclosed within quotes
    Pattern modulePattern=Pattern.compile(".*<module\\s+id=\"(\\d+)\"\\s+group=\"\\d+\">(\\d{14})</module>.*");
    Pattern murPattern=Pattern.compile(".*<MUR.*id=\"(\\d+)\".*>.*");
    Pattern channelIDPattern=Pattern.compile(".*<channel\\s+id=\"(\\d+)\">.*");
    /**
     * Groups: 1 is the text up to "<stream", 2 the stream number, 3 the threshold=" part, 4 the
     * hex value, 5 the rest. Rewriting joins them again with only group 4 replaced.
     */
    Pattern streamDataPattern=Pattern.compile("(.*<stream)(0|1)(\\s+threshold=\")([0-9a-fA-FxX]+)(\".*)");
    Pattern hrefPattern=Pattern.compile(".*<xi:include\\s+href=\"(.*\\.xml)\"/>.*");

    /**
     * The greedy (.*) means that with several markers on one line, the last one is used.
     */
    Pattern commentPattern=Pattern.compile("(.*)<!--(.*)");
    Pattern endOfCommentPattern=Pattern.compile("(.*)-->(.*)");

    // get the file root name (not including .xml)
    Pattern filePattern=Pattern.compile("(.*)\\.xml");

    
    /**
     * Shared matcher field, so these methods must not run concurrently.
     */
    Matcher matcher;

    // the vector of xml files referenced from the top-level file
    Vector xmlfileList;

    // the map of muridentifier -> node info
    Map murMap;

    // the map of serial no -> mur id maps.
    Map snMap;

    // the xml file named by the SCTDAQ_ROD_CONFIGURATION_PATH property
    File xmlfile;
    
    String errorString=null;

    String thisID=null;

    /**
     * thisID and thisMUR carry state from line to line and across files. Closing tags and
     * clearParams clear them.
     */
    String thisMUR=null;
    
    boolean DEBUG=false;
    
    public static RxThresholdData getInstance(){
      return instance;
    }

    
  
  private RxThresholdData() {
    this.clearParams();
  }

  private void clearParams() {
    xmlfileList=new Vector();
    murMap=new HashMap();
    snMap=new HashMap();
    xmlfile=null;
    thisID=null;
    thisMUR=null;
  }

  public void refresh(){

    // Maps are emptied first, so after any early return lookups find nothing and errorString
    // explains why.
    this.clearParams();
    errorString=null;

    // check for the top-level file from which we may obtain lists of referenced files
    String xmlfilename=System.getProperty("SCTDAQ_ROD_CONFIGURATION_PATH",null);
    if (xmlfilename==null) {
      errorString="Env variable SCTDAQ_ROD_CONFIGURATION_PATH not passed to sctGUI. Check rungui script?";
      xmlfile=null;
      return;
    }
    xmlfile=new File(xmlfilename);
    if (!xmlfile.exists()){
      errorString="File "+xmlfile.getAbsolutePath()+" does not exist.";
      return;
    }

    // try to read and parse the file list.
    getXMLfileList();
  }

  /**
      Returns the data copied 'as is' from the original file as a string.
      If we don't find a matching serial no, or mur, then null is returned.
      @param serialno is the mod serial no of interest
      @param stream is the rx stream number
      @returns the data from the file or null if not found.
  */
  public String getStreamFileData(String serialno,int stream){
    if (!snMap.containsKey(serialno)) {
      System.err.println("XML file does not seem to contain "+serialno+", but its in the current configuration!");
      return null;
    }
    String stmp=(String)snMap.get(serialno);
    if (!murMap.containsKey(stmp)){
      System.err.println("murMap does not contain mur "+stmp);
      return null;
    }
    MURInfo mi=(MURInfo)murMap.get(stmp);
    return mi.getRxThrData(serialno,stream,false);
  }


  public String getErrorString(){
    return errorString;
  }

  // Parses the partition section of the top-level file, collecting the files it
  // includes, then parses each of those files in turn.
  private void getXMLfileList() {

    // Stays 1 while inside a multi-line comment. It carries over from line to line and into the
    // referenced files.
    int skippedAlready=0;
    int withinPartition=0;

    File contextroot=xmlfile.getParentFile();
    if (DEBUG) System.out.println("Opening "+xmlfile.getAbsolutePath());
    try {
      BufferedReader br=new BufferedReader(new FileReader(xmlfile));
      String line;
      while ( (line=br.readLine())!=null ) {
        // Text before <!-- is kept. If --> follows on the same line, the text after it is
        // appended, e.g. "a<!--b-->c" becomes "ac".
        matcher=commentPattern.matcher(line);
        if (matcher.matches()) {
          String headcomment=line.substring(matcher.start(1),matcher.end(1));
          String tailcomment=line.substring(matcher.start(2),matcher.end(2));
          line=headcomment;
          skippedAlready=1;
          Matcher endOfComment=endOfCommentPattern.matcher(tailcomment);
          if (endOfComment.matches()) {
            skippedAlready=0;
            line=line+tailcomment.substring(endOfComment.start(2),endOfComment.end(2));
          }

        }

        // Closes a comment opened on an earlier line, keeping only the text after -->.
        matcher=endOfCommentPattern.matcher(line);
        if (matcher.matches()) {
          skippedAlready=0;
          line=line.substring(matcher.start(2),matcher.end(2));
        }

        if (skippedAlready!=0) {
          if (DEBUG) System.out.println("Comment: "+line);
          continue;
        }

        // Only lines from <partition up to </partition are used. Anything after the partition in
        // the top file is never read.
        if (line.matches(".*<partition.*")) { withinPartition=1; }

        if (withinPartition==0) { continue; }

        if (DEBUG) System.out.println("line>"+line);
        if (line.matches(".*</partition.*")) { break; }

        // MUR blocks written inline in the top file are recorded as well as the included ones.
        checkLine(line,xmlfile);

        matcher=hrefPattern.matcher(line);
        if (matcher.matches()) {
          if (DEBUG) System.out.println("File references "+line.substring(matcher.start(1),matcher.end(1)));
          xmlfileList.addElement(line.substring(matcher.start(1),matcher.end(1)));
        }
      }
      if (DEBUG) System.out.println("out of loop");
      br.close();
      // now build the node info map and also the stream threshold information

      // trace through each file referenced in the top-level file
      for (int i=0;i<xmlfileList.size();i++){

        String filename=(String)xmlfileList.elementAt(i);

        // The href is tried as given first, then relative to the top file's directory.
        File murFile=new File(filename);

        if (!murFile.exists()) {
          murFile=new File(contextroot,filename);
        }

        if (murFile.exists()){
          if (DEBUG) System.out.println("Opening "+murFile.getAbsolutePath());
          br=new BufferedReader(new FileReader(murFile));
          while ( (line=br.readLine())!=null ) {
            matcher=commentPattern.matcher(line);
            if (matcher.matches()) {
              String headcomment=line.substring(matcher.start(1),matcher.end(1));
              String tailcomment=line.substring(matcher.start(2),matcher.end(2));
              line=headcomment;
              skippedAlready=1;
              Matcher endOfComment=endOfCommentPattern.matcher(tailcomment);
              if (endOfComment.matches()) {
                skippedAlready=0;
                line=line+tailcomment.substring(endOfComment.start(2),endOfComment.end(2));
              }
            }

            matcher=endOfCommentPattern.matcher(line);
            if (matcher.matches()) {
              skippedAlready=0;
              line=line.substring(matcher.start(2),matcher.end(2));
            }

            if (skippedAlready!=0) {
              if (DEBUG) System.out.println("Comment: "+line);
              continue;
            }

            if (DEBUG) System.out.println("line>"+line);
            checkLine(line,murFile);
          }
          br.close();
        } else {
          System.err.println("Referenced file "+murFile.getAbsolutePath()+" does not exist.");
          errorString=xmlfile.getName()+" references file "+murFile.getAbsolutePath()+" which does not exist.";
        }
      }
      br.close();
    } catch (Exception e){
      JOptionPane.showMessageDialog(null,"Exception parsing config file(s): "+e.toString());
    }

  }

  /**
      Takes a serial no and returns the mur name
  */
  public String getMurID(String serialno){
    return (String)snMap.get(serialno);
  }

  /**
      Takes a serial no and returns its module id within a particular mur.
  */
  public String getModuleID(String serialno){
    // first get the mur name
    if (!snMap.containsKey(serialno)) { return null; }
    String stmp=(String)snMap.get(serialno);
    if (!murMap.containsKey(stmp)){ return null; }
    MURInfo mi=(MURInfo)murMap.get(stmp);
    return mi.getModuleID(serialno);
  }


  private void checkLine(String line,File murFile) {

     if (DEBUG) System.out.println("checking line "+line);
     // Closing tags are checked first, so the state ends on the line that closes it.
     if (line.matches(".*</channel>.*")) { thisID=null;  return; }
     if (line.matches(".*</MUR>.*"))     { thisMUR=null; return; }

     // The greedy .* makes this capture the last id="digits" on a line containing <MUR.
     matcher=murPattern.matcher(line);
     if (matcher.matches())
     {
        thisMUR=line.substring(matcher.start(1),matcher.end(1));
        if (DEBUG) System.out.println("MUR "+thisMUR);
        return;
     }

     // Lines outside any MUR block are ignored.
     if (thisMUR==null) { return; }

    // ok we must be inline very probably

    MURInfo mi=null;

    // Created on first sight and stored at the end of this method, so a MUR is registered even
    // without modules. Its file is the one it was first seen in.
    if (murMap.containsKey(thisMUR)) {
      mi=(MURInfo)murMap.get(thisMUR);
    } else {
      mi=new MURInfo(thisMUR,murFile);
    }

    matcher=modulePattern.matcher(line);
    if (matcher.matches())
    {
       String id=line.substring(matcher.start(1),matcher.end(1));
       String sn=line.substring(matcher.start(2),matcher.end(2));
       if (DEBUG) System.out.println("mapped id "+id+" to serial no "+sn);

       // Handle the module serial no to module id map for the mur
       mi.addModule(id,sn);
       // A serial number listed under two MURs keeps the later one.
       snMap.put(sn,thisMUR);
    }
    // otherwise maybe its a channelID

    matcher=channelIDPattern.matcher(line);
    if (matcher.matches())
    {
       thisID=line.substring(matcher.start(1),matcher.end(1));
    }

    // Thresholds are kept only when the current channel id is a module of this MUR.
    matcher=streamDataPattern.matcher(line);
    // ok we've got a stream specification. Check the thisID to make sure
    // it corresponds to this MUR
    if (matcher.matches() && (thisID!=null) && mi.containsModule(thisID)) {
       // now add data about this or those streams
       String streamStr=line.substring(matcher.start(2),matcher.end(2));
       // Group 2 is only 0 or 1, so this parses and indexes a valid stream.
       Integer stream=Integer.valueOf(streamStr);
       String thrSettings=line.substring(matcher.start(4),matcher.end(4));
       mi.addThr(thisID,stream.intValue(),thrSettings,false);
    }
    // ok now update the murMap
    murMap.put(thisMUR,mi);
 }


    /**
     * Row 0 of data is skipped. Each later row holds the file name, stream, MUR, module id and
     * threshold string, with the change at index 6 (index 5 is unused). Rows with |change| <=
     * minabs are skipped, so minabs 2 drops -2 to 2.
     */
    public void updateXMLfiles(Vector data,int minabs)
    {

       int nfiles=0;
       int nmurs=0;
       int nlines=0;
       // An error left by refresh does not stop the update.
       errorString=null;

       Set filesToUpdate = new HashSet();

       for (int i=1;i<data.size();i++)
       {
         Vector dat=(Vector)data.elementAt(i);
         String fname=(String)dat.elementAt(0);
         Integer stream=(Integer)dat.elementAt(1);
         String murstr=(String)dat.elementAt(2);
         String moduleid=(String)dat.elementAt(3);
         String threshstr=(String)dat.elementAt(4);
         // ignore serial no
         Integer change=(Integer)dat.elementAt(6);
         if (DEBUG) System.out.println(fname+"-"+stream.toString()+"-"+murstr+"-"+moduleid+"-"+threshstr+"-"+change);
         if (murMap.containsKey(murstr)){
           if (Math.abs(change.intValue())<=minabs) {
               continue;
           }
           MURInfo mi=(MURInfo)murMap.get(murstr);
           mi.addThr(moduleid,stream,threshstr,true);
           File murFile=mi.getXMLFile();
           // A set, so each file is rewritten once however many rows point at it.
           filesToUpdate.add(murFile);
         }
         else { System.err.println("No key for MUR "+murstr); }
       }


   // now open the files and make the necessary modifications.
   // go through the files

   Iterator fit=filesToUpdate.iterator();
   while (fit.hasNext() && errorString==null) {
       nfiles++;
         File murFile=(File)fit.next();
         String murPath="";

         try {

         murPath=murFile.getAbsolutePath();
         File originalFile=null;
         // now rename these files. Which makes this whole thing simpler.
         matcher=filePattern.matcher(murPath);
         if (matcher.matches()) {
           String rootName=murPath.substring(matcher.start(1),matcher.end(1));
           String originalName=rootName+"_original"+".xml";
           originalFile=new File(originalName);
           boolean result=murFile.renameTo(originalFile);

           if (!result) {
             errorString="FAILED to rename mur file from "+murPath+" to "+originalName;
           }
           else
           {
             System.out.println("Copied "+murPath+" to "+originalName);
           }
         } else {
           errorString="file not recognised: "+murPath;
         }

         // Once errorString is set, this file is not rewritten and no later file is processed.
         if (errorString==null) {
           if (originalFile==null) { continue; }
           BufferedReader br=new BufferedReader(new FileReader(originalFile));
           BufferedWriter bw=new BufferedWriter(new FileWriter(murFile));
           System.out.println("Opening "+murFile.getAbsolutePath()+" for update(s)...");
           String line;
           String serialno=null;
           MURInfo mi2=null;
           // Every line is written back. Only matched stream lines change.
           while ( (line=br.readLine())!=null ) {
             matcher=murPattern.matcher(line);
             if (matcher.matches())
               {
                 thisMUR=line.substring(matcher.start(1),matcher.end(1));
                 // An unknown MUR sets errorString, which ends the updates: the rest of this file
                 // is copied unchanged and no later file is processed.
                 if (murMap.containsKey(thisMUR)) {
                   mi2=(MURInfo)murMap.get(thisMUR);
                   nmurs++;
                 } else {
                   System.err.println("Found unrecognised MUR "+thisMUR+" in "+murPath);
                   errorString="Found unrecognised MUR "+thisMUR+" in "+murPath;
                   break;
                 }
               }

             if (line.matches(".*</MUR.*")) {
               mi2=null;
             }

              matcher=channelIDPattern.matcher(line);
              if (matcher.matches())
              {
                  if (mi2==null) {
                    System.err.println("Found channel declaration outside of MUR declaration in "+murPath+" : "+line);
                    errorString="Found channel declaration outside of MUR declaration in "+murPath+" : "+line;
                    break;
                  }
                  // get the serial no
                  serialno=mi2.getSerialno(line.substring(matcher.start(1),matcher.end(1)));
                }
                if (line.matches(".*</channel.*")) {
                  serialno=null;
                }

                // if its stream data then set up the new lines
                matcher=streamDataPattern.matcher(line);
                if (matcher.matches()) {
                  if (serialno!=null) {
                    String head=line.substring(matcher.start(1),matcher.end(1));
                    String streamst=line.substring(matcher.start(2),matcher.end(2));
                    String thresholdAttr=line.substring(matcher.start(3),matcher.end(3));
                    String oldThr=line.substring(matcher.start(4),matcher.end(4));
                    String tail=line.substring(matcher.start(5),matcher.end(5));
                    // now modify this!
                    String newThr=mi2.getRxThrData(serialno,Integer.valueOf(streamst).intValue(),true);
                    if (newThr!=null) {
                      // E.g. <stream1 threshold="0x12" x="3"/> with newThr "0x20" becomes <stream1
                      // threshold="0x20" x="3"/>.
                      line=head+streamst+thresholdAttr+newThr+tail;
                      System.out.println(murFile.getName()+" : "+serialno+" stream "+streamst+" "+oldThr+" -> "+newThr);
                      nlines++;
                    }
                  }
                }
                bw.write(line); bw.newLine();
           }
           // After an error the line that stopped the update and all that follow are kept.
           if (errorString!=null) {
             do { bw.write(line); bw.newLine(); } while ( (line=br.readLine())!=null );
           }

         br.close();
         bw.close();

         System.out.println("Closed "+murFile.getAbsolutePath()+" after update(s).");

       } else break;

       } catch(Exception e){
          errorString="Exception "+e.toString();
          break;
       }

       }
       if (nlines>0) {
           JOptionPane.showMessageDialog(null,"Updated "+nlines+" lines within "+
                                         nmurs+" MURs in "+nfiles+" files. See console for details.");
       }
       // The maps are emptied, so refresh must run again before any further lookup or update.
       this.clearParams();
    }
   }
