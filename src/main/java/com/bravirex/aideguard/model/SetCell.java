/*
 * Holds a named settings cell with separate day and night image ids and a subCnt count, all set by
 * the constructor.
 */
package com.bravirex.aideguard.model;

public class SetCell {
    public String name;
    public int imgday;
    public int imgnight;//图片信息
    public int subCnt;
    public SetCell(String name, int imgday, int imgnight, int subCnt) {
        super();
        this.name = name;
        this.imgday = imgday;
        this.imgnight = imgnight;
        this.subCnt = subCnt;
    }
}
