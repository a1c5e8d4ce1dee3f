/*
 * Turns a text plot description into ElementSet objects and, when every set has the same vertex
 * dimension of 2 or 3, also builds a PlotScene with a matching view and axes. readElementSets
 * resets the reader's fields, creates elementSets and hands the stream to parseDocument, which
 * tokenizes it and passes each PLOT block to parsePrimitives with dimension 2 and each PLOT3D
 * block with dimension 3. parsePrimitives turns each POLYGONS, CURVES, POINTS, TEXT, GRID or MESH
 * primitive into one set through addElementSet. COLOR, STYLE and TITLE items inside a primitive
 * are stored by parseStyleKeyword at index setCount, the number that set will get. When the block
 * closes, those per-set values are applied, falling back to block-wide ones. The static helpers
 * each consume one construct from the shared StreamTokenizer, often re-reading a keyword the
 * caller pushed back.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

public class PlotReader {
  /**
   * Built by readElementSets only when all sets are 2D or all are 3D; in every other case it stays
   * null after a read.
   */
  public PlotScene scene;

  /**
   * Two or three labels from an AXESLABELS directive, or null when none was given or
   * parseAxesLabels could not read the list.
   */
  public String[] axesLabels;
  /**
   * Raw value of the last AXESSTYLE directive; readElementSets matches it case-insensitively
   * against none, frame, box, boxed and normal.
   */
  public String axesStyle;

  /**
   * Every set from every PLOT and PLOT3D block, in parse order. readElementSets creates it, so
   * parsePrimitives and addElementSet must not run before that.
   */
  public Vector elementSets;
  /**
   * Per-set attribute vectors indexed by set number, parallel to elementSets. Each parsePrimitives
   * call starts them empty, and setSize pads them with null up to the current set number.
   */
  public Vector setColors;
  public Vector setStyles;
  public Vector setTitles;
  /**
   * Count of sets added so far. It doubles as the index under which attributes of the primitive
   * now being parsed are stored.
   */
  public int setCount;

  /**
   * Counts the ']' tokens met at primitive-list level once ANIMATE has been seen; each one ends a
   * frame.
   */
  public int frameCount;
  /**
   * Sets added since the last frame boundary, reset to 0 at each ']' while animating.
   */
  public int elementsInFrame;
  /**
   * One Integer per frame holding that frame's set count; a fresh vector is created by each
   * ANIMATE.
   */
  public Vector frameSizes;

  public boolean animating = false;

  // parse a list of graphics primitives
  public final Vector parsePrimitives(StreamTokenizer tokr, int dim, Vector elemSets) throws IOException {
    // Parses one PLOT block, from the token after the keyword up to its matching ')', and appends
    // a set per primitive to elemSets. These locals hold block-wide COLOR, STYLE and TITLE values;
    // post-processing uses them for any set that has no value of its own.
    Color setColor = null;
    String setStyle = null;
    String setTitle = null;
    double[][] viewRanges = null;
    String misc = "";

    // Scratch lists for the primitive being read; each branch empties them after handing their
    // contents to an ElementSet.
    Vector lastVerts = new Vector();
    Vector lastPolys = new Vector();
    Vector lastCurvs = new Vector();

    // Recreated on every call, so attributes of sets from an earlier block read back as null here.
    this.setColors = new Vector();
    this.setStyles = new Vector();
    this.setTitles = new Vector();

    int parenLev = 0;   // level of parentheses
    int squareLev = 0;  // level of brackets

    // The first token after PLOT is '(' and raises parenLev to 1. Each primitive branch consumes
    // its own parentheses, so the loop ends at the ')' closing the block.
    do {
    
    tokr.nextToken();

    if (tokr.ttype == ')') {
      parenLev--;
    }
    else if (tokr.ttype == '(') {
      parenLev++;
    }
    else if (tokr.ttype == '[') {
      squareLev++;
    }
    else if (tokr.ttype == ']') {
      squareLev--;

      // In animation mode each ']' closes a frame. For example, ANIMATE followed by a bracketed
      // list holding POLYGONS and CURVES records a frame size of 2.
      if (animating) {
        frameCount++;
        frameSizes.addElement(new Integer(elementsInFrame)); 
        elementsInFrame = 0;
      }
    }
    else if (tokr.ttype == ',')
      ;
    else if (tokr.ttype != StreamTokenizer.TT_WORD)
      throw new IOException("Graphics primitive identifyer expected");

    else if ("POLYGONS".equals(tokr.sval)) {
      tokr.nextToken();  // read '('
      // All polygons of this primitive share lastVerts, so each polygon's indices start at
      // offset. With polygons of 3 and 4 vertices, the second uses indices 3 to 6.
      int offset = 0;    // total vertex count so far
      while (tokr.ttype != ')') {
        tokr.nextToken();
        tokr.pushBack(); // prepare calling parseStyleKeyword(...)
        // Reached with the item's first token pushed back. A COLOR, STYLE or TITLE item is stored
        // for set number setCount and its trailing separator consumed, so the loop test sees ','
        // or ')'. Any other item is left pushed back for the branches below to re-read.
        if (!parseStyleKeyword(tokr, this.setCount)) {
          // Each bracketed vertex list is one polygon; its vertices go onto the shared lastVerts
          // list.
          if (tokr.ttype == '[') {
            int vn = 0;
            tokr.nextToken();  // read vertex coords
            while (tokr.ttype != ']') {
              lastVerts.addElement(parseVertex(tokr, dim));
              vn++;
              tokr.nextToken();  // read ',' or ']'
            }
            // Indices point into lastVerts, which becomes the vertex array of the set.
            Polygon polygon = new Polygon(vn);
            for (int i=0; i<vn; i++)
              polygon.setIndex(i, offset + i);
            offset += vn;
            lastPolys.addElement(polygon);
          }
          else if ("Array".equals(tokr.sval) || "hfarray".equals(tokr.sval)) {
            // StreamTokenizer clears sval for non-word tokens, so after the closing ')' this loop
            // ends; each Array or hfarray yields one polygon. Parameters after the vertex list are
            // skipped.
            while ("Array".equals(tokr.sval) || "hfarray".equals(tokr.sval)) {
              int vn = 0;
              tokr.nextToken();
              tokr.nextToken();
              parseNumberPair(tokr);  // read extents
              tokr.nextToken();
              parseNumberPair(tokr);  // read extents
              tokr.nextToken();
              tokr.nextToken();  // read vertex coords
              while (tokr.ttype != ']') {
                lastVerts.addElement(parseVertex(tokr, dim));
                vn++;
                tokr.nextToken();  // read ',' or ']'
              }
              tokr.nextToken();
              while (tokr.ttype != ')') {
                misc += skipValue(tokr);
                tokr.nextToken();
              }
              Polygon poly = new Polygon(vn);
              for (int i=0; i<vn; i++)
                poly.setIndex(i, offset + i);
              offset += vn;
              lastPolys.addElement(poly);
            }
          }
          else if (tokr.ttype != ',') {
            misc += skipValue(tokr);
          }

          tokr.nextToken();  // read ',' or ')' or ']'
        }
      }

      // empty polygon list?
      if (lastPolys.size() == 0)
        continue;

      // Reached only when at least one polygon was read. In this do-while, the continue above
      // jumps to the parenLev test, so an empty POLYGONS adds no set.
      ElementSet eSet = new ElementSet();
      eSet.setDimOfVertices(dim);
      eSet.setNumVertices(lastVerts.size());
      int vn = 0;
      for (Enumeration e = lastVerts.elements(); e.hasMoreElements(); )
        eSet.setVertex(vn++, (Point)e.nextElement());
      eSet.setDimOfElements(-1);
      eSet.setNumElements(lastPolys.size());
      vn = 0;
      for (Enumeration e = lastPolys.elements(); e.hasMoreElements(); )
        eSet.setElement(vn++, (Polygon)e.nextElement());
      eSet.setType(33);

      // addElementSet raises setCount, so the next primitive stores its attributes in a new slot.
      addElementSet(eSet);

      // Cleared so the next primitive starts its vertex indices from 0 again.
      lastVerts.removeAllElements();
      lastPolys.removeAllElements();
    }

    else if ("CURVES".equals(tokr.sval)) {
      // Built like POLYGONS, but each bracketed list becomes a curve, and a set is added even when
      // no curve was read.
      tokr.nextToken();  // read '('
      int offset = 0;    // total vertex count so far
      double thickness = 0.0;
      while (tokr.ttype != ')') {
        tokr.nextToken();
        tokr.pushBack(); // prepare calling parseStyleKeyword(...)
        if (!parseStyleKeyword(tokr, this.setCount)) {
          if (tokr.ttype == '[') {
            int vn = 0;
            tokr.nextToken();  // read vertex coords
            while (tokr.ttype != ']') {
              lastVerts.addElement(parseVertex(tokr, dim));
              vn++;
              tokr.nextToken();  // read ',' or ']'
            }
            Polygon polygon = new Polygon(vn);
            for (int i = 0; i < vn; i++)
              polygon.setIndex(i, offset + i);
            offset += vn;
            lastCurvs.addElement(polygon);
          }
          else if ("THICKNESS".equals(tokr.sval)) {
            tokr.nextToken();
            tokr.nextToken();  // read thickness value
            thickness = NumberReader.readNumber(tokr);
            tokr.nextToken();
          }
          else
            misc += skipValue(tokr);

          tokr.nextToken(); // read ',' or ')' or ']'
        }
      }

      ElementSet eSet = new ElementSet();
      eSet.setDimOfVertices(dim);
      eSet.setNumVertices(lastVerts.size());
      int vn = 0;
      for (Enumeration e = lastVerts.elements(); e.hasMoreElements(); )
        eSet.setVertex(vn++, (Point)e.nextElement());
      // Curves are stored through the polygon setters rather than the element setters, and the set
      // gets type 32.
      eSet.setDimOfPolygons(-1);
      eSet.setNumPolygons(lastCurvs.size());
      vn = 0;
      for (Enumeration e = lastCurvs.elements(); e.hasMoreElements(); )
        eSet.setPolygon(vn++, (Polygon)e.nextElement());
      eSet.setType(32);
      // Only positive values are used, capped at 3.0: a thickness of 5 gives 3.0, and 0 or a
      // negative value keeps the set's default.
      if (thickness > 0.0)
        eSet.setThickness(Math.min(3.0, thickness)); // thickness <= 3.0

      addElementSet(eSet);

      lastVerts.removeAllElements();
      lastCurvs.removeAllElements();

    }

    else if ("POINTS".equals(tokr.sval)) {
      // Each bracketed item is one point. No index lists are built, and the set gets type 30.
      tokr.nextToken();  // read '('
      while (tokr.ttype != ')') {
        tokr.nextToken();
        tokr.pushBack(); // prepare calling parseStyleKeyword(...)
        if (!parseStyleKeyword(tokr, this.setCount)) {
          if (tokr.ttype == '[')
            lastVerts.addElement(parseVertex(tokr, dim));
          else
            misc += skipValue(tokr);
          tokr.nextToken();  // read ',' or ')' or ']'
        }
      }

      ElementSet eSet = new ElementSet();
      eSet.setDimOfVertices(dim);
      eSet.setNumVertices(lastVerts.size());
      int vn = 0;
      for (Enumeration e = lastVerts.elements(); e.hasMoreElements(); )
        eSet.setVertex(vn++, (Point)e.nextElement());
      eSet.setType(30);

      addElementSet(eSet);

      lastVerts.removeAllElements();
    }

    else if ("TEXT".equals(tokr.sval)) {
      // Each bracketed coordinate becomes a LabelPoint. A quoted string that follows names the
      // most recently read point.
      tokr.nextToken();  // read '('
      LabelPoint label = null;
      while (tokr.ttype != ')') {
        tokr.nextToken();
        tokr.pushBack(); // prepare calling parseStyleKeyword(...)
        if (!parseStyleKeyword(tokr, this.setCount)) {
          if (tokr.ttype == '[') {
            label = new LabelPoint(parseVertex(tokr, dim));
            lastVerts.addElement(label);
          }
          else if ((tokr.ttype == '"') || (tokr.ttype == '\'')) {
            // Re-reads the pushed-back quoted token so that sval holds its text. A string that
            // comes before any coordinate is dropped.
            tokr.nextToken();
            if (label != null)
              label.label = tokr.sval;
          }
          else {
            misc += skipValue(tokr);
          }

          tokr.nextToken();  // read ',' or ']' or ')'
        }
      }

      ElementSet eSet = new ElementSet();
      eSet.setDimOfVertices(dim);
      eSet.setNumVertices(lastVerts.size());
      int vn = 0;
      for (Enumeration e = lastVerts.elements(); e.hasMoreElements(); )
        eSet.setVertex(vn++, (Point)e.nextElement());
      // The set takes the text of the last label read. Post-processing leaves that name in place
      // when no title is given.
      if (label != null)
        eSet.setName(label.label);
      eSet.setType(30);
      // Text points draw their labels instead of a point marker.
      eSet.showVertexLabels = true;
      eSet.pointSize = 0;

      addElementSet(eSet);

      lastVerts.removeAllElements();
    }

    else if ("GRID".equals(tokr.sval)) {
      // A grid is a rectangle of z values over two coordinate ranges. Vertices are built from the
      // ranges here instead of being read from the input.
      tokr.nextToken();  // read '('
      double min1 = 0.0, max1 = 0.0;
      double min2 = 0.0, max2 = 0.0;
      int numV1 = 0, numV2 = 0;
      while (tokr.ttype != ')') {
        tokr.nextToken();
        tokr.pushBack(); // prepare calling parseStyleKeyword(...)
        if (!parseStyleKeyword(tokr, this.setCount)) {
          // A leading number starts the two ranges. Each parseNumberPair result gives the min and
          // max for one axis.
          if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
            double[] n2 = parseNumberPair(tokr);
            min1 = n2[0];
            max1 = n2[1];
            tokr.nextToken();  // read ','
            n2 = parseNumberPair(tokr);
            min2 = n2[0];
            max2 = n2[1];
          }
          else if ("Array".equals(tokr.sval) || "hfarray".equals(tokr.sval)) {
            tokr.nextToken();
            tokr.nextToken();
            parseNumberPair(tokr);  // read extents
            tokr.nextToken();
            parseNumberPair(tokr);  // read extents
            tokr.nextToken();
            // Appends one Double per z value to lastVerts and returns the row count and the row
            // length.
            int[] n2 = parseGridArray(tokr, lastVerts);
            if (n2 != null) {
              numV1 = n2[0];
              numV2 = n2[1];
            }
            tokr.nextToken();
            while (tokr.ttype != ')') {
              misc += skipValue(tokr);
              tokr.nextToken();
            }
          }
          else if (tokr.ttype == '[') {
            int[] n2 = parseGridArray(tokr, lastVerts);
            if (n2 != null) {
              numV1 = n2[0];
              numV2 = n2[1];
            }
          }
          else {
            misc += skipValue(tokr);
          }
          tokr.nextToken();  // read ',' or ')' or ']'
        }
      }

      if ((numV1 == 0) || (numV2 == 0))
        continue;

      // Spacing between grid lines. For example, min1 = 0, max1 = 1 and numV1 = 3 give delta1 =
      // 0.5, so the x values are 0, 0.5 and 1.
      double delta1 = (max1 - min1) / (numV1-1);
      double delta2 = (max2 - min2) / (numV2-1);

      // create vertex array
      int listIndex = 0;
      ElementSet eSet = new ElementSet();
      // Grid vertices always have three coordinates, x and y from the ranges and z from the array,
      // whatever the block dimension.
      eSet.setDimOfVertices(3);
      eSet.setNumVertices(numV1 * numV2);
      // Vertices are stored row by row, so vertex (i, j) has index i*numV2 + j. With numV2 = 3,
      // vertex (1, 2) is index 5.
      for (int i=0; i<numV1; i++)
        for (int j=0; j<numV2; j++) {
          // In a grid, lastVerts holds Double z values, not Point objects.
          Double d = (Double)lastVerts.elementAt(listIndex);
          eSet.getVertex(listIndex++).set(min1 + i*delta1, min2 + j*delta2, d.doubleValue());
        }
      eSet.setDimOfElements(4);
      // Each cell between two adjacent rows and columns is one quad. A grid of 2 rows by 3 columns
      // gives 1*2 = 2 quads.
      eSet.setNumElements((numV1-1) * (numV2-1));

      // create quad array and neighbour array
      int polyIndex = 0;
      Polygon[] neighbours = eSet.neighbours;
      for (int i=0; i<numV1-1; i++)
        for (int j=0; j<numV2-1; j++) {
          // The neighbour entries name the adjacent quad in the next row, the next column, the
          // previous row and the previous column. Entries on the border are not set. With numV2 =
          // 3 there are 2 quads per row, so quad 0 gets entries[0] = 2 when numV1 > 2, and
          // entries[1] = 1.
          if (i < numV1-2) neighbours[polyIndex].entries[0] = polyIndex + (numV2-1);
          if (j < numV2-2) neighbours[polyIndex].entries[1] = polyIndex + 1;
          if (i > 0)       neighbours[polyIndex].entries[2] = polyIndex - (numV2-1);
          if (j > 0)       neighbours[polyIndex].entries[3] = polyIndex - 1;
          // Corners run (i,j), (i+1,j), (i+1,j+1), (i,j+1). For i = j = 0 and numV2 = 3 they are
          // vertices 0, 3, 4 and 1.
          eSet.getElement(polyIndex++).setIndices(i*numV2+j, (i+1)*numV2+j, (i+1)*numV2+j+1, i*numV2+j+1);
        }

      // The slot exists because parseStyleKeyword sized the vectors to setCount+1 for every item
      // read. A TITLE given inside the primitive takes precedence over this default.
      if (setTitles.elementAt(this.setCount) == null)
        setTitles.setElementAt("Grid[" + this.setCount + "]", this.setCount);
      eSet.setType(33);

      addElementSet(eSet);

      lastVerts.removeAllElements();
    }

    else if ("MESH".equals(tokr.sval)) {
      // Same quad and neighbour layout as GRID, but every vertex is read in full with dim
      // coordinates. The Array form carries three extent specifications instead of two.
      tokr.nextToken();  // read '('
      int numV1 = 0, numV2 = 0;
      while (tokr.ttype != ')') {
        tokr.nextToken();
        tokr.pushBack(); // prepare calling parseStyleKeyword(...)
        if (!parseStyleKeyword(tokr, this.setCount)) {
          if ("Array".equals(tokr.sval) || "hfarray".equals(tokr.sval)) {
            tokr.nextToken();
            tokr.nextToken();
            parseNumberPair(tokr);  // read extents
            tokr.nextToken();
            parseNumberPair(tokr);  // read extents
            tokr.nextToken();
            parseNumberPair(tokr);  // read extents
            tokr.nextToken();
            // Returns the row count and the row length, and throws if rows differ in length.
            int[] n2 = parseMeshGrid(tokr, lastVerts, dim);
            if (n2 != null) {
              numV1 = n2[0];
              numV2 = n2[1];
            }
	    tokr.nextToken();
            while (tokr.ttype != ')') {
              misc += skipValue(tokr);
              tokr.nextToken();
            }
          }
          else if (tokr.ttype == '[') {
            int[] n2 = parseMeshGrid(tokr, lastVerts, dim);
            if (n2 != null) {
              numV1 = n2[0];
              numV2 = n2[1];
            }
          }
          else {
            misc += skipValue(tokr);
          }
          tokr.nextToken();  // read ',' or ')' or ']'
        }
      }

      if ((numV1 == 0) || (numV2 == 0))
        continue;

      // create vertex array
      ElementSet eSet = new ElementSet();
      // Unlike GRID, mesh vertices keep the block dimension and come straight from the parsed
      // Points.
      eSet.setDimOfVertices(dim);
      eSet.setNumVertices(lastVerts.size());
      int vn = 0;
      for (Enumeration e = lastVerts.elements(); e.hasMoreElements(); )
        eSet.setVertex(vn++, (Point)e.nextElement());

      eSet.setDimOfElements(4);
      eSet.setNumElements((numV1-1) * (numV2-1));

      // create quad array and neighbour array
      int polyIndex = 0;
      Polygon[] neighbours = eSet.neighbours;
      for (int i=0; i<numV1-1; i++)
        for (int j=0; j<numV2-1; j++) {
          if (i < numV1-2) neighbours[polyIndex].entries[0] = polyIndex + (numV2-1);
          if (j < numV2-2) neighbours[polyIndex].entries[1] = polyIndex + 1;
          if (i > 0)       neighbours[polyIndex].entries[2] = polyIndex - (numV2-1);
          if (j > 0)       neighbours[polyIndex].entries[3] = polyIndex - 1;
          eSet.getElement(polyIndex++).setIndices(i*numV2+j, (i+1)*numV2+j, (i+1)*numV2+j+1, i*numV2+j+1);
        }

      if (setTitles.elementAt(this.setCount) == null)
        setTitles.setElementAt("Mesh[" + this.setCount + "]", this.setCount);
      eSet.setType(33);

      addElementSet(eSet);

      lastVerts.removeAllElements();
    }

    else if ("ANIMATE".equals(tokr.sval)) {
      // From here on, each ']' at primitive-list level ends a frame. frameSizes starts over, but
      // frameCount keeps counting.
      animating = true;
      frameSizes = new Vector();
    }

    // "COLOR" or "COLOUR"
    else if ("COLOR".equals(tokr.sval) || "COLOUR".equals(tokr.sval)) {
      // parseColors starts at the keyword, hence the pushBack. Only a single colour becomes the
      // block default; a list of colours at this level is dropped.
      tokr.pushBack();
      Color[] colors = parseColors(tokr);
      if ((colors != null) && (colors.length == 1))
        setColor = colors[0];
    }

    // "SCALING"
    else if ("SCALING".equals(tokr.sval)) {
      tokr.pushBack();
      // Read only to consume the directive; the value is discarded.
      parseKeywordValue(tokr, "SCALING");
    }

    // "STYLE"
    else if ("STYLE".equals(tokr.sval)) {
      tokr.pushBack();
      setStyle = parseKeywordValue(tokr, "STYLE");
    }

    // "THICKNESS"
    else if ("THICKNESS".equals(tokr.sval)) {
      // Consumes the directive and its value, which is not used.
      tokr.nextToken();
      NumberReader.readNumber(tokr);
      tokr.nextToken();
    }

    // "TITLE"
    else if ("TITLE".equals(tokr.sval)) {
      tokr.pushBack();
      // Block-wide title. It names sets without their own TITLE and marks them with hasPlotTitle.
      setTitle = parseKeywordValue(tokr, "TITLE");
    }

    // "AXESLABELS"
    else if ("AXESLABELS".equals(tokr.sval)) {
      tokr.pushBack();
      axesLabels = parseAxesLabels(tokr);
    }

    // "AXESSTYLE"
    else if ("AXESSTYLE".equals(tokr.sval)) {
      tokr.pushBack();
      axesStyle = parseKeywordValue(tokr, "AXESSTYLE");
    }

    // "VIEW"
    else if ("VIEW".equals(tokr.sval)) {
      tokr.pushBack();
      // The ranges are parsed into a local value only, which consumes the directive's tokens.
      viewRanges = parseViewRanges(tokr);
    }

    else { // any other graphics directives
      // Unknown directives are skipped through the next top-level separator.
      tokr.pushBack();
      misc += skipValue(tokr); // skip unknown directive
    }

    } while (parenLev > 0);


    // post processing of graphics primitive list:
    // assign collected global attributes to individual element sets

    for (int i = 0; i<elemSets.size(); i++) {
      // Set number i in elemSets matches index i in the attribute vectors, because addElementSet
      // adds to both in step.
      ElementSet elemSet = (ElementSet)elemSets.elementAt(i);
      if (elemSet == null)
        continue;
 
      // A title from inside the primitive wins over the block TITLE. hasPlotTitle is set whenever
      // a block TITLE exists, even if the set's own title was used. Grid and mesh sets already
      // hold a default title here.
      String title = (String)setTitles.elementAt(i);
      if (title == null)
        title = setTitle;

      if (title != null) {
        elemSet.setName(title);
        if (setTitle != null)
          elemSet.hasPlotTitle = true;
      }
      else if (elemSet.name == null) {  // a TEXT set keeps its label as name
        // Default names follow the set type and its global index, e.g. a third CURVES set gets
        // PolygonSet[2].
        if (elemSet.getType() == 33)
          elemSet.setName("ElementSet[" + i + "]");
        else if (elemSet.getType() == 32)
          elemSet.setName("PolygonSet[" + i + "]");
        else if (elemSet.getType() == 30)
          elemSet.setName("PointSet[" + i + "]");
      }

      // The per-set colour wins over the block colour. A single colour becomes elColr, while a
      // list of several colours is spread over the set below.
      Color[] colors = (Color[])setColors.elementAt(i);
      Color elColr = null;
      if (colors == null) {
        elColr = setColor;
      }
      else if (colors.length == 1) {
        elColr = colors[0];
      }

      if ((colors != null) && (colors.length > 1)) {
        if (elemSet.getType() == 33) {
          // For type 33 sets the list length chooses the mapping. A 2x3 mesh with 6 colours gets
          // smoothed vertex colours, and with 2 colours gets face colours. When the vertex count
          // equals the element count, vertex colours win. A list of any other length changes no
          // colours, but element colours are still switched on.
          if (colors.length == elemSet.numVertices) { // vertex colors
            elemSet.setVertexColors(colors);
            elemSet.showVertexColors = true;
            elemSet.smoothElementColors = true;
          }
          else if (colors.length == elemSet.numElements) {  // face colors
            elemSet.setElementColors(colors);
          }
          elemSet.showElementColors = true;
        }
        else if (elemSet.getType() == 32) {
          elemSet.setPolygonColors(colors);
          elemSet.showPolygonColors = true;
        }
        else if (elemSet.getType() == 30) {
          elemSet.setVertexColors(colors);
          elemSet.showVertexColors = true;
        }
      }
      else if (elColr != null) {
        if (elemSet.getType() == 33) {
          elemSet.globalElementColor = elColr;
        }
        else if (elemSet.getType() == 32) {
          elemSet.setGlobalPolygonColor(elColr);
        }
        else if (elemSet.getType() == 30) {
          elemSet.globalVertexColor = elColr;
        }
      }
      else if (elemSet.getType() == 33) {
        elemSet.makeElementColors();
        elemSet.showElementColors = true;
      }
      else if (elemSet.getType() == 32) {
      }
      else if (elemSet.getType() == 30) {
      }

      // Per-set STYLE first, then block STYLE. A style value not listed below leaves the set's
      // display flags as they are.
      String style = (String)setStyles.elementAt(i);
      if (style == null)
        style = setStyle;
      
      if (elemSet.getType() == 33) {
        if ((style == null) || style.equalsIgnoreCase("PATCH") || style.equalsIgnoreCase("PATCHCONTOUR"))
          elemSet.showVertices(false);
        else if (style == null || style.equalsIgnoreCase("HIDDEN")) {
          // HIDDEN paints faces white and draws the edges in the chosen colour, if there is one.
          elemSet.globalElementColor = Color.white;
          elemSet.showVertices(false);
          if (elColr != null)
            elemSet.setGlobalEdgeColor(elColr);
        }
        else if (style.equalsIgnoreCase("PATCHNOGRID"))
          elemSet.showEdges(false);
        else if (style.equalsIgnoreCase("LINE") || style.equalsIgnoreCase("WIREFRAME") || style.equalsIgnoreCase("CONTOUR")) {
          // LINE, WIREFRAME and CONTOUR draw edges only, in the chosen colour when there is one.
          elemSet.showElements(false);  // disable patches
          if (elColr != null)
            elemSet.setGlobalEdgeColor(elColr);
        }
        else if (style.equalsIgnoreCase("POINT")) {
          // POINT shows vertices alone, coloured like the set.
          elemSet.showElements(false);  // disable patches
          elemSet.showEdges(false);  // disable grid edges
          elemSet.showVertices(true);   // enable points
          if (elColr != null)
            elemSet.globalVertexColor = elColr;
        }
      }
      else if (elemSet.getType() == 32) {
        // Curve sets draw lines by default; POINT shows their vertices instead.
        if ((style == null) || style.equalsIgnoreCase("LINE")) {
          elemSet.showPolygons(true);
          elemSet.showVertices(false);
        }
        else if (style.equalsIgnoreCase("POINT")) {
          elemSet.showPolygons(false);
          elemSet.showVertices(true);
          if (elColr != null)
            elemSet.globalVertexColor = elColr;
        }
      }
      else if (elemSet.getType() == 30) {
        // Point sets are visible only under no style or POINT; any other style hides their
        // vertices.
        if ((style == null) || style.equalsIgnoreCase("POINT"))
          elemSet.showVertices(true);
        else
          elemSet.showVertices(false);
      }
    }

    // This is the same vector that was passed in, now with the new sets appended; parseDocument
    // stores it back into elementSets.
    return elemSets;
  }

  // parse COLOR or COLOUR
  public static Color[] parseColors(StreamTokenizer tokr) throws IOException {
    // Expects the COLOR or COLOUR keyword to be re-readable, so callers push it back first.
    // Returns the colours read, or null when there are none.
    tokr.nextToken();           // read keyword
    tokr.nextToken();           // read '('
    tokr.nextToken();           // read color model
    // A non-word model token, such as a number or a bracket, has no sval. StreamTokenizer keeps
    // only the current token for pushBack, so the repeated calls act as one, and skipValue then
    // starts from that token.
    if (tokr.sval == null) {
      tokr.pushBack();
      tokr.pushBack();
      tokr.pushBack();
      skipValue(tokr);
      return null;
    }

    Vector colors = new Vector();

    // colors in RGB color space?
    if (tokr.sval.equalsIgnoreCase("RGB")) {
      tokr.nextToken();  // read ','
      ColorMaker maker = new ColorMaker();
      maker.setSize(3);
      int num_args = 3;

      // Peeks at the first argument to choose between the Array form and plain numbers.
      tokr.nextToken();
      tokr.pushBack();

      // read multiple color array
      if ((tokr.sval != null) && tokr.sval.equalsIgnoreCase("Array")) {
        double[] a = parseDataArray(tokr, 1);
        // The Array form must hold exactly three components, or no colour is returned.
        if ((a == null) || (a.length != num_args))
          return null;
        maker.setComponents(a[0], a[1], a[2]);
        colors.addElement(maker.getColor());
        tokr.nextToken();  // read ',' or ')'
      }

      // read colors as doubles
      else if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
        // Components are read in groups of three, and each group makes one colour. For example,
        // the values 1,0,0,0,1,0 give red and then green.
        for (int i = 0; i < num_args; i++) {
          maker.setComponent(i, NumberReader.readNumber(tokr));
          tokr.nextToken();  // read ',' or ')'
        }
        colors.addElement(maker.getColor());

        if (tokr.ttype == ',') {
          while (tokr.ttype != ')') {
            for (int i = 0; i < num_args; i++) {
              maker.setComponent(i, NumberReader.readNumber(tokr));
              tokr.nextToken();  // read ',' or ')'
            }
            colors.addElement(maker.getColor());
          }
        }
      }
    }

    // colors in HUE color space?
    else if (tokr.sval.equalsIgnoreCase("HUE")) {
      tokr.nextToken();  // read ','
      // A hue in the range 0 to 1 is scaled to 0–255 with full saturation and value; 0.5 becomes
      // hue 127.
      Color color = ColorMaker.hsvToColor((int)(NumberReader.readNumber(tokr)*255.0), 255, 255);
      tokr.nextToken();  // read ','
      colors.addElement(color);
      if (tokr.ttype == ',') {
        while (tokr.ttype != ')') {
          colors.addElement(ColorMaker.hsvToColor((int)(NumberReader.readNumber(tokr)*255.0), 255, 255));
          tokr.nextToken();  // read ','
        }
      }
    }
    else if (tokr.sval.equalsIgnoreCase("ZHUE")) {
      // The Z, XYZ and XY shading models only consume the comma and produce no colour, so the
      // method returns null for them.
      tokr.nextToken();  // read ','
    }
    else if (tokr.sval.equalsIgnoreCase("ZGREYSCALE")) {
      tokr.nextToken();  // read ','
    }
    else if (tokr.sval.equalsIgnoreCase("XYZSHADING")) {
      tokr.nextToken();  // read ','
    }
    else if (tokr.sval.equalsIgnoreCase("XYSHADING")) {
      tokr.nextToken();  // read ','
    }
    else if (tokr.sval.equalsIgnoreCase("ZSHADING")) {
      tokr.nextToken();  // read ','
    }

    int size = colors.size();
    if (size == 0)
      return null;

    Color[] rval = new Color[size];
    for (int i=0; i<size; i++)
      rval[i] = (Color)colors.elementAt(i);

    return rval;
  }

  // parse MeshGrid part of a mesh graphics primitive
  public static int[] parseMeshGrid(StreamTokenizer tokr, Vector verts, int dim) throws IOException {
    // Reads a bracketed list of rows, each a bracketed list of vertices with dim coordinates, and
    // appends every vertex to verts. It returns the row count and the length of the rows. Items
    // that are not rows are skipped. Two rows of two vertices give {2, 2}, and rows of unequal
    // length throw.
    int numV1 = 0, numV2 = 0;
    for (tokr.nextToken(); tokr.ttype != ']'; ) {
      tokr.nextToken();
      tokr.pushBack();
      if (tokr.ttype == '[') {
        numV1++;
        int prevNumV2 = numV2;
        numV2=0;
        for (tokr.nextToken(); tokr.ttype != ']';) {
          verts.addElement(parseVertex(tokr, dim));
          numV2++;
          tokr.nextToken();  // read ',' or ']'
        }
        if ((numV1 > 1) && (prevNumV2 != numV2))
          throw new IOException("numVLines differ");
      }
      else
        skipValue(tokr);
      tokr.nextToken();  // read ',' or ')' or ']'
    }

    return new int[] { numV1, numV2 };
  }

  // parse a 'vertex' i.e. a point with 'dim' coordinates
  public static Point parseVertex(StreamTokenizer tokr, int dim) throws IOException {
    // Reads dim numbers, advancing one token after each to pass its separator. It stops on the
    // token that follows the last coordinate, such as ']'.
    Point point = new Point(dim);
    tokr.nextToken();
    for (int i = 0; i < dim; i++) {
      point.coords[i] = NumberReader.readNumber(tokr);
      tokr.nextToken();
    }
    return point;
  }

  // parse the value of a keyword and return it
  public static String parseKeywordValue(StreamTokenizer tokr, String keyword) throws IOException {
    // Reads the pattern KEYWORD ( value ) and returns the value's sval. A numeric value gives
    // null. The keyword argument is not compared with the input.
    tokr.nextToken();  // read keyword
    tokr.nextToken();
    tokr.nextToken();  // read value
    String val = tokr.sval;
    tokr.nextToken();
    return val;
  }

  // parse a data array
  public static double[] parseDataArray(StreamTokenizer tokr, int factorIndex) throws IOException {
    // Reads Array(extent, [values], parameters...). The value count is taken from the second
    // number that parseNumberPair produces, and the parameters are skipped up to the closing ')'.
    int i, count = 0;
    tokr.nextToken();  // read 'Array' keyword
    tokr.nextToken();
    double[] pair = parseNumberPair(tokr);
    count =  (int)pair[1];

    tokr.nextToken();
    tokr.nextToken();
    double[] values = new double[count];
    for (i = 0; i < count; i++) {
      values[i] = NumberReader.readNumber(tokr);
      tokr.nextToken();
    }
    tokr.nextToken();

    String misc = "";

    // read parameters
    while (tokr.ttype != ')') {
      misc += skipValue(tokr); 
      tokr.nextToken();
    }

    return values;
  }

  // private functions

  // parse keyword parameter - returns 'true' if the parsed 
  // keyword belongs to element set 'setNum' and otherwise 'false'.
  private final boolean parseStyleKeyword(StreamTokenizer tokr, int setNum) throws IOException {
    // Grows the vectors so that slot setNum exists, keeping existing entries. The keyword token is
    // still pushed back, so the parsers called below re-read it.
    setColors.setSize(setNum+1);
    setStyles.setSize(setNum+1);
    setTitles.setSize(setNum+1);

    if ("COLOUR".equals(tokr.sval) || "COLOR".equals(tokr.sval))
      setColors.setElementAt(parseColors(tokr), setNum);
    else if ("STYLE".equals(tokr.sval))
      setStyles.setElementAt(parseKeywordValue(tokr, "STYLE"), setNum);
    else if ("TITLE".equals(tokr.sval))
      setTitles.setElementAt(parseKeywordValue(tokr, "TITLE"), setNum);
    else
      return false;

    // The separator is consumed only when a keyword was handled. On false, nothing has been read
    // since the caller's pushBack.
    tokr.nextToken();  // read ',' or ')' or ']'
    return true;
  }

  // read till next ',' ']' ')' or push-back
  public static String skipValue(StreamTokenizer tokr) throws IOException {
    // Expects the value's first token to be pushed back. A single-token value is left with its ','
    // or ')' pushed back. A parenthesised value is consumed through its matching ')'. Anything
    // else is read until a ',' or an unmatched ')' or ']', and that separator is pushed back. Only
    // the '(' path adds to the returned string.
    String misc = "";

    tokr.nextToken();
    tokr.nextToken();

    if (tokr.ttype == ',' || tokr.ttype == ')') {
      tokr.pushBack();
    }
    else if (tokr.ttype == '(') {
      for (int i=1; i != 0; ) {
        tokr.nextToken();
        if (tokr.ttype == StreamTokenizer.TT_EOF)
          throw new IOException("')' missing, premature end of file.");
        else if (tokr.ttype == '(')
          i++;
        else if (tokr.ttype == ')')
          i--;
        else if ((tokr.ttype == StreamTokenizer.TT_WORD) || (tokr.ttype == '\'') || (tokr.ttype == StreamTokenizer.TT_NUMBER))
          ;
        else if (tokr.ttype == '[')
          misc += "[";
        else if (tokr.ttype == ']')
          misc += "]";
        else if (tokr.ttype == ',')
          misc += ",";
        else if (tokr.ttype == '*')
          misc += "*";
        else if (tokr.ttype == '^')
          misc += "^";
      }
    }
    else {
      // i and j count open parentheses and brackets. The loop ends at the first ',' or when a
      // closing token drives i or j below 0.
      for (int i=0, j=0; (tokr.ttype != ',') && (i >= 0) && (j >= 0); ) {
        tokr.nextToken();
        if (tokr.ttype == '(')
          i++;
        else if (tokr.ttype == ')')
          i--;
        else if (tokr.ttype == '[')
          j++;
        else if (tokr.ttype == ']')
          j--;
        else if (tokr.ttype == StreamTokenizer.TT_EOF)
          throw new IOException("premature end of file.");
      }
      if ((tokr.ttype == ',') || (tokr.ttype == ')') || (tokr.ttype == ']'))
        tokr.pushBack();
    }

    return misc;
  }

  /**
   * setSize(setCount) keeps the slot of the set just added, index setCount-1. Any slot beyond it
   * is cut off until parseStyleKeyword grows the vectors for the next primitive.
   */
  private final void addElementSet(ElementSet elemSet) {
    elementsInFrame++;
    setCount++;
    elementSets.addElement(elemSet);
    setColors.setSize(setCount);
    setStyles.setSize(setCount);
    setTitles.setSize(setCount);
  }

  // interpret a 'nn,x' or 'n,x' tokens and return '{x,10*n+x}'
  public static double[] parseNumberPair(StreamTokenizer tokr) throws IOException {
    // The first number read is returned as point[0]; point[1] comes from the numbers that follow.
    // With x2 = 2 and no further number, the result is 20. With x2 = 1 followed by 5 and then no
    // further number, it is 15. The token read last is pushed back.
    double x2, x1 = NumberReader.readNumber(tokr);
    x2 = NumberReader.readNumber(tokr);
    tokr.nextToken();
    double[] point = new double[2];
    if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
      tokr.pushBack();
      double n1 = NumberReader.readNumber(tokr);
      tokr.nextToken();
      if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
        tokr.pushBack();
        point[1] = 10 * n1 + NumberReader.readNumber(tokr);
        tokr.nextToken();
      }
      else if (x2 == 0)
        point[1] = 10 * n1;
      else
        point[1] = 10 * x2 + n1;
    }
    else
      point[1] = 10 * x2;

    tokr.pushBack();
    point[0] = x1;

    return point;
  }

  /**
   * Reads AXESLABELS(x, y) or AXESLABELS(x, y, z) and returns two or three labels. It returns null
   * when the token after the second label is neither ',' nor ')'. Labels are taken from sval, so a
   * numeric label is null.
   */
  public static String[] parseAxesLabels(StreamTokenizer tokr) throws IOException {
    String[] axesLabels;

    tokr.nextToken();  // read "AXESLABELS"
    tokr.nextToken();

    // read first label
    tokr.nextToken();
    String labelX = tokr.sval;
    tokr.nextToken();  // read ','
    tokr.nextToken();
    String labelY = tokr.sval;
    axesLabels = new String[2];
    axesLabels[0] = labelX;
    axesLabels[1] = labelY;
    tokr.nextToken();

    if (tokr.ttype == ')')
      return axesLabels;
    else if (tokr.ttype == ',') {
      // read third label
      tokr.nextToken();
      String labelZ = tokr.sval;
      tokr.nextToken(); // to eat ',' or ')'
      axesLabels = new String[3];
      axesLabels[0] = labelX;
      axesLabels[1] = labelY;
      axesLabels[2] = labelZ;
      return axesLabels;
    }

    return null;
  }

  // read the list of graphics primitives from stream 'in'.
  // Return NULL if something goes wrong.
  public final ElementSet[] readElementSets(BufferedReader dataInStream) {
    // Reads the whole stream and returns one array entry per set. It returns null for a null
    // stream, a failed parse or zero sets.
    animating = false;
    // nothing of an earlier document carries over
    axesLabels = null;
    axesStyle = null;
    frameCount = 0;
    elementsInFrame = 0;
    scene = null;

    if (dataInStream == null)
      return null;

    // Must exist before parseDocument, which appends every block's sets to it.
    elementSets = new Vector();

    setCount = 0;
    try {
      // parseDocument turns its own IOExceptions into a false result.
      if (!(parseDocument(dataInStream) && (setCount != 0)))
        return null;
    }
    catch (IOException exception) { exception.printStackTrace(); return null; }

    // setCount equals elementSets.size(), because both grow only in addElementSet.
    ElementSet eSets[] = new ElementSet[setCount];

    int i = 0;
    int dim=0;
    for (Enumeration e = elementSets.elements(); e.hasMoreElements(); i++) {
      eSets[i] = (ElementSet)e.nextElement();

      // dim 0 means not yet seen and -1 means mixed dimensions. A scene is built only when every
      // set is 2D or every set is 3D; otherwise the sets are returned and scene stays null.
      if (dim == 0)
        dim = eSets[i].getDimOfVertices();
      else if (dim != eSets[i].getDimOfVertices())
        dim = -1;

      // initialize element sets
      switch (eSets[i].getType()) {
        // Point sets are always made visible here; type 33 sets are initialized.
        case 30: eSets[i].showVertices(true); break;
        case 33: eSets[i].initElements(); break;
      }
    }

    if (dim != 2 && dim != 3)
      return eSets;

    // create plot scene
    scene = new PlotScene();
    scene.setNumViews(1);

    // setup plot scene
    if (dim == 2) {
      // 2D view: interest at the origin and view direction along the z axis.
      scene.setProjectionMode(0, 1);
      scene.setInterest(0, new Point(0.0, 0.0, 0.0));
      scene.setViewDirection(0, new Point(0.0, 0.0, 1.0));
      scene.projection = 1;

      if (axesStyle != null) {
        // Styles are matched ignoring case. Any style not listed ends with axes type -1, which
        // skips the per-axis setup below.
        scene.setEnabled(5, !axesStyle.equalsIgnoreCase("none")); // has axes
        if (axesStyle.equalsIgnoreCase("frame")) scene.setAxesType(6);
        else if (axesStyle.equalsIgnoreCase("box") || axesStyle.equalsIgnoreCase("boxed")) {
          scene.setAxesType(6);
          scene.setEnabled(12, true); // has boxed axes
        }
        else if (axesStyle.equalsIgnoreCase("normal")) scene.setAxesType(3);
        else scene.setAxesType(-1);
      }
      else {
        // A 2D plot without AXESSTYLE gets axes of the same type as "normal".
        scene.setEnabled(5, true);
        scene.setAxesType(3);
      }
    }

    else if (dim == 3) {
      // 3D view: fixed oblique direction aimed at (0.5, 0.5, 0.5), no perspective, zoom 0.5, no
      // tilt, roll or pan.
      scene.setViewDirection(0, new Point(1.3, -2.4, 2.0));
      scene.setProjectionMode(0, 0);
      scene.setInterest(0, new Point(0.5, 0.5, 0.5));
      scene.setPerspective(0, false);
      scene.setZoom(0, 0.5);
      scene.setTilt(0, 0.0);
      scene.projection = 0;
      scene.setRoll(0, 0.0);
      scene.setPan(0, 0.0);

      if (axesStyle != null) {
        scene.setEnabled(5, !axesStyle.equalsIgnoreCase("none")); // has axes
        // In 3D, frame and box map to axes type 2 and normal maps to 0, instead of the 2D values 6
        // and 3.
        if (axesStyle.equalsIgnoreCase("frame")) scene.setAxesType(2);
        else if (axesStyle.equalsIgnoreCase("box") || axesStyle.equalsIgnoreCase("boxed")) {
          scene.setAxesType(2);
          scene.setEnabled(12, true); // has boxed axes
        }
        else if (axesStyle.equalsIgnoreCase("normal")) scene.setAxesType(0);
        else scene.setAxesType(-1);
      }
      else {
        // Unlike 2D, a 3D plot without AXESSTYLE shows no axes.
        scene.setEnabled(5, false);
        scene.setAxesType(-1);  // no axes
      }
    }

    scene.setEnabled(3, true);
    scene.setAxesLabels(axesLabels);

    // set up each axis
    if (scene.axesType != -1) {
      // setNumAxes runs once, in the loop initializer, before the first test. Only labels present
      // in axesLabels are set, so two labels on a 3D plot leave the third axis without a new
      // label.
      for (i=0, scene.setNumAxes(dim); i<dim; i++) {
        if (axesLabels != null && i < axesLabels.length && axesLabels[i] != null)
          scene.setAxisLabel(i, axesLabels[i]);

        scene.setTickMode(i, 0);
        scene.setShowAxis(i, true);
        scene.setShowAxisLabel(i, scene.axisLabels[i] != null);
        scene.setShowTicks(i, true);
        scene.setShowGrid(i, false);
        scene.setShowSubGrid(i, false);
        scene.setShowTickLabels(i, true);
        scene.setShowAxisLine(i, true);
      }
    }

    return eSets;
  }

  // interpret view range specifications  {range1, range2, range3}
  public static double[][] parseViewRanges(StreamTokenizer tokr) throws IOException {
    // Reads up to three ranges from VIEW(...). Each is either a number pair or DEFAULT, which
    // leaves a null entry. Any other token ends parsing and returns the ranges seen so far, with
    // null at its position. A numeric first range and DEFAULT as the second give {{min, max},
    // null}.
    tokr.nextToken();  // read 'VIEW' keyword
    tokr.nextToken();

    double[] range1 = null;
    tokr.nextToken();
    if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
      tokr.pushBack();
      range1 = parseViewRange(tokr);
    }
    else {
      if ((tokr.sval != null) && tokr.sval.equalsIgnoreCase("DEFAULT"))
        ;
      else
        return new double[][] { range1 };
    }

    tokr.nextToken();  // read ',' or ')'
    if (tokr.ttype == ')')
      return new double[][] { range1 };

    double[] range2 = null;
    tokr.nextToken();
    if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
      tokr.pushBack();
      range2 = parseViewRange(tokr);
    }
    else {
      if ((tokr.sval != null) && tokr.sval.equalsIgnoreCase("DEFAULT"))
        ;
      else
        return new double[][] { range1, range2 };
    }

    tokr.nextToken();  // read ',' or ')'
    if (tokr.ttype == ')')
      return new double[][] { range1, range2 };

    double[] range3 = null;
    tokr.nextToken();
    if (tokr.ttype == StreamTokenizer.TT_NUMBER) {
      tokr.pushBack();
      range3 = parseViewRange(tokr);
    }
    else {
      if ((tokr.sval != null) && tokr.sval.equalsIgnoreCase("DEFAULT"))
        ;
      else
        return new double[][] { range1, range2, range3 };
    }

    tokr.nextToken();  // read ')'
    if (tokr.ttype == ')')
      return new double[][] { range1, range2, range3 };

    return new double[][] { range1, range2, range3 };
  }

  // interpret '{min,max}' specification
  public static double[] parseViewRange(StreamTokenizer tokr) throws IOException {
    // Reads min, skips the two tokens between the numbers and reads max. The token after max is
    // not consumed.
    double min = NumberReader.readNumber(tokr);
    tokr.nextToken();
    tokr.nextToken();
    double max = NumberReader.readNumber(tokr);
    return new double[] { min, max };
  }

  // main reader function - populate the list of graphics primitives
  private final boolean parseDocument(BufferedReader stream) throws IOException {
    // Counts brackets and braces outside PLOT blocks; at end of file both must be back at zero.
    int squareLev  = 0;   // level of brackets
    int braceLev = 0;  // level of curly braces

    StreamTokenizer tokr = new StreamTokenizer(stream);

    // set up syntax
    tokr.ordinaryChar('[');
    // These punctuation characters come back as single-character tokens. '/' no longer starts a
    // comment, which it does by default.
    tokr.ordinaryChar(']');
    tokr.ordinaryChar('(');
    tokr.ordinaryChar(')');
    tokr.ordinaryChar('*');
    tokr.ordinaryChar('^');
    tokr.ordinaryChar('/');
    tokr.ordinaryChar(',');
    // '#' starts a comment that runs to the end of the line.
    tokr.commentChar('#');
    tokr.parseNumbers();
    tokr.eolIsSignificant(false); // whitespace end-of-line is insignificant
    // Backslashes are read as whitespace, so a backslash at the end of a line just joins the
    // lines.
    tokr.whitespaceChars('\\', '\\');
    // Backquote, double quote and single quote all delimit strings, returned with the quote
    // character as ttype.
    tokr.quoteChar('`');
    tokr.quoteChar('\"');
    tokr.quoteChar('\'');

    try {
      while (true) {  // scan file tokens
        switch (tokr.nextToken()) {
          case StreamTokenizer.TT_WORD:  // keyword found
            // PLOT blocks use 2D vertices and PLOT3D blocks 3D vertices. Any other word at top
            // level is ignored.
            if ("PLOT".equals(tokr.sval)) {
              elementSets = parsePrimitives(tokr, 2, elementSets);
              if (elementSets == null)
                throw new IOException("failed reading PLOT");
            }
            else if ("PLOT3D".equals(tokr.sval)) {
              elementSets = parsePrimitives(tokr, 3, elementSets);
              if (elementSets == null)
                throw new IOException("failed reading PLOT3D");
            }
            break;

          case StreamTokenizer.TT_EOF:  // end of file found
            if (braceLev != 0)
              throw new IOException("'}' missing");
            if (squareLev != 0)
              throw new IOException("']' missing");
            // Reaching end of file with balanced brackets and braces is the only successful exit.
            return true;

          case ';':  // semicolon found
          case ',':
            break;

          case '[':  // left-bracket encountered
            squareLev++;
            break;

          case ']':  // right-bracket encountered
            squareLev--;
            if (squareLev < 0)
              throw new IOException("More ']' than '['");
            break;

          case '{':  // left-brace encountered
            braceLev++;
            break;

          case '}':  // right-brace encountered
            braceLev--;
            if (braceLev < 0)
              throw new IOException("More '}' than '{'");
            break;

          // A number, quoted string or '(' at top level aborts the parse.
          default:  // something else was encountered
            throw new IOException("parsing broke abnormally");
        }
      }
    }
    catch (IOException exception) {
      // Any IOException, including one from a malformed primitive, ends the parse as a failure;
      // readElementSets then returns null even though elementSets holds the sets already read.
      return false;
    }
  }

  // parse GridArray list in a "GRID" primitive
  public static int[] parseGridArray(StreamTokenizer tokr, Vector verts) throws IOException {
    // Reads a bracketed list of rows of plain numbers, storing each as a Double in verts. It
    // returns the row count and the row length. Rows [1,2,3] and [4,5,6] give {2, 3} and six
    // values. Rows of unequal length throw.
    int numV1 = 0, numV2 = 0;  // grid and line vertex counts
    for (tokr.nextToken(); tokr.ttype != ']'; ) {
      tokr.nextToken();  // read '['
      numV1++;
      int prevNumV2 = numV2;
      numV2=0;
      for (; tokr.ttype != ']';) {
        numV2++;
        verts.addElement(new Double(NumberReader.readNumber(tokr)));
        tokr.nextToken();  // read ',' or ']'
      }
      if ((numV1 > 1) && (prevNumV2 != numV2))
        throw new IOException("numVLines differ");
      tokr.nextToken();  // read ',' or ']'
    }

    return new int[] { numV1, numV2 };
  }

}
