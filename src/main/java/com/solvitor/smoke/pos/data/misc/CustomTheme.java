/*
 * Gives the Metal look and feel one color for all three primary colors, falling back to orange
 * when given null. The constructor wraps that color in three ColorUIResource values, and the
 * overridden getPrimary1, getPrimary2 and getPrimary3 return them instead of the DefaultMetalTheme
 * colors.
 */
package com.solvitor.smoke.pos.data.misc;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/** A color theme that uses one color for all primary colors. */
public  class CustomTheme extends DefaultMetalTheme {

    public CustomTheme(Color c){
        if (null==c){
            // ORANGE is already set here because Java runs field initializers before the
            // constructor body.
            c=ORANGE;
        }
        colorToUse=c;
        primary1 = new ColorUIResource(colorToUse);
        primary2 = new ColorUIResource(colorToUse);
        primary3 = new ColorUIResource(colorToUse);
        return;
    }

    private Color ORANGE = new Color(245, 153, 49);
    private final int defaultValue = 0xFF;
    private Color primary1Color = new Color(defaultValue, defaultValue, 0x00);
    private Color primary2Color = new Color(0x00, defaultValue, defaultValue);
    private Color primary3Color = new Color(defaultValue, 0x00, defaultValue);
    private Color colorToUse = null;


    private ColorUIResource primary1 = null;  //primary 1
    private ColorUIResource primary2 = null;  //primary 2
    private ColorUIResource primary3 = null;  //primary 3

    @Override
    protected ColorUIResource getPrimary1(){return primary1;}
    @Override
    protected ColorUIResource getPrimary2(){return primary2;}
    @Override
    protected ColorUIResource getPrimary3(){return primary3;}

}
