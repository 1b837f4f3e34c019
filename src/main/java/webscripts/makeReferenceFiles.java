package webscripts;

import ProdDatabase.SCTDBInfo;

public class makeReferenceFiles implements SCTDBInfo {		    
    public static void main (String[] args) {
	// With no argument the program exits with status 1.
	if(args.length==0){
	    System.err.println("Requires target directory as first argument.");
	    System.exit(1);
	}
	String outdir=args[0];
	// Any exception ends the whole run with its stack trace and status 1.
	try{
	for(int ind = 0;ind<sctdaqNormalTestNames.length;ind++){
	    // Every index not listed here writes a warm and a cold file for each of the four barrels.
	    switch(ind){
	    case 0: // no reference files for these tests
	    case 1:
	    case 10:
	    case 11:break;
	    default:
		generalScripts.makeDataReferenceFile2(outdir,ind,true); // warm
		generalScripts.makeDataReferenceFile2(outdir,ind,false); // cold
	    }
	}
	System.out.println("Completed.");
	}catch(Exception e){e.printStackTrace();System.exit(1);}
    }
	
}
