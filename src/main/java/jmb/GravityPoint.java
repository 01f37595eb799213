/*
 * Something that can be placed on the field with a strength and falloff power, whose position may
 * depend on time.
 */
package jmb;

import java.awt.Color;

public interface GravityPoint
{
   public double getXat(double time);
   public double getYat(double time);
   public double getGravityPower();
   public double getGravity();
   public boolean isAlive(double time);
   public String getName();
   public Color getColor();
}
