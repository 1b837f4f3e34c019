package DisplayGUI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-MUR record of up to six modules, stored at slot id minus one, with read and new thresholds
 * for streams 0 and 1.
 */
public class MURInfo {
  
  String[] serialnos=new String[6];
  File murFile;
  String murID;
  String[][] rxThrMap= new String[2][]; // map of thresholds, ordered by module position. [][0] is p0
  String[][] newRxThrMap= new String[2][]; // map of new thresholds, ordered by module position. [][0] is p0
  Map snMap=new HashMap(); // map of serial nums -> module ids
  boolean update;
  
  public MURInfo(String id,File xmlFile) {
    murID=id;
    murFile=xmlFile;
    update=false;
    for(int stream=0; stream<2; stream++){
      rxThrMap[stream]=new String[6];
      newRxThrMap[stream]=new String[6];
    }
  }
  
  public void addModule(String id,String serialno){
    // ids numbers in these xml files seem to start from 1
    try {
      Integer iid=Integer.valueOf(id);
      // Ids are 1-based, so "1" maps to slot 0 and "6" to slot 5. "7" or a non-number lands in the
      // catch and is only logged.
      int irealid=iid-1;

      serialnos[irealid]=serialno;
      snMap.put(serialno, id);
    } catch(Exception e) {
      System.err.println("**Exception non-integer id for serialno "+serialno+" in MUR "+murID);
      System.err.println("id="+id+" sn="+serialno);
    }
  }

  public File getXMLFile(){
    return murFile;
  }
  
  public boolean containsModule(String id){
    try { 
      Integer iid=Integer.valueOf(id);
      int irealid=iid-1;
      return (serialnos[irealid]!=null);
    }
    catch (Exception e){ return false; }
  }

/**
    adds a string describing the rx thresholds
    @param id is the module id
    @param stream is the stream number
    @param thrSettings is the string describing the threhold/phase settings
    @param fileValue true if being considered as new file data. Else its old file data
*/
  public void addThr(String id,int stream,String thrSettings,boolean fileValue){
    int irealid=-1;
    try {
      Integer iid=Integer.valueOf(id);
      irealid=iid-1;
    } catch (Exception e){}
    // -1 flags an unparsable id. Id "0" also yields -1, so it is rejected here too.
    if (irealid==-1) { System.err.println("Invalid id in MUR "+murID); return; }
    if (fileValue) {
      // Marks the MUR as updated. The stream must be 0 or 1.
      newRxThrMap[stream][irealid]=thrSettings;
      update=true;
    } else {
      rxThrMap[stream][irealid]=thrSettings;
    }
  }


  /**
   * fileFlag true returns the new threshold, false the one read from the file.
   */
  public String getRxThrData(String serialno,int stream,boolean fileFlag){
    if (!snMap.containsKey(serialno)) {
      System.err.println(serialno+" not in snMap for MUR "+murID);
      return null;
    }
    String stmp= (String)snMap.get(serialno);
    Integer iint=Integer.valueOf(stmp);
    int irealid=iint.intValue()-1;      
    if (fileFlag) {
      return newRxThrMap[stream][irealid];
    } else {
      return rxThrMap[stream][irealid];
    }
  }

  public boolean isUpdated() {
    return update;
  }

  public String getModuleID(String sn) {
    if (!snMap.containsKey(sn)) { return null; }
    return (String)snMap.get(sn);    
  }

  /**
   * Unlike addModule, a non-numeric or out-of-range id throws here.
   */
  public String getSerialno(String doid) {
    Integer iid=Integer.valueOf(doid);
    int irealid=iid.intValue()-1;
    return serialnos[irealid];
  }

  
}
