package gr.belvitor.sns.explorer.font.download;

import java.util.ArrayList;

/**
 * Holds one font's family, category and its file, subset and variant lists, with iSel starting at
 * 0.
 */
public class FontProperty {
    public String family;
    public String category;
    public ArrayList<String> files;
    public ArrayList<String> subsets;
    public ArrayList<String> variants;
    public int iSel = 0;
}
