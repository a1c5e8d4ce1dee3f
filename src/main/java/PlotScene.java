/*
 * Holds a plot's scene: a projection number, numbered on/off flags, an axes type, and parallel
 * per-view and per-axis arrays. setNumViews and setNumAxes must run before the indexed setters,
 * because they allocate the arrays those setters write into. Calling either again replaces all of
 * its arrays with fresh ones holding default values.
 */
import java.util.BitSet;

/**
 * The scene of a plot: its views, its axes and the flags that turn parts on.
 */
public class PlotScene {
  public int projection;
  /**
   * Flags are set by index; a flag never set reads false, and the set grows to fit any flag number
   * that is not negative.
   */
  public BitSet enabled = new BitSet();
  public int axesType = -1;  // -1: no axes
  /**
   * Kept apart from axisLabels: setAxesLabels stores the array as given, while axisLabels is sized
   * by setNumAxes and filled one entry at a time.
   */
  public String[] axesLabels;

  // per view, made by setNumViews
  public int[] projectionMode;
  public Point[] interest, viewDirection;
  public boolean[] perspective;
  public double[] zoom, tilt, roll, pan;

  // per axis, made by setNumAxes
  public String[] axisLabels;
  public int[] tickMode;
  public boolean[] showAxis, showAxisLabel, showTicks, showGrid, showSubGrid, showTickLabels, showAxisLine;

  /**
   * All eight view arrays get length n, so a view index of n or more in any per-view setter throws
   * ArrayIndexOutOfBoundsException.
   */
  public void setNumViews(int n) {
    projectionMode = new int[n];
    interest = new Point[n];
    viewDirection = new Point[n];
    perspective = new boolean[n];
    zoom = new double[n];
    tilt = new double[n];
    roll = new double[n];
    pan = new double[n];
  }

  public void setProjectionMode(int view, int mode) { projectionMode[view] = mode; }
  public void setInterest(int view, Point p) { interest[view] = p; }
  public void setViewDirection(int view, Point p) { viewDirection[view] = p; }
  public void setPerspective(int view, boolean b) { perspective[view] = b; }
  public void setZoom(int view, double v) { zoom[view] = v; }
  public void setTilt(int view, double v) { tilt[view] = v; }
  public void setRoll(int view, double v) { roll[view] = v; }
  public void setPan(int view, double v) { pan[view] = v; }

  // turn a numbered flag on or off
  public void setEnabled(int flag, boolean b) { enabled.set(flag, b); }
  public void setAxesType(int type) { axesType = type; }
  public void setAxesLabels(String[] labels) { axesLabels = labels; }

  /**
   * Same rule for axes: the seven per-axis arrays share length n, with null labels, mode 0 and
   * false flags until set.
   */
  public void setNumAxes(int n) {
    axisLabels = new String[n];
    tickMode = new int[n];
    showAxis = new boolean[n];
    showAxisLabel = new boolean[n];
    showTicks = new boolean[n];
    showGrid = new boolean[n];
    showSubGrid = new boolean[n];
    showTickLabels = new boolean[n];
    showAxisLine = new boolean[n];
  }

  public void setAxisLabel(int i, String label) { axisLabels[i] = label; }
  public void setTickMode(int i, int mode) { tickMode[i] = mode; }
  public void setShowAxis(int i, boolean b) { showAxis[i] = b; }
  public void setShowAxisLabel(int i, boolean b) { showAxisLabel[i] = b; }
  public void setShowTicks(int i, boolean b) { showTicks[i] = b; }
  public void setShowGrid(int i, boolean b) { showGrid[i] = b; }
  public void setShowSubGrid(int i, boolean b) { showSubGrid[i] = b; }
  public void setShowTickLabels(int i, boolean b) { showTickLabels[i] = b; }
  public void setShowAxisLine(int i, boolean b) { showAxisLine[i] = b; }
}
