package DisplayGUI;

/**
 * Titles of the quantities a display selection can show. Each title names a scale in
 * ColorScaleManager's defaults.
 */
public interface TestDataInfo
{
  /** DCS readings, picked by the DCS index (or by the run index in category 6). */
  String[] dcsOptions = {
    "Sensor HV(Volts)", "Sensor Current(uA)", "Hybrid T0(degC)", "Hybrid T1(degC)",
    "Chip VCC (Volts)", "Chip ICC (mA)", "Chip VDD (Volts)", "Chip IDD (mA)",
    "TDiff (degC)", "Module Power (W)", "Chip IPIN"
  };

  /**
   * One row of parameter titles per test, in the order of ProdDatabase.SCTDBInfo's tests. Run
   * index 3 shows the DCS option instead, so the "DCS" entry itself is never a title.
   */
  String[][] testParameters = {
    {"Result Status", "Defect Count", "#Bad Chans", "DCS"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Token Comment", "RToken Comment"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Token", "RToken"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Defective pipelines"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Strobe Delay"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "VT50(mV)", "VT50(mV) RMS",
     "Gain (mV/fC)", "Gain RMS", "Offset (mV)", "Offset RMS", "Output Noise (mV)",
     "Input Noise (enc)", "Noise RMS (enc)"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Trim Range", "Target",
     "N(untrimmed)", "Step size (mV)", "Step Size RMS"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "VT50(mV)", "VT50(mV) RMS",
     "Gain (mV/fC)", "Gain RMS", "Offset (mV)", "Offset RMS", "Output Noise (mV)",
     "Input Noise (enc)", "Noise RMS (enc)", "ChipSlope Noise", "ChipSlope Offset",
     "ChipSlope Gain"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Occupancy", "RMS Occupancy",
     "Average Occupancy", "Peak Occupancy", "Peak Ratio", "Peak Bin", "MaxBadness",
     "NoThreshold"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "TimeWalk(ns)", "TCal"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Rx Threshold", "Min Rx Threshold",
     "Max Rx Threshold", "Best Rx Threshold", "Optimum MS Ratio"},
    {"Result Status", "Defect Count", "#Bad Chans", "DCS", "Rx Delay", "Min Tx Current",
     "Max Tx Current", "Best Tx Current"}
  };
}
