/*
 * Holds one url string; FragmentDownloadVoidAdapter shows its file name in each row.
 */
package cn.synevik.nce2.entity;

public class Test {

    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
