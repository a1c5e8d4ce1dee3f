/*
 * Runs PlotReader on PLOT and PLOT3D text fed through a StringReader. The tests check the element
 * sets returned and the scene, frame counts and flags left on the reader, plus NumberReader and
 * two static parse helpers. read makes a fresh reader each time, while readAgain reuses the last
 * one, so tests can show which reader state is reset between reads. The tests under "jobs" cover
 * whole plot kinds; those under "rules" pin single computations.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import org.junit.Test;

public class PlotReaderTest {
  /**
   * Set by read and reused by readAgain; tests inspect its scene and frame fields after a read.
   */
  private PlotReader reader;

  private ElementSet[] read(String text) {
    reader = new PlotReader();
    return readAgain(text);
  }

  // reads with the reader of the last read
  private ElementSet[] readAgain(String text) {
    return reader.readElementSets(new BufferedReader(new StringReader(text)));
  }

  // a tokenizer with the parts of parseDocument's syntax that these tests use
  private static StreamTokenizer tokenizer(String text) {
    StreamTokenizer tokr = new StreamTokenizer(new StringReader(text));
    // Brackets, parentheses and commas become single-character tokens, and double quotes delimit
    // strings, as the plot texts here need.
    tokr.ordinaryChar('[');
    tokr.ordinaryChar(']');
    tokr.ordinaryChar('(');
    tokr.ordinaryChar(')');
    tokr.ordinaryChar(',');
    tokr.quoteChar('\"');
    return tokr;
  }

  private static void assertPoint(Point p, double... coords) {
    // Checks with tolerance 1e-12; the lengths must match too, so a 2D vertex fails against three
    // expected coordinates.
    assertArrayEquals(coords, p.coords, 1e-12);
  }

  // jobs

  @Test
  public void plot2D() {
    // One set per PLOT item, in order: CURVES gives type 32, POINTS and TEXT type 30, POLYGONS
    // type 33. Untitled sets are named by kind and position, while TEXT names its set after its
    // string and stores a LabelPoint.
    ElementSet[] sets = read("PLOT(CURVES([[0,0],[1,1]]), POINTS([2,3]),"
                             + " POLYGONS([[0,0],[1,0],[1,1]]), TEXT([1,2],\"top\"),"
                             + " POLYGONS(hfarray(1 .. 3, 1 .. 2, [[0,0],[1,0],[1,1]])))");
    assertEquals(5, sets.length);
    assertEquals(32, sets[0].getType());
    assertEquals("PolygonSet[0]", sets[0].name);
    assertArrayEquals(new int[] { 0, 1 }, sets[0].polygons[0].entries);
    assertPoint(sets[0].getVertex(1), 1, 1);
    assertEquals(30, sets[1].getType());
    assertEquals("PointSet[1]", sets[1].name);
    assertPoint(sets[1].getVertex(0), 2, 3);
    assertEquals(33, sets[2].getType());
    assertEquals("ElementSet[2]", sets[2].name);
    assertArrayEquals(new int[] { 0, 1, 2 }, sets[2].getElement(0).entries);
    assertEquals(30, sets[3].getType());
    assertEquals("top", sets[3].name);
    assertEquals("top", ((LabelPoint)sets[3].getVertex(0)).label);
    assertPoint(sets[3].getVertex(0), 1, 2);
    assertEquals(33, sets[4].getType());
    assertPoint(sets[4].getVertex(2), 1, 1);
    // A plain 2D plot is expected to leave projection 1, axes type 3 and flag 5 on, where plot3D
    // expects 0, -1 and flag 5 off.
    assertEquals(1, reader.scene.projection);
    assertEquals(3, reader.scene.axesType);
    assertTrue(reader.scene.enabled.get(5));
  }

  @Test
  public void plot3D() {
    ElementSet[] sets = read("PLOT3D(GRID(0 .. 1, 0 .. 2, [[0,1,2],[1,2,3]]),"
                             + " MESH([[[0,0,0],[1,0,0]],[[0,1,0],[1,1,5]]]))");
    ElementSet grid = sets[0];
    assertEquals(33, grid.getType());
    assertEquals("Grid[0]", grid.name);
    // Heights [[0,1,2],[1,2,3]] over x 0..1 and y 0..2 give 2x3=6 vertices with y running fastest:
    // vertex 1 is (0,1,1) and vertex 5 is (1,2,3).
    assertEquals(6, grid.numVertices);
    assertPoint(grid.getVertex(1), 0, 1, 1);
    assertPoint(grid.getVertex(5), 1, 2, 3);
    // The 2x3 points make (2-1)*(3-1)=2 quads; the two quads are neighbours in slots 1 and 3, and
    // -1 marks the sides with no quad.
    assertEquals(2, grid.numElements);
    assertArrayEquals(new int[] { 0, 3, 4, 1 }, grid.getElement(0).entries);
    assertArrayEquals(new int[] { -1, 1, -1, -1 }, grid.neighbours[0].entries);
    assertArrayEquals(new int[] { -1, -1, -1, 0 }, grid.neighbours[1].entries);
    assertTrue(grid.showElementColors);
    // Quad 0 (vertices 0,3,4,1) has mean height 1 and quad 1 has mean height 2, so their height
    // colours differ.
    assertNotEquals(grid.elementColors[0], grid.elementColors[1]);
    ElementSet mesh = sets[1];
    assertEquals("Mesh[1]", mesh.name);
    assertPoint(mesh.getVertex(3), 1, 1, 5);
    assertArrayEquals(new int[] { 0, 2, 3, 1 }, mesh.getElement(0).entries);
    assertEquals(0, reader.scene.projection);
    assertEquals(-1, reader.scene.axesType);
    assertFalse(reader.scene.enabled.get(5));
  }

  @Test
  public void colours() {
    String tri = "[[0,0],[1,0],[1,1]]";
    // Nine RGB numbers colour the triangle's three vertices, and two HUE values colour a set's two
    // polygons. A COLOUR given after CURVES at plot level sets that curve set's global polygon
    // colour.
    ElementSet[] sets = read("PLOT(POLYGONS(" + tri + ", COLOUR(RGB,1,0,0,0,0,1,0,1,0)),"
                             + " POLYGONS(" + tri + "," + tri + ", COLOUR(HUE,0,.5)),"
                             + " CURVES([[0,0],[1,1]]), COLOUR(RGB,0,0,1))");
    assertArrayEquals(new Color[] { Color.red, Color.blue, Color.green }, sets[0].vertexColors);
    assertTrue(sets[0].showVertexColors);
    // (0,255,252) is what ColorMaker.hsvToColor(127,255,255) gives, that is .5 of 255 truncated,
    // not pure cyan.
    assertArrayEquals(new Color[] { Color.red, new Color(0, 255, 252) }, sets[1].elementColors);
    assertNull(sets[1].vertexColors);
    assertEquals(Color.blue, sets[2].globalPolygonColor);
  }

  @Test
  public void styles() {
    String tri = "[[0,0,0],[1,0,0],[1,1,0]]";
    ElementSet[] sets = read("PLOT3D(POLYGONS(" + tri + ", STYLE(HIDDEN), COLOUR(RGB,1,0,0)),"
                             + " POLYGONS(" + tri + ", STYLE(WIREFRAME)), POLYGONS(" + tri + ", STYLE(POINT)),"
                             + " POLYGONS(" + tri + ", STYLE(PATCH)), POLYGONS(" + tri + "), STYLE(PATCHNOGRID))");
    // HIDDEN paints faces white and the set's RGB colour goes to its edges.
    assertEquals(Color.white, sets[0].globalElementColor);
    assertEquals(Color.red, sets[0].globalEdgeColor);
    assertFalse(sets[1].showElements);
    assertTrue(sets[1].showEdges);
    assertFalse(sets[2].showElements || sets[2].showEdges);
    assertTrue(sets[2].showVertices);
    assertTrue(sets[3].showEdges && sets[3].showElements);
    // The plot-level STYLE(PATCHNOGRID) applies to set 4, which has no STYLE of its own: edges
    // off, faces on.
    assertFalse(sets[4].showEdges);
    assertTrue(sets[4].showElements);
  }

  @Test
  public void titlesAndThickness() {
    // A plot-level TITLE names only the sets without their own TITLE but marks every set
    // hasPlotTitle; with no plot TITLE the flag stays false.
    ElementSet[] sets = read("PLOT(CURVES([[0,0],[1,1]], THICKNESS(5), TITLE(\"own\")),"
                             + " CURVES([[0,0],[1,1]], THICKNESS(2)), TITLE(\"plot\"))");
    assertEquals("own", sets[0].name);
    assertEquals("plot", sets[1].name);
    assertTrue(sets[0].hasPlotTitle && sets[1].hasPlotTitle);
    assertEquals(3.0, sets[0].thickness, 0);
    assertEquals(2.0, sets[1].thickness, 0);
    assertFalse(read("PLOT(CURVES([[0,0],[1,1]], TITLE(\"own\")))")[0].hasPlotTitle);
  }

  @Test
  public void axes() {
    String pts = "POINTS([0,0,0])";
    // BOX in 3D gives axes type 2 with flag 12 on; the labels fill one entry per axis, and with
    // two labels the third stays null.
    read("PLOT3D(" + pts + ", AXESSTYLE(BOX), AXESLABELS(\"x\",\"y\",\"z\"))");
    assertEquals(2, reader.scene.axesType);
    assertTrue(reader.scene.enabled.get(12));
    assertArrayEquals(new String[] { "x", "y", "z" }, reader.scene.axisLabels);
    assertTrue(reader.scene.showAxisLabel[2]);
    read("PLOT3D(" + pts + ", AXESSTYLE(BOX), AXESLABELS(\"x\",\"y\"))");
    assertArrayEquals(new String[] { "x", "y", null }, reader.scene.axisLabels);
    // Reusing the reader with no axes options shows that the axes type and labels are reset, not
    // kept from the previous read.
    readAgain("PLOT3D(" + pts + ")");
    assertEquals(-1, reader.scene.axesType);
    assertNull(reader.scene.axisLabels);
    // FRAME in 2D gives type 6, with flag 12 off and the axis label hidden.
    read("PLOT(POINTS([0,0]), AXESSTYLE(FRAME))");
    assertEquals(6, reader.scene.axesType);
    assertFalse(reader.scene.enabled.get(12));
    assertFalse(reader.scene.showAxisLabel[0]);
    read("PLOT3D(" + pts + ", AXESSTYLE(NORMAL))");
    assertEquals(0, reader.scene.axesType);
    // NONE gives -1, like no axes option at all, and also turns off flag 5, which a plain 2D plot
    // has on.
    read("PLOT(POINTS([0,0]), AXESSTYLE(NONE))");
    assertEquals(-1, reader.scene.axesType);
    assertFalse(reader.scene.enabled.get(5));
    assertNull(reader.scene.axisLabels);
  }

  @Test
  public void animation() {
    // Two frames holding two items and one item. Reading a plain plot in between and then the
    // animation again must still give 2 frames of sizes 2 and 1, so frame state does not pile up
    // across reads.
    String anim = "PLOT(ANIMATE([CURVES([[0,0],[1,1]]), POINTS([0,0])], [POINTS([1,1])]))";
    read(anim);
    readAgain("PLOT(POINTS([0,0]))");
    readAgain(anim);
    assertEquals(2, reader.frameCount);
    assertEquals(2, reader.frameSizes.elementAt(0));
    assertEquals(1, reader.frameSizes.elementAt(1));
  }

  @Test
  public void badInput() {
    // An unclosed plot, a non-number coordinate and text with no plot all return null instead of
    // throwing.
    assertNull(read("PLOT(POINTS([1,2]"));
    assertNull(read("PLOT(POINTS([1,x]))"));
    assertNull(read("no plot here"));
    read("PLOT(POINTS([0,0]))");
    // Two plots in one text both yield sets, yet the scene is null afterwards even though the
    // previous read left one.
    ElementSet[] sets = readAgain("PLOT(POINTS([0,0])) PLOT3D(POINTS([0,0,0]))");
    assertEquals(2, sets.length);
    assertNull(reader.scene);
  }

  @Test
  public void staticHelpers() throws IOException {
    // A range "a .. b" comes back as the pair {a, b}, for ends of one or two digits.
    assertArrayEquals(new double[] { 1, 3 }, PlotReader.parseNumberPair(tokenizer("1 .. 3")), 0);
    assertArrayEquals(new double[] { 1, 12 }, PlotReader.parseNumberPair(tokenizer("1 .. 12")), 0);
    // VIEW takes one entry per axis, and DEFAULT gives null for that axis.
    double[][] ranges = PlotReader.parseViewRanges(tokenizer("VIEW(0 .. 2, DEFAULT, -1 .. 1)"));
    assertArrayEquals(new double[] { 0, 2 }, ranges[0], 0);
    assertNull(ranges[1]);
    assertArrayEquals(new double[] { -1, 1 }, ranges[2], 0);
  }

  // rules

  @Test
  public void numberWithExponent() throws IOException {
    // ".15e-2" arrives as .15 and the word e-2, combined into 0.0015. After -.5 no exponent
    // follows, so the word end is pushed back and is the next token.
    StreamTokenizer tokr = tokenizer(".15e-2 1.5E3 -.5 end");
    assertEquals(0.0015, NumberReader.readNumber(tokr), 1e-15);
    assertEquals(1500, NumberReader.readNumber(tokr), 0);
    assertEquals(-0.5, NumberReader.readNumber(tokr), 0);
    assertEquals(StreamTokenizer.TT_WORD, tokr.nextToken());
    assertEquals("end", tokr.sval);
    // A word where a number is expected throws IOException.
    try {
      NumberReader.readNumber(tokenizer("x"));
      fail();
    }
    catch (IOException e) {}
  }

  @Test
  public void elementColoursFollowHeight() {
    // All heights 4 make max equal min, so each element gets fraction 0 and the same colour.
    ElementSet flat = read("PLOT3D(GRID(0 .. 2, 0 .. 1, [[4,4],[4,4],[4,4]]))")[0];
    assertEquals(flat.elementColors[0], flat.elementColors[1]);
    // The three quads have mean heights 0.5, 1.5 and 2.5 on a range 0 to 3, so their fractions are
    // 1/6, 1/2 and 5/6, giving hues 141, 85 and 28.
    ElementSet[] sets = read("PLOT3D(GRID(0 .. 3, 0 .. 1, [[0,0],[1,1],[2,2],[3,3]]))");
    Color[] c = sets[0].elementColors;
    // hue runs from blue at the lowest element to red at the highest
    assertTrue(c[0].getBlue() > c[1].getBlue() && c[1].getRed() < c[2].getRed());
  }

  @Test
  public void initElementsForPolygons() {
    // A triangle and a quad get neighbour lists of length 3 and 4 filled with -1, and the quad's
    // vertex indices start at 3, after the triangle's three.
    ElementSet set = read("PLOT(POLYGONS([[0,0],[1,0],[1,1]], [[0,0],[1,1],[0,1],[-1,1]]))")[0];
    assertArrayEquals(new int[] { -1, -1, -1 }, set.neighbours[0].entries);
    assertArrayEquals(new int[] { -1, -1, -1, -1 }, set.neighbours[1].entries);
    assertArrayEquals(new int[] { 3, 4, 5, 6 }, set.getElement(1).entries);
  }
}
