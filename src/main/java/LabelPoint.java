/**
 * A point that carries a text label.
 */
public class LabelPoint extends Point {
  public String label;

  // takes over the coordinates of p
  public LabelPoint(Point p) {
    super(0);
    coords = p.coords;
  }
}
