/*
 * Top-level annotation record holding a version, the list of drawn elements, and one background
 * image.
 */
package com.fenrotix.mitigation.imageannotate;

import java.util.List;

public class Root {
    public String version;
    public List<Object> objects;
    public BackgroundImage backgroundImage;
}
