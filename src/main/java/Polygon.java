/**
 * A list of indices: the vertices of an element or curve, or the neighbours of an element.
 */
public class Polygon {
  public int[] entries;

  public Polygon(int n) {
    entries = new int[n];
  }

  public void setIndex(int i, int v) {
    entries[i] = v;
  }

  // set the four indices of a quad
  public void setIndices(int a, int b, int c, int d) {
    entries[0] = a;
    entries[1] = b;
    entries[2] = c;
    entries[3] = d;
  }
}
