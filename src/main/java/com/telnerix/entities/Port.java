/*
 * Maps one port to a row of the port table through the xUtils database annotations, with code as
 * the primary key. Every other persisted field is bound to a lowercase column named in its
 * annotation. Besides code, English name, Chinese name and country, it carries ten boolean flags
 * in start/end pairs, one pair each for order, send, jingzhuntuan, shipment and freightrate. Each
 * pair marks whether the port counts as origin or destination there. An instance built in code has
 * every flag false until a setter changes it; loaded rows take whatever values were stored.
 */
package com.telnerix.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 港口entity
 */
@Table(name = "port")
public class Port {
    /** 主键 */
    @Id
    private String code;
    /** 英文名 */
    @Column(column = "englistname")
    private String englistName;
    /** 中文名 */
    @Column(column = "chinesename")
    private String chineseName;
    /** 国家地区 */
    @Column(column = "country")
    private String country;

    /** 订单-起运港判断*/
    @Column(column = "orderstart")
    private boolean orderStart;
    /** 订单-目地港判断*/
    @Column(column = "orderend")
    private boolean orderEnd;

    /** 发舱-起运港判断*/
    @Column(column = "sendstart")
    private boolean sendStart;
    /** 发舱-目地港判断*/
    @Column(column = "sendend")
    private boolean sendEnd;

    /** 订舱-起运港判断*/
    @Column(column = "jingzhuntuanstart")
    private boolean jingzhuntuanStart;
    /** 订舱-目地港判断*/
    @Column(column = "jingzhuntuanend")
    private boolean jingzhuntuanEnd;
    
    /** 发货-起运港判断 */
    @Column(column = "shipmentstart")
    private boolean shipmentStart;
    /** 发货-目的港判断 */
    @Column(column = "shipmentend")
    private boolean shipmentEnd;
    /** 查看运价-起运港判断 */
    @Column(column = "freightratestart")
    private boolean freightrateStart;
    /** 查看运价-目的港判断 */
    @Column(column = "freightrateend")
    private boolean freightrateEnd;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Field, accessors and column all use the spelling englistName/englistname as stands; because
     * the column is named explicitly, renaming the field alone would not rename the column.
     */
    public String getEnglistName() {
        return englistName;
    }

    public void setEnglistName(String englistName) {
        this.englistName = englistName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The flag getters use the is prefix, the usual bean form for primitive booleans.
     */
    public boolean isShipmentStart() {
        return shipmentStart;
    }

    public void setShipmentStart(boolean shipmentStart) {
        this.shipmentStart = shipmentStart;
    }

    public boolean isShipmentEnd() {
        return shipmentEnd;
    }

    public void setShipmentEnd(boolean shipmentEnd) {
        this.shipmentEnd = shipmentEnd;
    }

    public boolean isFreightrateStart() {
        return freightrateStart;
    }

    public void setFreightrateStart(boolean freightrateStart) {
        this.freightrateStart = freightrateStart;
    }

    public boolean isFreightrateEnd() {
        return freightrateEnd;
    }

    public void setFreightrateEnd(boolean freightrateEnd) {
        this.freightrateEnd = freightrateEnd;
    }

    public boolean isOrderStart() {
        return orderStart;
    }

    public void setOrderStart(boolean orderStart) {
        this.orderStart = orderStart;
    }

    public boolean isOrderEnd() {
        return orderEnd;
    }

    public void setOrderEnd(boolean orderEnd) {
        this.orderEnd = orderEnd;
    }

    public boolean isSendStart() {
        return sendStart;
    }

    public void setSendStart(boolean sendStart) {
        this.sendStart = sendStart;
    }

    public boolean isSendEnd() {
        return sendEnd;
    }

    public void setSendEnd(boolean sendEnd) {
        this.sendEnd = sendEnd;
    }

    /**
     * Each start/end pair is independent, so a port can be a valid origin for one feature and not
     * for another, and both flags of a pair may be true at once.
     */
    public boolean isJingzhuntuanStart() {
        return jingzhuntuanStart;
    }

    public void setJingzhuntuanStart(boolean jingzhuntuanStart) {
        this.jingzhuntuanStart = jingzhuntuanStart;
    }

    public boolean isJingzhuntuanEnd() {
        return jingzhuntuanEnd;
    }

    public void setJingzhuntuanEnd(boolean jingzhuntuanEnd) {
        this.jingzhuntuanEnd = jingzhuntuanEnd;
    }

    @Override
    public String toString() {
        // Flags print as true or false in the getter order, with the shipment and freightrate
        // pairs first, which differs from the field declaration order.
        return "Port [code=" + code + ", englistName=" + englistName
                + ", chineseName=" + chineseName + ", country=" + country
                + ", shipmentStart=" + shipmentStart + ", shipmentEnd="
                + shipmentEnd + ", freightrateStart=" + freightrateStart
                + ", freightrateEnd=" + freightrateEnd + ", orderStart="
                + orderStart + ", orderEnd=" + orderEnd + ", sendStart="
                + sendStart + ", sendEnd=" + sendEnd + ", jingzhuntuanStart="
                + jingzhuntuanStart + ", jingzhuntuanEnd=" + jingzhuntuanEnd
                + "]";
    }
}
