/*
 * Groups a path with its name, colour and tick.
 */
package jmb;

import java.awt.Color;
import java.awt.geom.GeneralPath;

class PathHelper
{
    GeneralPath rPath;
    String      rName;
    Color       rColor;
    long        rTime;

}
