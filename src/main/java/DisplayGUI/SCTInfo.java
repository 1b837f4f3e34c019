package DisplayGUI;

/**
 * The assemblies of the detector: index 0 to 3 are barrels 3 to 6. Serial numbers are digits
 * only, as they go unquoted into SQL.
 */
public interface SCTInfo
{
  String[] SCTSerialNumbers = {"20220380000003", "20220380000004", "20220380000005", "20220380000006"};

  String[] SCTViewNames = {"Barrel 3", "Barrel 4", "Barrel 5", "Barrel 6"};
}
