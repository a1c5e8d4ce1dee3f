import java.awt.Color;

/**
 * One set of geometry: points (type 30), curves (type 32) or faces (type 33).
 */
public class ElementSet {
  public int type;
  public String name;

  public int dimOfVertices;
  public int numVertices;
  public Point[] vertices;

  // faces: vertex indices, and for each face the faces beside its sides (-1: none)
  public int dimOfElements;  // -1: elements of varying size
  public int numElements;
  public Polygon[] elements;
  public Polygon[] neighbours;

  // curves: vertex indices
  public int dimOfPolygons;
  public int numPolygons;
  public Polygon[] polygons;

  public double thickness = 1.0;
  public int pointSize = 3;
  public boolean showVertexLabels, hasPlotTitle;

  // what a viewer would draw
  public boolean showVertices, showEdges = true, showElements = true, showPolygons;

  public Color[] vertexColors, elementColors, polygonColors;
  public Color globalElementColor, globalVertexColor, globalPolygonColor, globalEdgeColor;
  public boolean showVertexColors, smoothElementColors, showElementColors, showPolygonColors;

  public void setType(int t) { type = t; }
  public int getType() { return type; }
  public void setName(String n) { name = n; }
  public void setThickness(double t) { thickness = t; }

  public void setDimOfVertices(int d) { dimOfVertices = d; }
  public int getDimOfVertices() { return dimOfVertices; }

  // makes n points of dimOfVertices coordinates
  public void setNumVertices(int n) {
    numVertices = n;
    vertices = new Point[n];
    for (int i = 0; i < n; i++)
      vertices[i] = new Point(dimOfVertices);
  }

  public void setVertex(int i, Point p) { vertices[i] = p; }
  public Point getVertex(int i) { return vertices[i]; }

  public void setDimOfElements(int d) { dimOfElements = d; }

  // for a fixed element size, makes the elements and their neighbour lists
  public void setNumElements(int n) {
    numElements = n;
    elements = new Polygon[n];
    neighbours = new Polygon[n];
    if (dimOfElements > 0)
      for (int i = 0; i < n; i++) {
        elements[i] = new Polygon(dimOfElements);
        neighbours[i] = noNeighbours(dimOfElements);
      }
  }

  public void setElement(int i, Polygon p) { elements[i] = p; }
  public Polygon getElement(int i) { return elements[i]; }

  // give each element that has none a neighbour list
  public void initElements() {
    for (int i = 0; i < numElements; i++)
      if (neighbours[i] == null)
        neighbours[i] = noNeighbours(elements[i].entries.length);
  }

  private static Polygon noNeighbours(int n) {
    Polygon p = new Polygon(n);
    java.util.Arrays.fill(p.entries, -1);
    return p;
  }

  public void setDimOfPolygons(int d) { dimOfPolygons = d; }

  public void setNumPolygons(int n) {
    numPolygons = n;
    polygons = new Polygon[n];
  }

  public void setPolygon(int i, Polygon p) { polygons[i] = p; }

  public void setVertexColors(Color[] c) { vertexColors = c; }
  public void setElementColors(Color[] c) { elementColors = c; }
  public void setPolygonColors(Color[] c) { polygonColors = c; }
  public void setGlobalPolygonColor(Color c) { globalPolygonColor = c; }
  public void setGlobalEdgeColor(Color c) { globalEdgeColor = c; }

  // colour each element by its mean height, from blue at the lowest vertex to red at the highest
  public void makeElementColors() {
    int last = dimOfVertices - 1;
    double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
    for (int i = 0; i < numVertices; i++) {
      min = Math.min(min, vertices[i].coords[last]);
      max = Math.max(max, vertices[i].coords[last]);
    }
    elementColors = new Color[numElements];
    for (int i = 0; i < numElements; i++) {
      int[] e = elements[i].entries;
      double h = 0.0;
      for (int j = 0; j < e.length; j++)
        h += vertices[e[j]].coords[last] / e.length;
      double f = (max > min) ? (h - min) / (max - min) : 0.0;
      elementColors[i] = ColorMaker.hsvToColor((int)((1.0 - f) * 170), 255, 255);
    }
  }

  public void showVertices(boolean b) { showVertices = b; }
  public void showEdges(boolean b) { showEdges = b; }
  public void showElements(boolean b) { showElements = b; }
  public void showPolygons(boolean b) { showPolygons = b; }
}
