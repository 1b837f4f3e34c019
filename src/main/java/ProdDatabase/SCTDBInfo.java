package ProdDatabase;

/**
 * Names of the module tests in the production database, index by index, and of the chips whose
 * results each test's table holds. Tests 0, 1, 10 and 11 get no reference files, so no chip
 * columns of theirs are read.
 */
public interface SCTDBInfo {
    String[] sctdaqNormalTestNames = {
	"HardReset","Redundancy","FullBypass","PipeLine","StrobeDelay","3PointGain",
	"TrimRange","NPointGain","NoiseOccupancy","TimeWalk","RxThreshold","Timing"
    };

    // tests.test_name of each test
    String[] sctdaqDBTestNames = {
	"HardReset","Redundancy","FullBypass","PipeLine","StrobeDelay","3PtGain",
	"TrimRange","NPtGain","NoiseOcc","TimeWalk","RxThreshold","Timing"
    };

    // the results table of each test; both gain tests share one
    String[] sctdaqDBTableNames = {
	"SCT_TSTHARDRESET","SCT_TSTREDUNDANCY","SCT_TSTFULLBYPASS","SCT_TSTPIPELINE","SCT_TSTSTROBEDELAY","SCT_TSTGAIN",
	"SCT_TSTTRIM","SCT_TSTGAIN","SCT_TSTNOISEOCC","SCT_TSTTIMEWALK","SCT_TSTRXTHRESHOLD","SCT_TSTTIMING"
    };

    // column prefix of each of the 12 chips of a module; the first two characters label the chip
    String[] chipDBnames = {
	"M0_","S1_","S2_","S3_","S4_","E5_","M8_","S9_","SA_","SB_","SC_","ED_"
    };

    // per test, the column suffixes of each chip
    String[][] DBChipParameterNames = {
	{},{},{"TOKEN","RTOKEN"},{"DEFPIPES"},{"DELAY"},
	{"RC_MN_VT50","RC_RMS_VT50","RC_MN_GAIN","RC_RMS_GAIN","RC_MN_OFFSET","RC_RMS_OFFSET",
	 "RC_MN_OUTNSE","RC_MN_ENC","RC_RMS_ENC"},
	{"TR_RANGE"},
	{"RC_MN_VT50","RC_RMS_VT50","RC_MN_GAIN","RC_RMS_GAIN","RC_MN_OFFSET","RC_RMS_OFFSET",
	 "RC_MN_OUTNSE","RC_MN_ENC","RC_RMS_ENC"},
	{"NO_NSE","NO_MN_OCC"},{"TW_TIMEWALK"},{},{}
    };
}
