package com.yn.oblerex.data.bean;

import java.util.List;

/**
 * A picture folder: its name, the picture shown for it and its pictures.
 */
public class Folder {
    public String name;
    public Image cover;
    public List<Image> images;
}
