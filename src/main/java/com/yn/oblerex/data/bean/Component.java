/*
 * Holds one promotional card for the recommend list, filled through setters. componentType picks
 * one of the two enum kinds, and pic, url and token carry what the card shows and opens.
 */
package com.yn.oblerex.data.bean;

/**
 * A card the recommend list shows at position index * 2.
 */
public class Component {
    public enum ComponentType {Promote11, FullScreen}

    private ComponentType componentType;
    private String type;
    private String pic;
    private String url;
    private String token;
    /**
     * Slot number, not list position: index 3 puts the card at list position 6.
     */
    private int index;

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
