/*
 * Plain holder for a screen title: title, subtitle, and status values for the left and right title
 * images, all null until they are set. It has no logic, and TitleInfoViewModel passes whole
 * instances to observers.
 */
package com.quavorio.musiclife.model;

import com.quavorio.musiclife.airable.AirableConstant;

public class TitleInfo {

    private String title;
    private String subtitle;
    /**
     * The left and right statuses use separate enum types from AirableConstant, so a value for one
     * side cannot be assigned to the other.
     */
    private AirableConstant.AirableTitleLeftImgStatus leftImgStatus;

    public AirableConstant.AirableTitleLeftImgStatus getLeftImgStatus() {
        return leftImgStatus;
    }

    public void setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus leftImgStatus) {
        this.leftImgStatus = leftImgStatus;
    }

    public AirableConstant.AirableTitleRightImgStatus getRightImgStatus() {
        return rightImgStatus;
    }

    public void setRightImgStatus(AirableConstant.AirableTitleRightImgStatus rightImgStatus) {
        this.rightImgStatus = rightImgStatus;
    }

    private AirableConstant.AirableTitleRightImgStatus rightImgStatus;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
