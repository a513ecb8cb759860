package com.zallaza.oasis.dto;

/**
 * Html DTO
 */
public class ProductMoreDto {

    private String html;
    private Integer page;
    private int scaleY;
    private String url;
    /**
     * False unless set. page stays null and scaleY stays 0 when not given.
     */
    private boolean isBack = false;

    public boolean isBack() {
        return isBack;
    }

    public String getHtml() {
        return html;
    }

    public Integer getPage() {
        return page;
    }

    public int getScaleY() {
        return scaleY;
    }

    public String getUrl() {
        return url;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setScaleY(int scaleY) {
        this.scaleY = scaleY;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
