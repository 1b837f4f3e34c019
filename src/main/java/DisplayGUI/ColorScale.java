/*
 * Keeps a scale's points sorted by value as they are added, so readers of getScalePoints see them
 * in ascending order. The constructors set the title and the log and gradient flags; afterwards
 * only the title and the log flag have setters. equals compares those fields and then each point
 * at the same index, so two scales match only when they hold equal points in the same order.
 */
package DisplayGUI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A titled list of colour points, kept in order of value. A scale made from its two end points
 * paints a gradient between its points; one built point by point does not.
 */
public class ColorScale
{
  private String  title=null;
  private boolean logScale=false;
  private boolean gradientPaint=false;
  /**
   * Raw list of ColorScalePoint, kept ascending by add. getScalePoints hands out this same list,
   * so changes made through it act on the scale directly.
   */
  private List    scalePoints=new ArrayList();

  public ColorScale(double value, Color color, String label)
  {
    add(value,color,label);
  }

  public ColorScale(double value1, Color color1, String label1,
                    double value2, Color color2, String label2)
  {
    gradientPaint=true;
    add(value1,color1,label1);
    add(value2,color2,label2);
  }

  public ColorScale(String title, boolean logScale, boolean gradientPaint)
  {
    this.title=title;
    this.logScale=logScale;
    this.gradientPaint=gradientPaint;
  }

  public ColorScale(ColorScale scale)
  {
    title=scale.title;
    logScale=scale.logScale;
    gradientPaint=scale.gradientPaint;
    // The copy gets its own list holding the same point objects, so adding to the copy leaves the
    // source's list as it was.
    scalePoints.addAll(scale.scalePoints);
  }

  public void add(double value, Color color, String label)
  {
    // Steps past every point whose value is less than or equal to the new one, so a duplicate
    // value goes after those already there. Adding 1 to values 0, 1, 2 stops at index 2 and gives
    // 0, 1, 1, 2.
    int i=0;
    while(  i<scalePoints.size() && ((ColorScalePoint)scalePoints.get(i)).getValue()<=value ) i++;
    scalePoints.add(i,new ColorScalePoint(value,color,label));
  }

  /**
   * Returns the title, which is the key of the scale in ColorScaleManager's maps.
   */
  public String setTitle(String title)
  {
    this.title=title;
    return title;
  }

  public String getTitle()
  {
    return title;
  }

  public int getNoPoints()
  {
    return scalePoints.size();
  }

  public boolean isLogScale()
  {
    return logScale;
  }

  public void setLogScale(boolean logScale)
  {
    this.logScale=logScale;
  }

  public boolean isGradientPaint()
  {
    return gradientPaint;
  }

  public List getScalePoints()
  {
    return scalePoints;
  }

  public boolean equals(Object o)
  {
    if(  !(o instanceof ColorScale) ) return false;
    ColorScale s=(ColorScale)o;
    // Objects.equals lets two null titles match.
    if(  !Objects.equals(title,s.title) || logScale!=s.logScale ||
         gradientPaint!=s.gradientPaint || scalePoints.size()!=s.scalePoints.size() ) return false;
    for(int i=0;i<scalePoints.size();i++){
      ColorScalePoint p=(ColorScalePoint)scalePoints.get(i);
      ColorScalePoint q=(ColorScalePoint)s.scalePoints.get(i);
      if(  p.getValue()!=q.getValue() || !p.getColor().equals(q.getColor()) ||
           !p.getLabel().equals(q.getLabel()) ) return false;
    }
    return true;
  }
}
