package Preferences;

import java.io.File;

/**
 * Gives the preferences file: the one named by system property SCTGUI_PREFS, else .sctguiprefs
 * in the user's home folder.
 */
public class PreferencesInterface
{
  private static PreferencesInterface instance = new PreferencesInterface();

  public static PreferencesInterface getInstance()
  {
    return instance;
  }

  public File getPrefsFile()
  {
    String name=System.getProperty("SCTGUI_PREFS");
    if(  name!=null ) return new File(name);
    return new File(System.getProperty("user.home"),".sctguiprefs");
  }
}
