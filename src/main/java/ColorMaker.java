import java.awt.Color;

/**
 * Builds colours from components given as fractions 0 to 1, and from HSV values 0 to 255.
 */
public class ColorMaker {
  public double[] components;

  // number of components
  public void setSize(int n) {
    components = new double[n];
  }

  public void setComponent(int i, double v) {
    components[i] = v;
  }

  public void setComponents(double r, double g, double b) {
    components = new double[] { r, g, b };
  }

  // the components as RGB
  public Color getColor() {
    return new Color((float)components[0], (float)components[1], (float)components[2]);
  }

  // h, s and v each from 0 to 255; hue 0 is red
  public static Color hsvToColor(int h, int s, int v) {
    return Color.getHSBColor(h / 255f, s / 255f, v / 255f);
  }
}
