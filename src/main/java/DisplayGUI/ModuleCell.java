package DisplayGUI;

import java.awt.Color;
import java.awt.Polygon;

/**
 * Screen polygon for one module, carrying its MUR, position, group and the last read value with
 * its colour.
 */
public class ModuleCell extends Polygon
{
  private int MUR;               // the MUR which this cell corresponds to
  private int modulePosition;    // position of the module
  private int sctComponent;    // SCT component of the module
  private int row;             //position on board
  private String serialNo;       // module serial no.
  private int     moduleGroup;  // group id, negative if not selected
  private Double data;          // data from a read command
  private Color color;          //color of module cell, white if unset

  public ModuleCell(String modSN, int sctComponent, int row, int modPos,int mur,int group, int[] xpoints, int[] ypoints, int num)
  {
	super(xpoints,ypoints,num);

    serialNo=modSN;
    modulePosition=modPos;
    MUR=mur;
    this.sctComponent=sctComponent;
    this.row=row;
    moduleGroup=group;
    data=null;
    color=Color.white;
  }

  public void setData(Double d, Color c){
    data=d;
    color=c;

  }
  public Double getData(){
    return data;
  }

  public Color getColor(){
    return color;
  }

  public String getSerialNo(){
    return serialNo;
  }

  public int getMUR(){
    return MUR;
  }

  public int getModulePosition(){
    return modulePosition;
  }

  //      Convert modulePosition to "xN": O=outer, M=middle, I=inner, N numbered from 1
  public String getEndCapPosition(){
     // Positions 0-12 give O1-O13, 13-22 give M1-M10, and 23 upward give I1 onward, e.g. 25 gives
     // I3.
     if (modulePosition<13)
       return "O"+Integer.toString(modulePosition+1);
    else if (modulePosition<23 && modulePosition>=13)
       return "M"+Integer.toString(modulePosition-12);
     else
       return "I"+Integer.toString(modulePosition-22);
  }

  public void setModuleGroup(int g){
    moduleGroup=g;
  }

  public int getModuleGroup() {
    return moduleGroup;
  }

  /**
   * Only a negative group means unselected, so group 0 counts as selected.
   */
  public boolean isSelected() {
    return (moduleGroup >=0);
  }
  
   public int getSctComponent(){return sctComponent;}
   public int getRow(){return row;}
  
  /**
   * Rows outside 0-3 fall back to TL, the same as row 3.
   */
  public String getQuadrant(){
    switch (row){
    case 0: return "TR";
    case 1: return "BR";
    case 2: return "BL";
    case 3: return "TL";
    default: return "TL";
    }
  }
  
  public int getPosition(){
    return modulePosition;
  }
    
}
