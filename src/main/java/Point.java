/**
 * A point with any number of coordinates.
 */
public class Point {
  public double[] coords;

  public Point(int dim) {
    coords = new double[dim];
  }

  public Point(double x, double y, double z) {
    coords = new double[] { x, y, z };
  }

  public void set(double x, double y, double z) {
    coords[0] = x;
    coords[1] = y;
    coords[2] = z;
  }
}
