/*
 * Pairs each int array with index constants that give the position of each entry in that array, so
 * a caller reads an attribute by its index. Every index must equal its entry's position in the
 * array. For example, detentWidth is 2 because 2130771970 is third. The index ints are
 * compile-time constants that javac copies into callers, while the arrays are not.
 */
package com.teltario.commonui;

/**
 * Styleable attribute arrays of the common UI library and the indices into them.
 */
public final class StyleableIds {

    public static final int ButteryProgressBar_barColor = 0;
    public static final int ButteryProgressBar_barHeight = 1;
    public static final int ButteryProgressBar_detentWidth = 2;
    public static final int[] ButteryProgressBar = {
        2130771968, 
        2130771969,
        2130771970,
    };

    public static final int ClearableEditTextLayout_darkStyle = 0;
    public static final int[] ClearableEditTextLayout = {
        2130771971
    };
	
    public static final int asus_commonui_ActivityChooserView_asusInitialActivityCount = 0;
    public static final int asus_commonui_ActivityChooserView_asusExpandActivityOverflowButtonDrawable = 1;
    public static final int [] asus_commonui_ActivityChooserView = {
            2130771974,
            2130771975
    };

}
