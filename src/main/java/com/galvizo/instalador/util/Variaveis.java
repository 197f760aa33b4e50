/*
 * Holds one string named bitmap, reached through Statics.getVariaveis.
 */
package com.galvizo.instalador.util;

public class Variaveis {

    private String bitmap;

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

}
