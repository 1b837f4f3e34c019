/*
 * Builds plain-text reference files of module test results from the production database, plus a
 * helper that lists where each module sits in an assembly. All three methods take their connection
 * from the SCTDBInterface singleton, build SQL by string concatenation and close their Statement
 * once the results are read. The two reference-file methods use the same approach. They join tests
 * with a per-test result table, DCS info and DAQ info, and split the rows into warm and cold sets
 * by temperature. Rows are sorted newest first per serial number, so only the first row for each
 * serial is kept. makeDataReferenceFile2 also looks up defects after the main query and fills a
 * placeholder in each stored line with the defect counts.
 */
package webscripts;

import DisplayGUI.SCTDBAssemblyInfo;
import DisplayGUI.SCTInfo;

import ProdDatabase.SCTDBInfo;
import ProdDatabase.SCTDBInterface;

import guiUtilities.DaveUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class generalScripts {
    //returns vector of strings representing the positions of each module in an assembly
    public static Vector getPositionMap(int index)throws Exception{
	Vector v = new Vector(); StringBuffer sb = new StringBuffer();
	sb.append("SELECT ser_no,posn FROM assm_items WHERE");
	sb.append(" assm_ser_no="+SCTInfo.SCTSerialNumbers[index]);
	sb.append(" ORDER BY ser_no");
	Statement st = SCTDBInterface.getInstance().connection.createStatement();
	ResultSet res = st.executeQuery(sb.toString());
	String sn,pos;
	for(boolean inRes=res.next();inRes;inRes=res.next()){
	    sn = res.getString(1) ;  
	    pos = res.getString(2) ; 
	    SCTDBAssemblyInfo si = new SCTDBAssemblyInfo(pos);
	    v.addElement(sn+"="+SCTInfo.SCTViewNames[index]+", Row "+si.getRow()+", Position "+si.getPos());
	}    
	st.close();
	return v;
    }
    
    // index is the 'SCT list index' rather than the 'dbdaq index'
    public static void makeDataReferenceFile(String path,int index, boolean warm) throws Exception{
	Set snDone = new HashSet();
	StringBuffer req = new StringBuffer();
   	req.append("SELECT tests.ser_no,tests.TEST_no,tests.locn_name,tests.test_date");
	// The columns chosen here must match the read loop below. Index 4 adds one column per chip,
	// and indices 5 and 8 add two per chip, which that loop joins with '*'.
	switch (index) {
	case 4:
	    for(int i=0;i<SCTDBInfo.chipDBnames.length;i++){req.append(","+SCTDBInfo.chipDBnames[i]+"DELAY");}
	    break;
	case 5:
	    for(int i=0;i<SCTDBInfo.chipDBnames.length;i++){req.append(","+SCTDBInfo.chipDBnames[i]+"RC_MN_ENC,"+SCTDBInfo.chipDBnames[i]+"RC_MN_GAIN");}
	    break;
	case 8:
	    for(int i=0;i<SCTDBInfo.chipDBnames.length;i++){req.append(","+SCTDBInfo.chipDBnames[i]+"NO_NSE,"+SCTDBInfo.chipDBnames[i]+"NO_MN_OCC");}
	    break;
	}   
	req.append(" FROM "+SCTDBInfo.sctdaqDBTableNames[index]+",tests,sct_tstdcsinfo,SCT_TSTDAQINFO");
	req.append(" WHERE tests.TEST_name = '"+SCTDBInfo.sctdaqDBTestNames[index]+"'");
	req.append(" AND tests.ser_no IN (SELECT ser_no FROM items WHERE locn_name='Oxford')");
	req.append(" AND tests.TEST_no = "+SCTDBInfo.sctdaqDBTableNames[index]+".TEST_no");
	req.append(" AND SCT_TSTDAQINFO.version NOT LIKE 'SctRodDaq%' AND SCT_TSTDAQINFO.test_no=tests.TEST_no");
	// The split is at t0 of 10, so a test with t0 exactly 10 counts as cold.
	if (warm){ req.append(" AND sct_tstdcsinfo.t0>10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");}
	else {req.append(" AND sct_tstdcsinfo.t0<=10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");} 
	// Because rows are ordered by serial number and then newest first, the first row seen for a
	// serial is its latest test; snDone discards the older ones.
	req.append(" ORDER BY tests.ser_no,tests.TEST_date DESC,tests.TEST_no DESC");

	BufferedWriter out=null;
	
	String outfile = SCTDBInfo.sctdaqDBTestNames[index];
	if(warm){outfile+="_Reference_warm.txt";}
	else{outfile+="_Reference_cold.txt";}
	File fout = new File(path,outfile);
	System.out.println("Downloading reference "+SCTDBInfo.sctdaqNormalTestNames[index]+" data to "+fout.getAbsolutePath());

	Statement st = SCTDBInterface.getInstance().connection.createStatement();
	System.out.println(req.toString());
	ResultSet res = st.executeQuery(req.toString());
	String sn,ts,loc;
	int i1;
	int dbi=0; StringBuffer goodb;
	// dbi is a running 1-based column cursor, reset for each row and advanced on every getString,
	// so the read order must follow the SELECT order.
	for(boolean inRes=res.next();inRes;inRes=res.next()){
	    dbi=1; sn = res.getString(dbi++) ;  
	    if(!snDone.contains(sn)){
		snDone.add(sn);
		goodb = new StringBuffer("SN="+sn);
		// Fields are written with no separator, for example "SN=123TESTNO=45DATA=...".
		goodb.append("TESTNO="+res.getString(dbi++));
		loc = res.getString(dbi++) ;ts = DaveUtils.extractDate(res.getString(dbi++));
		System.out.println("sn="+sn+", location="+loc+" date="+ts);
		goodb.append("DATA=");
		
		// Exactly twelve chips are read here, with ';' between chips. For index 5 a line ends like
		// "DATA=enc*gain;enc*gain;...".
		for(i1=0;i1<12;i1++){
		    if(i1>0){goodb.append(";");}
		    goodb.append(res.getString(dbi++));
		    switch(index){
		    case 4:break;
		    default:
			goodb.append("*");
			goodb.append(res.getString(dbi++));
		    };
		}
		// The writer opens only when a first line is ready, so a query with no rows creates no
		// file.
		if(out==null){out=new BufferedWriter(new FileWriter(fout));}
		out.write(goodb.toString());out.newLine();
	    }
	    
	}
	if(out!=null){out.close();}
	st.close();
    }
    
      // index is the 'SCT list index' rather than the 'dbdaq index'
    public static void makeDataReferenceFile2(String path,int index, boolean warm) throws Exception{
	

	// Splits a run_no like "1234-5" into run 1234 and scan 5; any other form leaves both as "-1".
	Pattern p_run = Pattern.compile("(\\d+)-(\\d+)");
	// Cuts a stored line around the "DEF=XX" placeholder. The groups are: the text before it, the
	// CFACTORS text up to "TESTNO=", the test number, and the rest from "LOC=".
	Pattern pdef = Pattern.compile("(.*)DEF=XX(CFACTORS=.*TESTNO=)(\\d+)(LOC=.*)");
	DecimalFormat dc = new DecimalFormat("#.##");

	// Gives the file-name prefix for each test index; it is empty for indices 0, 1, 10 and 11.
	String extraLabel[] = new String[]{
	    "","","FullBypass","Pipeline","StrobeDelay","3PtGain","TrimRange","NPtGain","NoiseOccupancy","TimeWalk","",""
	};
	
	// Assembly 0 to 3 maps to barrel 3 to 6. For example, index 4, assembly 0 and warm give
	// "StrobeDelay_Barrel3_Reference_warm.txt".
	for(int assembly=0;assembly<4;assembly++){
	    Set snDone = new HashSet();
	    // Lines are held in memory because defect counts are only known after a second query over
	    // all of their test numbers.
	    Vector data = new Vector();  // save lines as read but add defects at end
	    String weatherLabel= warm?"warm":"cold";
	    
	    StringBuffer req = new StringBuffer();
	    req.append("SELECT tests.ser_no,tests.TEST_no,tests.locn_name,tests.test_date,tests.run_no");
	    req.append(",sct_tstdcsinfo.T0,sct_tstdcsinfo.T1,sct_tstdcsinfo.Vdet,sct_tstdcsinfo.Idet,sct_tstdcsinfo.Vcc,sct_tstdcsinfo.Icc,sct_tstdcsinfo.Vdd,sct_tstdcsinfo.Idd");
	    for(int ii=0;ii<SCTDBInfo.chipDBnames.length;ii++){
		for(int ii2=0;ii2<SCTDBInfo.DBChipParameterNames[index].length;ii2++){
		    switch(index){
		    // These limits must match the identical switch in the read loop, or column positions
		    // shift.
		    case 2:if(ii2>=2){continue;}break; // keep only the first 2 parameterNames for FullBypass
		    case 5:if(ii2>=9){continue;}break; // keep only the first 9 stats values for each Encoding1Point
		    case 7:if(ii2>=9){continue;}break; // keep only the first 9 stats values for each gainNPt
		    }
		    
		    req.append(","+SCTDBInfo.chipDBnames[ii]+SCTDBInfo.DBChipParameterNames[index][ii2]);
		}
	    }
	    
	    req.append(" FROM "+SCTDBInfo.sctdaqDBTableNames[index]+",tests,sct_tstdcsinfo,SCT_TSTDAQINFO");
	    req.append(" WHERE tests.TEST_name = '"+SCTDBInfo.sctdaqDBTestNames[index]+"'");
	    // Limits the query to modules whose assm_items row belongs to this assembly.
	    req.append(" AND tests.ser_no IN (SELECT ser_no FROM assm_items WHERE assm_ser_no="+SCTInfo.SCTSerialNumbers[assembly]+")");
	    req.append(" AND tests.TEST_no = "+SCTDBInfo.sctdaqDBTableNames[index]+".TEST_no");
	    req.append(" AND SCT_TSTDAQINFO.version NOT LIKE 'SctRodDaq%' AND SCT_TSTDAQINFO.test_no=tests.TEST_no");
	    if (warm){ req.append(" AND sct_tstdcsinfo.t0>10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");}
	    else {req.append(" AND sct_tstdcsinfo.t0<=10 AND sct_tstdcsinfo.TEST_no=tests.TEST_no");}
	    req.append(" ORDER BY tests.ser_no,tests.TEST_date DESC,tests.TEST_no DESC");
	   
	    BufferedWriter out=null;
	    int barrel=assembly+3;
	    String barrelLabel = "_Barrel"+Integer.toString(barrel);

	    String outfile = barrelLabel;
	    if(warm){outfile+="_Reference_warm.txt";}
	    else{outfile+="_Reference_cold.txt";}
	    File fout = new File(path,extraLabel[index]+outfile);
	    System.out.println("Downloading "+weatherLabel+" reference "+SCTDBInfo.sctdaqNormalTestNames[index]+" data from Barrel "+Integer.toString(barrel)+" to "+fout.getAbsolutePath());
	    
	    Statement st = SCTDBInterface.getInstance().connection.createStatement();
	    ResultSet res = st.executeQuery(req.toString());
	    StringBuffer testno_list = new StringBuffer(); // keep list of test numbers to check defects
	    
	    String rn,scan,sn,ts,loc,val1,val2,testno,runScan;
	    int i1,i2;
	    int dbi=0; double dval1,dval2;
	    StringBuffer sb1,sb2;
	    for(boolean inRes=res.next();inRes;inRes=res.next()){
		dbi=1; sn = res.getString(dbi++) ;  
		if(!snDone.contains(sn)){
		    snDone.add(sn);
		    
		    testno = res.getString(dbi++);
		    loc = res.getString(dbi++) ;
		    ts = DaveUtils.extractDate(res.getString(dbi++));
		    runScan = res.getString(dbi++); rn="-1"; scan="-1";
		    Matcher m_run = p_run.matcher(runScan);
		    if(m_run.matches()){
			rn = runScan.substring(m_run.start(1),m_run.end(1));
			scan = runScan.substring(m_run.start(2),m_run.end(2));
		    }
		    
		    sb1= new StringBuffer("DCS=");
		    // Writes T0, T1 and their absolute difference with at most two decimals; 25.30 and
		    // 24.10 give "25.30*24.10*1.2".
		    val1=res.getString(dbi++);val2=res.getString(dbi++);dval1=Double.valueOf(val1).doubleValue();dval2=Double.valueOf(val2).doubleValue();
		    String diff=dc.format(Math.abs(dval1-dval2)); // difference between T0 and T1
		    sb1.append(val1+"*"+val2+"*"+diff);
		    for(i1=0;i1<6;i1++){ // Vdet, Idet, Vcc, Icc, Vdd, Idd
			sb1.append("*"); // start a new item
			// Idet is multiplied by 1000, so 0.00123 is written as "1.23".
			if(i1==1) { // Idet is scaled by 1000
			    dval1=Double.valueOf(res.getString(dbi++)).doubleValue()*1000.;
			    sb1.append(dc.format(dval1));
			}else {sb1.append(res.getString(dbi++));} // any other DCS item leave alone
		    }
		    sb2 = new StringBuffer("DATA=");
		    for(i1=0;i1<SCTDBInfo.chipDBnames.length;i1++){ // list of chip names
			// Each chip block starts with the first two characters of its DB name and a colon.
			sb2.append(SCTDBInfo.chipDBnames[i1].substring(0,2)+":"); // start of each chip in a module
			for(i2=0;i2<SCTDBInfo.DBChipParameterNames[index].length;i2++){ // list of parameterNames for each chip
			    switch(index){
			    case 2:if(i2>=2){continue;}break; // keep only the first 2 parameterNames for FullBypass
			    case 5:if(i2>=9){continue;}break; // keep only the first 9 stats values for each Encoding1Point
			    case 7:if(i2>=9){continue;}break; // keep only the first 9 stats values for each gainNPt
			    }
			    if(i2>0){sb2.append("*");} // add '*' before all but first item
			    sb2.append(res.getString(dbi++));
			}
			// Pads indices 5 and 7 with three "." entries, so nine real values plus three give
			// twelve per chip.
			switch(index){
			case 5:
			case 7:
			    for(i2=0;i2<3;i2++){sb2.append("*.");} // stats -- write full list of 12
			    break;
			}
			if(index==8){for(i2=0;i2<2;i2++){sb2.append("*.");}} 
			sb2.append(";"); // end of this chip
		    }
		    // Line layout: RUN, SCAN, SN, DATA, DCS, a DEF=XX placeholder, twelve unit CFACTORS,
		    // an empty CONF, TESTNO, LOC and DATE. The placeholder is replaced below.
		    data.addElement("RUN="+rn+"SCAN="+scan+"SN="+sn+sb2+sb1+"DEF=XXCFACTORS=1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00*1.00CONF=TESTNO="+testno+"LOC="+loc+"DATE="+ts);
		    // Builds a comma-separated list of test numbers for the defect query's IN clause.
		    if(testno_list.length()!=0) {testno_list.append(",");}testno_list.append(testno);
		}
		
	    }
	    st.close();	   
	    Map tn2n_def = new HashMap();
	    Map tn2list_chan = new HashMap();
	    
	    // Runs only when lines were collected, so the IN list always has at least one test number.
	    if(data.size()>0){
		System.out.println("Get defects for "+extraLabel[index]+"...");
		StringBuffer defReq = new StringBuffer();
		defReq.append("SELECT defects.defect_name,defects.chan_1st,defects.chan_last,defects.test_no");
		defReq.append(" FROM defects");
		defReq.append(" WHERE defects.TEST_no IN ("+testno_list.toString()+")");
		Statement defSt = SCTDBInterface.getInstance().connection.createStatement();
		ResultSet defRes = defSt.executeQuery(defReq.toString());
		String chan_1st,chan_last,defts;
		int chan_min, chan_max;
		// For each test number, tn2n_def counts defect rows and tn2list_chan collects distinct
		// channels as map keys. Defects over channels 0-3 and 2-5 give a count of 2 and 6
		// channels.
		for(boolean inRes=defRes.next();inRes;inRes=defRes.next()){
		    defRes.getString(1);
		    chan_1st = defRes.getString(2);
		    chan_last =    defRes.getString(3);
		    defts = defRes.getString(4);
		    if (tn2n_def.containsKey(defts)) {
			i1 = ((Integer)tn2n_def.get(defts)).intValue();
			i1++;
			tn2n_def.put(defts,new Integer(i1));
		    }else {
			tn2n_def.put(defts,new Integer(1));
		    }
		    chan_min = Integer.valueOf(chan_1st).intValue();
		    chan_max = Integer.valueOf(chan_last).intValue();
		    Map list_def;
		    if(tn2list_chan.containsKey(defts)){
			list_def = (Map)tn2list_chan.get(defts);
		    }else{
			list_def = new HashMap();
		    }
		    // The channel range is inclusive, and channels that overlap are counted once.
		    for(i1= chan_min;i1<=chan_max;i1++){
			if(!list_def.containsKey(new Integer(i1))){
			    list_def.put(new Integer(i1),"1");
			}
		    }
		    tn2list_chan.put(defts,list_def);
		}
		defSt.close();
	    }
	    
	    // Replaces DEF=XX with "DEF=<defects>*<channels>", for example "DEF=2*6". A test with no
	    // defect rows gets "0*0". A line that fails to match is reported and written unchanged.
	    for(int cur_ind=0;cur_ind<data.size();cur_ind++){
		 String val = (String)data.elementAt(cur_ind);
		Matcher m_run = pdef.matcher(val);
		if(m_run.matches()){
		    String head = val.substring(m_run.start(1),m_run.end(1));
		    String cfactors = val.substring(m_run.start(2),m_run.end(2));
		    testno = val.substring(m_run.start(3),m_run.end(3));
		    String tail = val.substring(m_run.start(4),m_run.end(4));
		    val1="0";val2="0";
		    if(tn2n_def.containsKey(testno)){val1=((Integer)tn2n_def.get(testno)).toString();}
		    if(tn2list_chan.containsKey(testno)){val2=Integer.toString( ((Map)tn2list_chan.get(testno)).keySet().size() );}
		    
		    val=head+"DEF="+val1+"*"+val2+cfactors+testno+tail;
		}else{System.out.println("**ERROR cant match line "+val);}
		
		// The file is opened only when there is a first line, so a barrel with no matching tests
		// gets no file.
		if(out==null){System.out.println("opening "+fout.getAbsolutePath()); out=new BufferedWriter(new FileWriter(fout));}
		out.write(val);out.newLine();
	    }
	    if(out!=null){out.close();}
	}
    }
}
