/*
 * Serializable record of one movie entry: five string fields read and written through plain
 * getters and setters, and a cache flag. CameraItemFragment reads the id to pick which screen a
 * click opens, and sets the flag when a cache event names that id.
 */
package com.norvetro.been;

import java.io.Serializable;

public class MovieBeen implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Compared with equals in CameraItemFragment, where the value "-1" makes a click open
     * MediaScActivity instead of the detail screen.
     */
    private String moview_id;
    private String moview_name;
    private String moview_icon;
    private String movie_subtitle;
    private String moview_res;
    private boolean isCache = false;

    public String getMoview_res() {
        return moview_res;
    }

    public void setMoview_res(String moview_res) {
        this.moview_res = moview_res;
    }

    public String getMovie_subtitle() {
        return movie_subtitle;
    }

    public void setMovie_subtitle(String movie_subtitle) {
        this.movie_subtitle = movie_subtitle;
    }

    public String getMoview_id() {
        return moview_id;
    }

    public void setMoview_id(String moview_id) {
        this.moview_id = moview_id;
    }

    public String getMoview_name() {
        return moview_name;
    }

    public void setMoview_name(String moview_name) {
        this.moview_name = moview_name;
    }

    public String getMoview_icon() {
        return moview_icon;
    }

    public void setMoview_icon(String moview_icon) {
        this.moview_icon = moview_icon;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

}
