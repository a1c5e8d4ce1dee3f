# a curve, a triangle and a label
PLOT(CURVES([[0,0],[1,1],[2,0]], THICKNESS(2)),
     POLYGONS([[0,0],[1,0],[1,1]], COLOUR(RGB,0,0,1)),
     TEXT([1,1.2],"peak"),
     AXESLABELS("x","y"))
