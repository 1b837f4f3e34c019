import DisplayGUI.ColorScale;
import DisplayGUI.ColorScaleManager;
import DisplayGUI.ColorScalePoint;
import DisplayGUI.ModuleCell;
import DisplayGUI.RxThresholdData;

/**
 * Example of the DisplayGUI library: rx thresholds of a ROD configuration, the colour scale of a
 * display selection and one module cell. Run it as the README says.
 */
public class DisplayGUIExample
{
  public static void main(String[] args)
  {
    RxThresholdData rx=RxThresholdData.getInstance();
    rx.refresh();
    if(  rx.getErrorString()!=null ) System.out.println(rx.getErrorString());
    String[] serialNos={"20220040200011","20220040200012"};
    for(int i=0;i<serialNos.length;i++){
      String sn=serialNos[i];
      System.out.println(sn+": MUR "+rx.getMurID(sn)+", module "+rx.getModuleID(sn)+
                         ", stream0 "+rx.getStreamFileData(sn,0)+", stream1 "+rx.getStreamFileData(sn,1));
    }

    // category 4, test 5 (3PointGain), parameter 6, no DCS option, mode 0
    ColorScale scale=ColorScaleManager.getInstance().getColorScale(4,5,6,-1,0);
    System.out.println("Scale '"+scale.getTitle()+"':");
    for(int i=0;i<scale.getNoPoints();i++){
      ColorScalePoint point=(ColorScalePoint)scale.getScalePoints().get(i);
      System.out.println("  "+point.getValue()+" "+point.getLabel()+" "+point.getColor());
    }

    ModuleCell cell=new ModuleCell("20220040200011",0,1,25,7,0,
                                   new int[]{0,10,10,0},new int[]{0,0,10,10},4);
    System.out.println(cell.getSerialNo()+": end-cap position "+cell.getEndCapPosition()+
                       ", quadrant "+cell.getQuadrant());
  }
}
