package DisplayGUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A module's place on its assembly, read from the text of assm_items.posn, which is
 * "<row>/<position>", e.g. "12/3". Both are -1 when the text has another form.
 */
public class SCTDBAssemblyInfo
{
  private int row=-1;
  private int pos=-1;

  public SCTDBAssemblyInfo(String posn)
  {
    Matcher m=Pattern.compile("\\s*(\\d+)/(\\d+)\\s*").matcher(String.valueOf(posn));
    if(  m.matches() ){
      row=Integer.parseInt(m.group(1));
      pos=Integer.parseInt(m.group(2));
    }
  }

  public int getRow()
  {
    return row;
  }

  public int getPos()
  {
    return pos;
  }
}
