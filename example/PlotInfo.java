/*
 * Reads the PLOT text file named by the first argument through PlotReader, prints one line per
 * element set and then the scene's projection, axes type and axis labels; a null result prints a
 * message and stops.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

/**
 * Reads a PLOT file and prints its sets and scene.
 */
public class PlotInfo {
  public static void main(String[] args) throws Exception {
    PlotReader reader = new PlotReader();
    ElementSet[] sets = reader.readElementSets(new BufferedReader(new FileReader(args[0])));
    if (sets == null) {
      System.out.println("no plot read");
      return;
    }
    for (int i = 0; i < sets.length; i++) {
      ElementSet s = sets[i];
      // Curve sets (type 32) keep their count in numPolygons and the others in numElements, so
      // both the count and its word follow the type.
      int count = (s.getType() == 32) ? s.numPolygons : s.numElements;
      System.out.println(s.name + ": type " + s.getType() + ", " + s.numVertices + " vertices, "
                         + count + ((s.getType() == 32) ? " curves" : " elements"));
    }
    PlotScene scene = reader.scene;
    if (scene == null)
      System.out.println("no scene");
    else
      System.out.println("scene: projection " + scene.projection + ", axes type " + scene.axesType
                         + ", axis labels " + Arrays.toString(scene.axisLabels));
  }
}
