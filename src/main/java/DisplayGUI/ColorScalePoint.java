package DisplayGUI;

import java.awt.Color;

/**
 * One point of a ColorScale: a value, the colour painted there and its label.
 */
public class ColorScalePoint
{
  private double value;
  private Color  color;
  private String label;

  public ColorScalePoint(double value, Color color, String label)
  {
    this.value=value;
    this.color=color;
    this.label=label;
  }

  public double getValue()
  {
    return value;
  }

  public Color getColor()
  {
    return color;
  }

  public String getLabel()
  {
    return label;
  }
}
